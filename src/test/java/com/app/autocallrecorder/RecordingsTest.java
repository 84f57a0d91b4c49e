/*
 * Robolectric tests of the recordings list: ordering, empty state, clean-up of old files, the
 * first-load move, multi-select deletion, refresh and the player screen, plus AppUtils date
 * parsing and age checks. Test recordings are empty .amr files whose names end in a 14-digit
 * yyyyMMddHHmmss stamp set a chosen number of days back. The stamp is what decides order and age
 * in the list. Rows are read from the play_file_list adapter of the launched main activity.
 */
package com.app.autocallrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder.models.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * The default recordings folder, .Recordings under external storage, created again before each
     * test.
     */
    private File folder;

    @Before
    public void setUp() {
        Host.prepare();
        // Created before every launch so the list has a folder to read even in tests that add no
        // files.
        folder = new File(Environment.getExternalStorageDirectory(), ".Recordings");
        folder.mkdirs();
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "IS_FILE_MOVED", true);
    }

    /**
     * Creates an empty recording stamped daysAgo days before now and returns it. daysAgo is
     * appended to the number part of the name, so with daysAgo 2 the name is
     * "call-channel1-987654322-" plus the stamp plus ".amr". That number part has 9 or 10 digits,
     * never 14, so it is never read as a stamp. mkdirs lets the folder be new. createNewFile
     * leaves an existing file unchanged.
     */
    private static File recording(File dir, int daysAgo) throws IOException {
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)));
        File file = new File(dir, "call-channel1-98765432" + daysAgo + "-" + date + ".amr");
        dir.mkdirs();
        file.createNewFile();
        return file;
    }

    private static ListView list(Activity main) {
        return main.findViewById(R.id.play_file_list);
    }

    private static CallRecord row(Activity main, int position) {
        return (CallRecord) list(main).getAdapter().getItem(position);
    }

    /**
     * getChildAt counts only rows currently laid out, so the adapter position is shifted by the
     * first visible position. The result is null for a row outside the visible range.
     */
    private static View rowView(Activity main, int position) {
        ListView list = list(main);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Only files whose name holds a valid stamp are listed, newest first, so the undated file is
     * left out. With PREF_SHOW_SOUND_FILE on, the list is read from the visible Recordings folder
     * instead, so only the file made there shows.
     */
    @Test
    public void listShowsDatedRecordingsNewestFirst() throws IOException {
        File older = recording(folder, 2);
        File newer = recording(folder, 1);
        new File(folder, "undated.amr").createNewFile();
        Activity main = Host.launch();
        assertEquals(2, list(main).getAdapter().getCount());
        assertEquals(newer, row(main, 0).file);
        assertEquals(older, row(main, 1).file);

        PreferenceHelper.putBoolean(main, "PREF_SHOW_SOUND_FILE", true);
        File shown = recording(new File(Environment.getExternalStorageDirectory(), "Recordings"), 3);
        Activity again = Host.launch();
        assertEquals(1, list(again).getAdapter().getCount());
        assertEquals(shown, row(again, 0).file);
    }

    @Test
    public void emptyFolderShowsNoRecordings() {
        Activity main = Host.launch();
        TextView empty = main.findViewById(R.id.calltextv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.no_call_record_found), empty.getText().toString());
    }

    /**
     * A file 40 days old is past the default age of 30 days, so launch asks whether to delete old
     * recordings. Confirming deletes the files in one main-looper task and updates the list in a
     * later one.
     */
    @Test
    public void oldRecordingsPromptForDeletion() throws IOException {
        File old = recording(folder, 40);
        File kept = recording(folder, 1);
        Activity main = Host.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_old_Recording), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runOneTask runs only the delete pass and leaves the list update queued, so the tap below
        // hits the rows as they were before the delete.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse("the delete pass has run, its result not yet", old.exists());
        // The row tapped at position 1 is still the old file at this point; the player intent
        // carries that record as "call_data".
        list(main).performItemClick(rowView(main, 1), 1, 1);
        assertEquals("a tap before the pass ends opens the row shown", row(main, 1).file,
                ((CallRecord) shadowOf(main).getNextStartedActivity().getSerializableExtra("call_data")).file);
        Host.idle();
        assertFalse(old.exists());
        assertTrue(kept.exists());
        assertEquals(1, list(main).getAdapter().getCount());

        // A 50-day-old file makes the next launch prompt again. The negative button moves the
        // pager to page 1.
        recording(folder, 50);
        Activity again = Host.launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(1, Host.home(again).viewPager.getCurrentItem());
    }

    /**
     * When every listed file is old, confirming the prompt leaves the adapter with zero rows
     * rather than a stale one.
     */
    @Test
    public void deletingEveryOldRecordingEmptiesTheList() throws IOException {
        recording(folder, 40);
        Activity main = Host.launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, list(main).getAdapter().getCount());
    }

    /**
     * With IS_FILE_MOVED false, launch moves call files from Sounds/calls into .Recordings, so the
     * stray file is gone and its copy is listed. It also shows a progress dialog whose max is the
     * number of files to move, here 1, and whose message starts with the moving string.
     */
    @Test
    public void firstLoadMovesCallFilesIntoTheFolder() throws IOException {
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "IS_FILE_MOVED", false);
        File stray = recording(new File(Environment.getExternalStorageDirectory(), "Sounds/calls"), 1);
        Activity main = Host.launch();
        assertFalse(stray.exists());
        assertTrue(new File(folder, stray.getName()).exists());
        assertEquals(1, list(main).getAdapter().getCount());
        ProgressDialog moving = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, moving.getMax());
        assertTrue(shadowOf(moving).getMessage().toString().startsWith(main.getString(R.string.moving)));
    }

    /**
     * Depth-first search that returns the first CheckBox in a view tree, or null if the tree has
     * none.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends a down event straight to the pager. The return value says whether the pager took the
     * touch, which is how the test tells whether tab swiping is on.
     */
    private static boolean swipes(Activity main) {
        return Host.home(main).viewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /**
     * The files are listed newest first, so first, second and third are rows 0, 1 and 2. A long
     * press starts a selection that shows row selectors, turns swiping off and puts the selected
     * count in the action-bar title. Taps on rows 0 and 2 give "2 Selected". Tapping row 1 as well
     * ticks select-all, and unticking select-all clears every row. Deleting rows 0 and 2 removes
     * both files and the first file's note, leaves one row and ends the selection.
     */
    @Test
    public void longPressSelectsAndDeletesRows() throws IOException {
        File first = recording(folder, 1);
        File second = recording(folder, 2);
        File third = recording(folder, 3);
        AppUtils.writeNote(first.getName(), "call back");
        Activity main = Host.launch();
        ListView list = list(main);
        assertTrue(swipes(main));
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(main, 1), 1, 1);
        Host.idle();
        assertFalse("tabs don't swipe during a selection", swipes(main));
        assertEquals(View.VISIBLE, rowView(main, 0).findViewById(R.id.row_selector).getVisibility());

        list.performItemClick(rowView(main, 0), 0, 0);
        list.performItemClick(rowView(main, 2), 2, 2);
        TextView title = main.findViewById(android.support.v7.appcompat.R.id.action_bar_title);
        assertEquals("2 Selected", title.getText().toString());
        CheckBox selectAll = findCheckBox(main.findViewById(android.support.v7.appcompat.R.id.action_mode_bar));
        assertFalse(selectAll.isChecked());
        list.performItemClick(rowView(main, 1), 1, 1);
        assertTrue("select all follows the rows", selectAll.isChecked());
        selectAll.setChecked(false);
        Host.idle();
        assertEquals("0 Selected", title.getText().toString());
        list.performItemClick(rowView(main, 0), 0, 0);
        list.performItemClick(rowView(main, 2), 2, 2);

        main.findViewById(R.id.delete).performClick();
        Host.idle();
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertFalse(third.exists());
        assertEquals("", AppUtils.readNote(first.getName()));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue("the selection has ended", swipes(main));
    }

    /**
     * The file is created after launch, so it can only appear in the list through the refresh
     * callback.
     */
    @Test
    public void pullToRefreshReloads() throws IOException {
        Activity main = Host.launch();
        recording(folder, 1);
        Host.page(main, 0, RecordedFragment.class).onRefresh();
        Host.idle();
        assertEquals(1, list(main).getAdapter().getCount());
    }

    /**
     * Opening row 0 starts the player with that row's record as "call_data". ShadowMediaPlayer
     * needs media info, here 60000 ms long, registered for the file path before the player can
     * prepare it. Play and pause swap the button label.
     */
    @Test
    public void playerPlaysKeepsNoteAndDeletes() throws IOException {
        recording(folder, 1);
        File second = recording(folder, 2);
        Activity main = Host.launch();
        ListView list = list(main);

        list.performItemClick(rowView(main, 0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        CallRecord record = (CallRecord) open.getSerializableExtra("call_data");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity player = Host.start(open);
        Button play = player.findViewById(R.id.btn_play);
        play.performClick();
        assertEquals(player.getString(R.string.pause), play.getText().toString());
        play.performClick();
        assertEquals(player.getString(R.string.play), play.getText().toString());
        ((TextView) player.findViewById(R.id.et_note)).setText("call back");
        player.findViewById(R.id.btn_save_note).performClick();
        // Saving a note sets a result of type note_update. Delivering that result to the main
        // activity puts the note on row 0.
        assertEquals("note_update", shadowOf(player).getResultIntent().getStringExtra("type"));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        Host.idle();
        assertEquals("call back", row(main, 0).note);

        // Back from the player sets no result. Delete removes the file and returns the row
        // position 1, and delivering that result drops the row from the list.
        list.performItemClick(rowView(main, 1), 1, 1);
        open = shadowOf(main).getNextStartedActivity();
        player = Host.start(open);
        player.onBackPressed();
        assertNull(shadowOf(player).getResultIntent());
        player = Host.start(open);
        player.findViewById(R.id.btn_delete).performClick();
        assertFalse(second.exists());
        assertEquals(1, shadowOf(player).getResultIntent().getIntExtra("pos", -1));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        Host.idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * parseDate finds the 14-digit yyyyMMddHHmmss stamp in the name. A name without one returns
     * null, and so does a run of 13 digits or a stamp with month 13. In the last name the 14-digit
     * number comes first but is no valid stamp, so parsing goes on and returns the same date as
     * the first name.
     */
    @Test
    public void parseDateReadsTheFirstDateInTheName() {
        Date date = AppUtils.parseDate("call-channel1-9876543210-20261201103000.amr");
        assertEquals("2026-12-01 10:30:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
        assertNull(AppUtils.parseDate("call-channel1-9876543210.amr"));
        assertNull("13 digits are no date", AppUtils.parseDate("call-2026120110300.amr"));
        assertNull("month 13 is no date", AppUtils.parseDate("call-20261301103000.amr"));
        assertEquals(date, AppUtils.parseDate("call-00919876543210-20261201103000.amr"));
    }

    /**
     * The check is against an age in days: 31 days back is older than 30 and 29 days back is not.
     * The edge of exactly 30 days is not tested here.
     */
    @Test
    public void isOlderThanComparesWithTheAgeInDays() {
        long day = TimeUnit.DAYS.toMillis(1);
        assertTrue(AppUtils.isOlderThan(new Date(System.currentTimeMillis() - 31 * day), 30));
        assertFalse(AppUtils.isOlderThan(new Date(System.currentTimeMillis() - 29 * day), 30));
    }
}
