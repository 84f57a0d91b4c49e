/*
 * Lets the user pick a folder in a dialog that cannot be cancelled. The chosen path is sent out in
 * a broadcast, and the activity finishes whether or not a folder was chosen.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.app.autocallrecorder_pro.R;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

/**
 * Shows the fragment built by DirectoryChooserFragment.newInstance(config). A chosen path goes out as the local broadcast
 * "ACTION_SELECT_PATH" with extra "path", and the activity then finishes.
 */
public class SelectFolderActivity extends AppCompatActivity implements DirectoryChooserFragment.OnFragmentInteractionListener {
    private DirectoryChooserFragment directoryChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activtity_select_directory);
        // New folders are offered under the name "Call Recording", the user can change that name,
        // and read-only directories are allowed as choices.
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName("Call Recording")
                .allowReadOnlyDirectory(true).allowNewDirectoryNameModification(true).build();

        directoryChooser = DirectoryChooserFragment.newInstance(config);
        directoryChooser.show(getFragmentManager(), null);
        // With cancelling off, back and outside taps do not close the chooser, so only the two
        // callbacks below end the activity.
        directoryChooser.setCancelable(false);
    }

    @Override
    public void onSelectDirectory(String path) {
        Log.d("SelectFolderActivity", "Hello SelectFolderActivity.onSelectDirectory " + path);
        directoryChooser.dismiss();
        Intent intent = new Intent("ACTION_SELECT_PATH");
        intent.putExtra("path", path);
        // A local broadcast reaches only receivers in this app registered for
        // "ACTION_SELECT_PATH".
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onCancelChooser() {
        // Cancelling sends no broadcast, so listeners get no path.
        directoryChooser.dismiss();
        finish();
    }


}
