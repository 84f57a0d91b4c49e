/*
 * Runs a restore in the background. It opens the file, reads the root element's name and hands the
 * parser to the matching SimpleParser subclass, which inserts the entries and reports progress
 * through this task. The worker returns the skipped count, or -1 with the exception kept.
 * onPostExecute then closes the dialog and picks the toast message; unless the restore failed, it
 * also shows the entry count in countView.
 */
package com.cydanix.backup.systembackup.parser;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Xml;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.backup.R;
import com.cydanix.backup.systembackup.BackupTask;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Restores a backup file with the parser that its root element names. The result is the number
 * of skipped entries, or -1 when the restore failed.
 */
public class ImportTask extends BackupTask<Void, Integer> {
    private final Context context;
    private final File file;
    private final TextView countView;
    /**
     * Set in doInBackground and read in onPostExecute for the failure message.
     */
    private Exception exception;
    private int entries = 0;

    public ImportTask(ProgressDialog dialog, File file, TextView countView) {
        super(dialog);
        // The dialog is required: its context serves for strings, the content resolver and the
        // toast.
        this.context = dialog.getContext();
        this.file = file;
        this.countView = countView;
        dialog.setTitle(R.string.restore);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... args) {
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(in, null);
            // Moves past the declaration to the root start tag, which SimpleParser.parse expects
            // as its starting point.
            xml.nextTag();
            SimpleParser parser = getParser(xml.getName());
            parser.parse(xml);
            entries = parser.getEntryCount();
            return parser.getSkippedCount();
        } catch (Exception e) {
            exception = e;
            return -1;
        }
    }

    private SimpleParser getParser(String root) throws IOException {
        if (ContactsParser.NAME.equals(root)) {
            return new ContactsParser(context, this);
        } else if (UserDictionaryParser.NAME.equals(root)) {
            return new UserDictionaryParser(context, this);
        }
        // Roots other than these two names fail the restore.
        throw new IOException(context.getString(R.string.error_unsupporteddatabasestructure));
    }

    @Override
    protected void onPostExecute(Integer skipped) {
        progressDialog.dismiss();
        String message;
        // The checks run in order, so with 0 entries and 0 skipped the success message wins over
        // the skipped-all message.
        if (skipped < 0) {
            message = String.format(context.getString(R.string.error_somethingwentwrong), exception.getMessage());
        } else if (skipped == 0) {
            message = context.getString(R.string.message_importsuccessful);
        } else if (skipped == entries) {
            message = context.getString(R.string.message_skippedallentries);
        } else {
            // For example, 2 skipped out of 5 entries uses the plural form for 2.
            message = context.getResources().getQuantityString(R.plurals.message_importsuccessful_skipped, skipped, skipped);
        }
        if (skipped >= 0) {
            countView.setText(context.getResources().getQuantityString(R.plurals.listentry_items, entries, entries));
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
