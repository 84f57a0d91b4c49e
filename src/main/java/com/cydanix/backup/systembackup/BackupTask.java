/*
 * Base for the background backup and restore tasks. Workers call updateProgress, and AsyncTask
 * carries each value and maximum to onProgressUpdate on the main thread, which moves the dialog if
 * one was given.
 */
package com.cydanix.backup.systembackup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * A backup or restore run whose progress moves the dialog, when there is one.
 */
public abstract class BackupTask<Params, Result> extends AsyncTask<Params, Integer, Result> {
    protected ProgressDialog progressDialog;

    protected BackupTask(ProgressDialog dialog) {
        progressDialog = dialog;
    }

    /**
     * Called on the worker thread after each entry; value counts from 1.
     */
    public void updateProgress(int value, int max) {
        publishProgress(value, max);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressDialog != null) {
            // Max is set before progress so that each value is measured against the current run's
            // total.
            progressDialog.setMax(values[1]);
            progressDialog.setProgress(values[0]);
        }
    }
}
