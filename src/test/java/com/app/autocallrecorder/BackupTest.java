/*
 * Robolectric tests that drive the backup page of the launched app, and the export and import
 * tasks directly. setUp prepares the host, installs a contacts provider through DeviceProvider and
 * points the storage location at the AllBackup folder. contact inserts a raw contact with name and
 * mobile number rows, and contacts reads them back as text for comparison. After each action the
 * tests call Host.idle before checking lists, dialogs, toasts and files.
 */
package com.app.autocallrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.utils.PreferenceHelper;
import com.cydanix.backup.AllBackupFragment;
import com.cydanix.backup.R;
import com.cydanix.backup.systembackup.exporter.ExportTask;
import com.cydanix.backup.systembackup.parser.ImportTask;
import com.cydanix.backup.util.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Host.prepare();
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "IS_FILE_MOVED", true);
        DeviceProvider.install(ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The default folder is fixed when the first test loads Utility; each test gets its own.
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).setStorageLocation(
                new File(Environment.getExternalStorageDirectory(), "AllBackup").getAbsolutePath());
    }

    private void contact(String name, String... numbers) {
        // Builds a contact the same way ContactsParser restores one: an empty raw contact, then a
        // name row and one phone row per number, all of type mobile.
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        for (String number : numbers) {
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, values);
        }
    }

    /**
     * Each contact as "name: numbers", in name order.
     */
    private String contacts() {
        StringBuilder text = new StringBuilder();
        // Sorted by display name and then id, so contacts with the same name come out in insertion
        // order.
        try (Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name, _id")) {
            while (c.moveToNext()) {
                text.append(c.getString(1)).append(":");
                try (Cursor p = resolver.query(Phone.CONTENT_URI, null, "contact_id=?", new String[]{c.getString(0)}, null)) {
                    while (p.moveToNext()) {
                        text.append(" ").append(p.getString(1));
                    }
                }
                // Each contact adds its name and a colon, a space and the number for each phone,
                // then a semicolon and a space.
                text.append("; ");
            }
        }
        return text.toString();
    }

    private static AllBackupFragment backupPage(Activity main) {
        return Host.page(main, 2, AllBackupFragment.class);
    }

    private static View view(Activity main, int id) {
        return backupPage(main).getView().findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void backUp(Activity main, int button) {
        view(main, button).performClick();
        Host.idle();
    }

    @Test
    public void firstBackupIsListedAndOffersShare() {
        contact("Ann", "9811000001", "9811000002");
        contact("Bob", "9811000003");
        Activity main = Host.launch();
        assertEquals(View.VISIBLE, view(main, R.id.no_backup_layout).getVisibility());
        // Before any backup the empty layout is shown, with the message for the contacts type.
        assertEquals("No Contacts backup found yet.", text(backupPage(main).getView(), R.id.no_backup_msg));

        backUp(main, R.id.btn_first_backup);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.backup_complete_dialog), shadowOf(done).getMessage().toString());
        ListView list = (ListView) view(main, R.id.backup_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, R.id.txt_name).startsWith("contacts_"));
        // Two contacts with three numbers between them count as 2 entries, because the count is
        // the number of contacts.
        assertEquals("2 entries", text(row, R.id.txt_total));
        assertTrue(text(row, R.id.txt_size_date).endsWith(" ago"));
        assertEquals(View.GONE, view(main, R.id.no_backup_layout).getVisibility());

        // The positive button of the completion dialog starts an activity whose intent carries the
        // share intent in EXTRA_INTENT, holding the one new file.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void selectedBackupsAreSharedAndDeleted() {
        contact("Ann", "9811000001");
        Activity main = Host.launch();
        backUp(main, R.id.btn_first_backup);
        // Three backups give three files; the later ones go through the list page's btn_backup.
        backUp(main, R.id.btn_backup);
        backUp(main, R.id.btn_backup);
        ListView list = (ListView) view(main, R.id.backup_list);
        assertEquals(3, list.getAdapter().getCount());

        // Share and delete with nothing selected only show the instruction toasts.
        ShadowToast.reset();
        view(main, R.id.btn_share).performClick();
        assertEquals(main.getString(R.string.share_steps), ShadowToast.getTextOfLatestToast());
        view(main, R.id.btn_delete).performClick();
        assertEquals(main.getString(R.string.delete_steps), ShadowToast.getTextOfLatestToast());

        ((CheckBox) view(main, R.id.btn_selectall)).setChecked(true);
        // With select all checked, all three files are shared.
        view(main, R.id.btn_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        ((CheckBox) view(main, R.id.btn_selectall)).setChecked(false);

        Host.idle();
        // The long click comes first, then item clicks on rows 0 and 1, and the assertions expect
        // exactly those two files to be deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Host.idle();
        // The files are taken before the delete because the adapter's list shrinks afterwards.
        File first = backupPage(main).adapter.files.get(0);
        File second = backupPage(main).adapter.files.get(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        view(main, R.id.btn_delete).performClick();
        // Confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertEquals(1, list.getAdapter().getCount());
        // The total label ends with the number of remaining files.
        assertTrue(((TextView) view(main, R.id.total_backups)).getText().toString().endsWith("1"));
    }

    @Test
    public void tappedBackupRestoresItsContacts() {
        contact("Ann", "9811000001", "9811000002");
        Activity main = Host.launch();
        backUp(main, R.id.btn_first_backup);
        ListView list = (ListView) view(main, R.id.backup_list);
        Host.idle();
        ShadowToast.reset();
        // Tapping a row restores that backup.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.idle();
        assertEquals(main.getString(R.string.message_importsuccessful), ShadowToast.getTextOfLatestToast());
        // The restore adds a second copy of the contact instead of merging, so both copies appear,
        // in id order.
        assertEquals("Ann: 9811000001 9811000002; Ann: 9811000001 9811000002; ", contacts());
    }

    private static File export(int id) {
        // Runs an export of the given type outside the page and returns the one file it recorded;
        // getExportedFilenames is set only after a finished run that had data.
        ExportTask task = new ExportTask(null, null, null, RuntimeEnvironment.getApplication(), id);
        task.execute();
        Host.idle();
        return new File(task.getExporter().getExportedFilenames()[0]);
    }

    @Test
    public void otherTypesAreExportedAndWordsRestored() throws IOException {
        // Installs providers for the remaining types; the browser authority is given as a plain
        // string.
        DeviceProvider.install(CallLog.AUTHORITY, "browser", Settings.AUTHORITY, UserDictionary.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put("title", "News & more");
        values.put("url", "https://example.org/");
        values.put("bookmark", 1);
        resolver.insert(Uri.parse("content://browser/bookmarks"), values);
        // A second row with bookmark 0, which the first assertion expects to be missing from the
        // file.
        values.put("bookmark", 0);
        resolver.insert(Uri.parse("content://browser/bookmarks"), values);
        values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, "9811000001");
        values.put(CallLog.Calls.TYPE, CallLog.Calls.VOICEMAIL_TYPE);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
        // A voice mail call and an outgoing call; only the outgoing one is expected in the file.
        values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
        values = new ContentValues();
        values.put("name", "font_scale");
        values.put("value", "1.0");
        resolver.insert(Settings.System.CONTENT_URI, values);

        // The & in the title comes out as &amp; from the XML serializer, and the attributes follow
        // column order.
        assertTrue(read(export(1)).contains("<bookmarks count=\"1\"><bookmark _id=\"1\" title=\"News &amp; more\" url=\"https://example.org/\" bookmark=\"1\" /></bookmarks>"));
        assertTrue("voice mail is left out", read(export(2)).contains("<calllogs count=\"1\"><call _id=\"2\" number=\"9811000001\" type=\"2\" /></calllogs>"));
        assertTrue(read(export(6)).contains("<settings count=\"1\"><setting _id=\"1\" name=\"font_scale\" value=\"1.0\" /></settings>"));

        // A hand-written file with a userdictionary root, since ImportTask chooses the parser by
        // the root name.
        File words = new File(RuntimeEnvironment.getApplication().getFilesDir(), "words.xml");
        try (FileWriter out = new FileWriter(words)) {
            out.write("<userdictionary count=\"2\"><word word=\"namaste\" frequency=\"250\" locale=\"hi\" appid=\"0\"/>"
                    + "<word word=\"hello\" frequency=\"200\" locale=\"en\" appid=\"0\"/></userdictionary>");
        }
        TextView count = new TextView(RuntimeEnvironment.getApplication());
        // ImportTask needs a dialog for its context and shows it in onPreExecute.
        new ImportTask(new ProgressDialog(RuntimeEnvironment.getApplication()), words, count).execute();
        Host.idle();
        try (Cursor c = resolver.query(UserDictionary.Words.CONTENT_URI, new String[]{"word", "locale", "frequency"}, null, null, "_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // Rows come back in _id order, so the first word is the first element of the file.
            assertEquals("namaste hi 250", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
        }
        // countView shows the entry count after a restore that did not fail.
        assertEquals("2 entries", count.getText().toString());
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void exportResultsAreReported() throws IOException {
        ShadowToast.reset();
        ProgressDialog dialog = new ProgressDialog(RuntimeEnvironment.getApplication());
        // With no contacts, the contacts export (type 8, ContactsExporter.ID) writes nothing, and
        // the asserted toast is the no-data hint.
        new ExportTask(null, dialog, null, RuntimeEnvironment.getApplication(), 8).execute();
        Host.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hint_noexportdata), ShadowToast.getTextOfLatestToast());

        contact("Ann", "9811000001");
        AppPreference preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        File blocker = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blocker");
        // With a regular file as the parent, the backup folder can't be created, so
        // Exporter.export throws with error_couldnotcreatebackupfolder, which then appears inside
        // the general error message.
        blocker.createNewFile();
        preference.setStorageLocation(new File(blocker, "backups").getAbsolutePath());
        new ExportTask(null, dialog, null, RuntimeEnvironment.getApplication(), 8).execute();
        Host.idle();
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.error_somethingwentwrong),
                RuntimeEnvironment.getApplication().getString(R.string.error_couldnotcreatebackupfolder)), ShadowToast.getTextOfLatestToast());

        preference.setStorageLocation(new File(Environment.getExternalStorageDirectory(), "AllBackup").getAbsolutePath());
        // With the override setting on, the second export is expected to replace the first file.
        preference.setOverrideBackup(true);
        File first = export(8);
        File second = export(8);
        assertFalse("the override replaces the last backup", first.exists());
        assertTrue(second.exists());
    }
}
