/*
 * Runs one exporter, chosen by numeric id, as a background task that can report through a progress
 * dialog. doInBackground waits a delay that depends on the id, then publishes a zero progress
 * value so the dialog names the content being exported. It returns whatever export() yields, or -1
 * if an exception is thrown. onPostExecute interprets that result. On success it may delete the
 * previously recorded backup file, then updates AppPreference, resets the adapter and fires the
 * callback.
 */
package com.cydanix.backup.systembackup.exporter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cydanix.backup.AllBackupAdapter;
import com.cydanix.backup.R;
import com.cydanix.backup.systembackup.BackupTask;
import com.cydanix.backup.util.AppPreference;

import java.io.File;

public class ExportTask extends BackupTask<Void, Integer> {
	private Context context;
    private Exporter exporter;
    /**
     * Holds the exception caught in doInBackground so onPostExecute can show its message when the
     * result is -1.
     */
    private Exception exception;
    private int id;
    /**
     * Assigned only when a dialog is given; onPostExecute calls it only under the same non-null
     * dialog check.
     */
    private onBackupComplete backupComplete;

    private AppPreference appPreference;
    private AllBackupAdapter allBackupAdapter;

    public ExportTask(AllBackupAdapter adapter, ProgressDialog dialog, onBackupComplete callback,Context mContext,int id) {
        super(dialog);
        context=mContext;
        if (dialog != null) {
        	dialog.setButton(DialogInterface.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener)null);        	
            dialog.setTitle(R.string.dialog_export);
            backupComplete = callback;
        }
        
        this.exporter = Exporter.getById(id, this);
        appPreference = AppPreference.getInstance(mContext);
         this.id = id;
        this.allBackupAdapter = adapter;
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected Integer doInBackground(Void... args) {
        try {
            // Waits the delay from getSleep before exporting, e.g. 2500 ms for call logs.
            Thread.sleep(getSleep());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        if (progressDialog != null) {
            // A first value of 0 makes onProgressUpdate set the dialog message instead of passing
            // the values to the superclass.
            publishProgress(0, id);
        }
        try {
            // An exception becomes -1, which onPostExecute treats as an error; 0 means nothing was
            // exported and a positive value means success.
            return exporter.export();
        } catch (Exception e) {
        	System.out.println("<<<checking ExportTask.doInBackground() "+e);
            exception = e;
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (progressDialog != null) {
            progressDialog.setProgress(0);
            progressDialog.dismiss();
        }
        
        if (result > 0) {
        	String[] filenames = exporter.getExportedFilenames();
            if (progressDialog != null) {
                Toast.makeText(context, String.format(context.getString(R.string.message_exportedto), concat(filenames)), Toast.LENGTH_LONG).show();
            }
            // The previously recorded file is deleted when overriding is enabled or the maximum
            // for this id is reached; a stored "NA" means no earlier path exists.
            if (appPreference.getOverrideBackup() || isMaxLimitReached()) {
                String lastFile = appPreference.getLastBackupPath(id);
                if (!lastFile.equalsIgnoreCase("NA")){
                   File file = new File(lastFile);
                   if (file.exists()) {
                       file.delete();
                   }
                }
            }
            // Stores every exported name joined by concat, e.g. {"a", "b"} becomes "a, b", along
            // with the current time.
            appPreference.setLastBackupPath(id, concat(filenames).toString());
            appPreference.setLastBackup(System.currentTimeMillis());


            if (allBackupAdapter != null) {
                allBackupAdapter.reset();
            }
            if (progressDialog != null)
                backupComplete.onBackupComplete(new File(concat(filenames).toString()));

        } else if (result == 0) {
            if (progressDialog != null) {
                Toast.makeText(context, R.string.hint_noexportdata, Toast.LENGTH_LONG).show();
            }
        } else if (result == -1) {
            if (exception != null && progressDialog != null) {
                Toast.makeText(context, String.format(context.getString(R.string.error_somethingwentwrong), exception.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
        
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // Lets the exporter stop its work before the dialog is closed and its progress reset.
        if (exporter != null) {
            exporter.cancel();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.setProgress(0);
        }
        super.onCancelled();
    }
    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        super.onPreExecute();
    }

    public interface onBackupComplete {
        public void onBackupComplete(File file);
    }
    
    public Exporter getExporter() {
        return this.exporter;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values[0] == 0) {
            String finalMessage;
            // Re-resolves the exporter by id if it is null, so the content name for the message
            // can be read.
            if (exporter == null) {
                exporter = Exporter.getById(id, this);
            }
            if (progressDialog != null) {
                int messageId = exporter.getTranslatedContentName();
                String title = progressDialog.getContext().getString(messageId);
                finalMessage = String.format(progressDialog.getContext().getString(R.string.hint_exporting), title);
                progressDialog.setMessage(finalMessage);
            }
        } else {
            super.onProgressUpdate(values);    
        }
    }
    
    /**
     * Joins the non-null names with ", ", e.g. {"a", null, "b"} gives "a, b"; a null or empty
     * array gives an empty builder.
     */
    private static StringBuilder concat(String[] filenames) {
        int size = (filenames != null) ? filenames.length : 0;
        boolean first = true;
        StringBuilder buffer = new StringBuilder();
        for (int i=0; i<size; i++) {
            if (filenames[i]!=null) {
                if (first) {
                    first = false;
                } else {
                    buffer.append(", ");
                }
                buffer.append(filenames[i]);
            }
        }
        return buffer;
    }
    
    private int getSleep() {
        int result;
        // Bookmarks and call logs wait 2500 ms, settings 2000 ms, and every other id none.
        switch (this.id) {
        case BookmarkExporter.ID:
            result = 2500;
            break;
        case CallLogExporter.ID:
            result = 2500;
            break;
        case SettingsExporter.ID:
            result = 2000;
            break;
        default:
            result = 0;
        }
        return result;
    }
    
    private boolean isMaxLimitReached(){
        boolean limitReached = false;

        String maxBackup = AppPreference.getInstance(context).getMaxBackup(id);
        // Any value other than "No limit" is parsed as a number and compared with the adapter's
        // item count, e.g. a maximum of 3 with 3 listed backups counts as reached.
        if (!maxBackup.equalsIgnoreCase("No limit")){
           int maxLimit = Integer.parseInt(maxBackup);
           int listCount = allBackupAdapter.getCount();
           if (listCount >= maxLimit)
               limitReached = true;
        }
        return limitReached;
    }
}
