/*
 * Robolectric tests of the settings page, which is pager page 1. They cover the switches and their
 * stored preferences, the delete-age choice, choosing the recordings folder through
 * SelectFolderActivity, the lock switch and pin screen, and the start-up prompt that leads to this
 * page. settingsPage launches a fresh main activity and moves to page 1. The helpers then look up
 * views inside the SettingsFragment that Host.page returns for that page, so they only work after
 * settingsPage or a move to page 1.
 */
package com.app.autocallrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.fragments.SettingsFragment;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Host.prepare();
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "IS_FILE_MOVED", true);
    }

    /**
     * Idle after moving to page 1 so posted work has run and the settings fragment's view exists
     * before any lookup.
     */
    private static Activity settingsPage() {
        Activity main = Host.launch();
        Host.home(main).viewPager.setCurrentItem(1);
        Host.idle();
        return main;
    }

    private static CompoundButton button(Activity main, int id) {
        return Host.page(main, 1, SettingsFragment.class).getView().findViewById(id);
    }

    private static String text(Activity main, int id) {
        return ((TextView) Host.page(main, 1, SettingsFragment.class).getView().findViewById(id)).getText().toString();
    }

    /**
     * The defaults are recording on and show-files off. The clicks flip both, and a fresh launch
     * reads them back from PREF_RECORD_CALLS and PREF_SHOW_SOUND_FILE.
     */
    @Test
    public void switchesAreKeptAfterRestart() {
        Activity main = settingsPage();
        assertTrue(button(main, R.id.sw_record_calls).isChecked());
        assertFalse(button(main, R.id.sw_show_files).isChecked());
        button(main, R.id.sw_record_calls).performClick();
        button(main, R.id.sw_show_files).performClick();

        Activity again = settingsPage();
        assertFalse(button(again, R.id.sw_record_calls).isChecked());
        assertTrue(button(again, R.id.sw_show_files).isChecked());
        assertFalse(PreferenceHelper.getBoolean(again, "PREF_RECORD_CALLS", true));
        assertTrue(PreferenceHelper.getBoolean(again, "PREF_SHOW_SOUND_FILE", false));
    }

    /**
     * The label shows the default age as "30 days". Choosing list item 2 stores index 2 in
     * PREF_RECORD_DELETE and changes the label to "7 days". The getInt default of 4 only applies
     * if nothing was stored.
     */
    @Test
    public void deleteAgeIsChosenFromTheLabels() {
        Activity main = settingsPage();
        assertEquals(main.getString(R.string.delete_older_than, "30 days"), text(main, R.id.tv_delete_older));
        Host.page(main, 1, SettingsFragment.class).getView().findViewById(R.id.tv_delete_older).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        Host.idle();
        assertEquals(2, PreferenceHelper.getInt(main, "PREF_RECORD_DELETE", 4));
        assertEquals(main.getString(R.string.delete_older_than, "7 days"), text(main, R.id.tv_delete_older));
    }

    /**
     * Returns a view from the directory chooser fragment attached to the given activity, or null
     * when no such fragment is attached.
     */
    private static android.view.View chooserView(Activity chooser, int id) {
        for (android.app.Fragment fragment : chooser.getFragmentManager().getFragments()) {
            if (fragment instanceof DirectoryChooserFragment) {
                return fragment.getView().findViewById(id);
            }
        }
        return null;
    }

    /**
     * Cancel finishes the chooser and stores the external storage root as PREF_RECORDING_PATH.
     * Picking the Calls entry and confirming stores that folder's absolute path and updates the
     * setting's label. A fresh launch then lists the one recording in Calls/.Recordings.
     */
    @Test
    public void chosenFolderIsShownKeptAndListed() throws Exception {
        File chosen = new File(Environment.getExternalStorageDirectory(), "Calls");
        new File(chosen, ".Recordings").mkdirs();
        new File(chosen, ".Recordings/call-channel1-9876543210-20261201103000.amr").createNewFile();
        Activity main = settingsPage();
        Host.page(main, 1, SettingsFragment.class).getView().findViewById(R.id.tv_recording_path).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectFolderActivity.class.getName(), open.getComponent().getClassName());

        SelectFolderActivity chooser = (SelectFolderActivity) Host.start(open);
        chooserView(chooser, net.rdrei.android.dirchooser.R.id.btnCancel).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), PreferenceHelper.getString(main, "PREF_RECORDING_PATH"));

        chooser = (SelectFolderActivity) Host.start(open);
        android.widget.ListView folders = (android.widget.ListView) chooserView(chooser, net.rdrei.android.dirchooser.R.id.directoryList);
        // Clicks the entry named Calls; a null view is passed, since only the position matters to
        // the list's item listener here.
        for (int i = 0; i < folders.getCount(); i++) {
            if ("Calls".equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        chooserView(chooser, net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        Host.idle();
        assertTrue(chooser.isFinishing());
        assertEquals(main.getString(R.string.recording_folder, chosen.getAbsolutePath()), text(main, R.id.tv_recording_path));

        Activity again = settingsPage();
        assertEquals(chosen.getAbsolutePath(), PreferenceHelper.getString(again, "PREF_RECORDING_PATH"));
        assertEquals(1, ((android.widget.ListView) again.findViewById(R.id.play_file_list)).getAdapter().getCount());
    }

    /**
     * Turning the lock on with no saved pin opens the pin screen and leaves both the switch and
     * PREF_SHOW_PASSWORD off. With a pin saved, each click flips PREF_SHOW_PASSWORD and starts
     * nothing. With the lock off, neither a new launch nor a return from the background starts
     * another screen. The next click opens the pin screen again, and so does change-pin.
     */
    @Test
    public void lockNeedsPinAndChangePinOpensPinScreen() {
        Activity main = settingsPage();
        button(main, R.id.sw_lock).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(button(main, R.id.sw_lock).isChecked());
        assertFalse(PreferenceHelper.getBoolean(main, "PREF_SHOW_PASSWORD", false));

        PreferenceHelper.putString(main, "PREF_SAVE_PASSWORD", "1234");
        button(main, R.id.sw_lock).performClick();
        assertTrue(PreferenceHelper.getBoolean(main, "PREF_SHOW_PASSWORD", false));
        assertNull(shadowOf(main).getNextStartedActivity());
        button(main, R.id.sw_lock).performClick();
        assertFalse(PreferenceHelper.getBoolean(main, "PREF_SHOW_PASSWORD", true));
        assertTrue("no lock at the next start", Host.launch() instanceof MainActivity);
        // Taking the activity from pause through stop and restart to resume acts out a return from
        // the background. No started activity afterwards means no lock screen was asked for.
        ActivityController<MainActivity> back = Robolectric.buildActivity(MainActivity.class).setup();
        back.pause().stop().restart().start().resume();
        assertNull("nor on return from the background", shadowOf(back.get()).getNextStartedActivity());
        button(main, R.id.sw_lock).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Host.page(main, 1, SettingsFragment.class).getView().findViewById(R.id.tv_change_pin).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * At start-up with recording off, the prompt shows the recording-disabled message. Its
     * positive button moves the pager to the settings page and turns the record switch on.
     */
    @Test
    public void recordCallsPromptEnablesOnSettingsPage() {
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "PREF_RECORD_CALLS", false);
        Activity main = Host.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.doalog_msg_call_record_disable), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, Host.home(main).viewPager.getCurrentItem());
        assertTrue(button(main, R.id.sw_record_calls).isChecked());
    }
}
