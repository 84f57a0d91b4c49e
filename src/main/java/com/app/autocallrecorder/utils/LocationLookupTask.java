/*
 * An AsyncTask that carries no logic of its own: each lifecycle step is handed to a
 * LoaderListener, the string params and the stored context go through to the background lookup,
 * and its returned string, null included, reaches onLookupResult unchanged.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs the listener's lookupInBackground on a worker thread, with onPreExecute before it and
 * onLookupResult after it on the main thread.
 */
public class LocationLookupTask extends AsyncTask<String, Void, String> {

    public interface LoaderListener {
        void onPreExecute();

        String lookupInBackground(Context context, String... params);

        void onLookupResult(String result);
    }

    private final Context context;
    private final LoaderListener listener;

    public LocationLookupTask(Context context, LoaderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return listener.lookupInBackground(context, params);
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onLookupResult(result);
    }
}
