/*
 * Shows the app's stored settings on a page of switches and tappable text rows, writing each
 * change to preferences at once. refreshSettings copies every stored value into the views and runs
 * on resume, after a folder broadcast and after the delete-age dialog, and setChecked lets it do
 * so without firing onCheckedChanged. The folder receiver is registered only between onViewCreated
 * and onDestroyView. Turning the lock on without a saved PIN hands over to ChangePasswordActivity,
 * which saves one and switches the lock on itself.
 */
package com.app.autocallrecorder.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;

/**
 * Page 1: the settings that the rest of the app reads, each saved as soon as it changes.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CompoundButton recordCalls, showFiles, lock;
    private TextView deleteOlder, recordingPath;

    /**
     * SelectFolderActivity sends the chosen folder while this page is shown.
     */
    private final BroadcastReceiver folderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The path is stored before refreshing so the folder row shows the new value straight
            // away.
            PreferenceHelper.putString(context, "PREF_RECORDING_PATH", intent.getStringExtra("path"));
            refreshSettings();
        }
    };

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        // An empty argument bundle; the page reads nothing from it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordCalls = (CompoundButton) view.findViewById(R.id.sw_record_calls);
        showFiles = (CompoundButton) view.findViewById(R.id.sw_show_files);
        lock = (CompoundButton) view.findViewById(R.id.sw_lock);
        deleteOlder = (TextView) view.findViewById(R.id.tv_delete_older);
        recordingPath = (TextView) view.findViewById(R.id.tv_recording_path);
        deleteOlder.setOnClickListener(this);
        recordingPath.setOnClickListener(this);
        view.findViewById(R.id.tv_change_pin).setOnClickListener(this);
        // Registered with the view and unregistered in onDestroyView, so each view has exactly one
        // registration.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(folderReceiver, new IntentFilter("ACTION_SELECT_PATH"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The PIN screens may have changed the lock while this page was covered.
        refreshSettings();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(folderReceiver);
        super.onDestroyView();
    }

    /**
     * Shows every stored value again. The switches' listeners are detached meanwhile, so showing a
     * value saves nothing.
     */
    public void refreshSettings() {
        // Before onViewCreated the views are null, so the early return lets callers such as the
        // receiver run this before the views exist.
        if (recordCalls == null) {
            return;
        }
        Context context = getContext();
        setChecked(recordCalls, PreferenceHelper.getBoolean(context, "PREF_RECORD_CALLS", true));
        setChecked(showFiles, PreferenceHelper.getBoolean(context, "PREF_SHOW_SOUND_FILE", false));
        setChecked(lock, PreferenceHelper.getBoolean(context, "PREF_SHOW_PASSWORD", false));
        String[] labels = getResources().getStringArray(R.array.call_delete_labels);
        // The stored value is an index into call_delete_labels, 4 by default; the dialog only ever
        // stores a position from that same array, which keeps it in range.
        deleteOlder.setText(getString(R.string.delete_older_than, labels[PreferenceHelper.getInt(context, "PREF_RECORD_DELETE", 4)]));
        // The two-argument getString supplies the external storage directory when no folder has
        // been chosen.
        recordingPath.setText(getString(R.string.recording_folder, PreferenceHelper.getString(context, "PREF_RECORDING_PATH")));
    }

    private void setChecked(CompoundButton button, boolean checked) {
        // Detaching first keeps this programmatic change from reaching onCheckedChanged, where it
        // would write preferences or open the PIN screen.
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Context context = getContext();
        if (button == recordCalls) {
            PreferenceHelper.putBoolean(context, "PREF_RECORD_CALLS", isChecked);
        } else if (button == showFiles) {
            PreferenceHelper.putBoolean(context, "PREF_SHOW_SOUND_FILE", isChecked);
        } else if (button == lock) {
            if (isChecked && TextUtils.isEmpty(PreferenceHelper.getString(context, "PREF_SAVE_PASSWORD", ""))) {
                // The lock needs a PIN: the PIN screen saves one and switches the lock on.
                setChecked(lock, false);
                startActivity(new Intent(context, ChangePasswordActivity.class));
            } else {
                PreferenceHelper.putBoolean(context, "PREF_SHOW_PASSWORD", isChecked);
                if (!isChecked) {
                    // The launch lock asks while a PIN is saved, so off drops it; on asks anew.
                    PreferenceHelper.putString(context, "PREF_SAVE_PASSWORD", "");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_delete_older) {
            showDeleteAgeDialog();
        } else if (id == R.id.tv_recording_path) {
            startActivity(new Intent(getContext(), SelectFolderActivity.class));
        } else if (id == R.id.tv_change_pin) {
            startActivity(new Intent(getContext(), ChangePasswordActivity.class));
        }
    }

    private void showDeleteAgeDialog() {
        // Preselects the stored index, 4 when none is stored.
        int selected = PreferenceHelper.getInt(getContext(), "PREF_RECORD_DELETE", 4);
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.call_delete_labels, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position in call_delete_labels, the same array
                        // refreshSettings indexes.
                        PreferenceHelper.putInt(getContext(), "PREF_RECORD_DELETE", which);
                        refreshSettings();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
