/*
 * Lists call recordings from the recording folder, newest first, and lets the user open one in a
 * player, multi-select rows to delete, and remove recordings past the retention age. Loads go
 * through startLoad: lookupInBackground builds a list into loadedRecords on a worker thread, and
 * onLookupResult swaps it into records on the main thread, refreshes the adapter and may prompt to
 * delete expired files. On the first load only, scanAndLoad searches external storage for matching
 * files and moves them into the recording folder before loading. Selection mode spans islongclick,
 * actionMode, selected_counter and the adapter's check states; a long press starts it and
 * ActionModeCallback.onDestroyActionMode ends it.
 */
package com.app.autocallrecorder.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.adapters.RecordAdapter;
import com.app.autocallrecorder.models.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.LocationLookupTask;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RecordedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LocationLookupTask.LoaderListener {

    private TextView emptyText;
    private ListView recordList;
    private List<CallRecord> records = new ArrayList<>();
    private RecordAdapter adapter;
    private ActionModeCallback actionCallback;
    private ActionMode actionMode;
    /**
     * Number of checked rows while selection mode is on; selectRow changes it by one, selectAll
     * sets it to all rows or zero, and disableSelection resets it.
     */
    private int selected_counter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True while selection mode is on; it decides whether a tap toggles a row or opens the player.
     */
    private boolean islongclick = false;
    /**
     * Set by a "load" pass when any file is older than the retention days, and cleared only when
     * the user accepts the prompt, so a later load shows the prompt again.
     */
    private boolean showDeletePrompt = false;
    /**
     * True from scanAndLoad until onLookupResult; while it is set, openRecord shows a wait message
     * instead of opening a row.
     */
    private boolean loading = false;
    private final int[] refreshColors = {Color.parseColor("#0068C1")};
    private ProgressDialog progressDialog;
    /**
     * Filled by the one-time storage scan on a worker thread, then read by showMoveProgress for
     * the bar's maximum and by the move task.
     */
    private List<File> movedFiles = new ArrayList<>();
    /**
     * The running load, kept so that startLoad can cancel it before starting another.
     */
    private LocationLookupTask loadTask;
    /**
     * Hand-off slot: the worker writes it and onLookupResult reads and clears it; it stays null
     * when a load finds no files, so the old list remains.
     */
    private List<CallRecord> loadedRecords;

    /**
     * The arguments bundle is empty and nothing reads from it.
     */
    public static RecordedFragment newInstance() {
        RecordedFragment fragment = new RecordedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RecordedFragment() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Cancels any earlier load with interruption, then starts a new one on the thread pool
     * executor, so it runs alongside the scan and move tasks instead of queuing behind them. The
     * type is "load" or "delete", and lookupInBackground branches on it.
     */
    private void startLoad(Context context, String type) {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LocationLookupTask(context, this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_record_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets selection mode whenever a view is created, so a recreated view never starts
        // inside it.
        islongclick = false;
        emptyText = (TextView) view.findViewById(R.id.calltextv);
        recordList = (ListView) view.findViewById(R.id.play_file_list);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(refreshColors);
        adapter = new RecordAdapter(getActivity());
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While selection mode is on, a tap toggles the row's check; otherwise it opens
                // the recording.
                if (actionMode != null && islongclick) {
                    selectRow(view, position);
                } else {
                    openRecord(position);
                }
            }
        });
        recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first long press enters selection mode; later long presses change
                // nothing until the mode ends.
                if (!islongclick) {
                    islongclick = true;
                    enableSelection();
                    // The cast relies on the adapter storing a RecordViewHolder as each row view's
                    // tag.
                    RecordAdapter.RecordViewHolder recordViewHolder = (RecordAdapter.RecordViewHolder) view.getTag();
                    recordViewHolder.row_selector.setSelected(true);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        scanAndLoad();
    }

    /**
     * Shows the row selectors, starts an action mode whose callback refers back to this fragment,
     * and turns off swipe refresh so the list can't reload under a selection.
     */
    private void enableSelection() {
        adapter.enableSelector(true);
        actionCallback = new ActionModeCallback(this);
        actionMode = getActivity().startActionMode(actionCallback);
        swipeRefresh.setEnabled(false);
        ((MainActivity) getActivity()).enableSelection();
    }

    /**
     * Reached from onDestroyActionMode; it undoes enableSelection and clears every check.
     * actionMode is nulled because the mode has already ended.
     */
    private void disableSelection() {
        Log.d("RecordedFragment", "Hello RecordedFragment.disableSelection ");
        selected_counter = 0;
        adapter.enableSelector(false);
        adapter.fillCheckbox(false);
        islongclick = false;
        actionMode = null;
        swipeRefresh.setEnabled(true);
        ((MainActivity) getActivity()).disableSelection();
    }

    /**
     * Flips the row from its holder's current state and writes the result into
     * adapter.mCheckStates, which deleteSelected reads later. Example: with 3 rows and 2 checked,
     * checking the third makes the counter 3, which is at least getCount() of 3, so the select-all
     * box becomes checked.
     */
    private void selectRow(View view, int position) {
        RecordAdapter.RecordViewHolder recordViewHolder = (RecordAdapter.RecordViewHolder) view.getTag();
        boolean selected = !recordViewHolder.row_selector.isSelected();
        adapter.mCheckStates[position] = selected;
        recordViewHolder.row_selector.setSelected(selected);
        if (selected) {
            selected_counter = selected_counter + 1;
        } else {
            selected_counter = selected_counter - 1;
        }
        setPageTitle(selected_counter);
        if (actionMode != null && actionCallback != null && actionCallback.selectAllBox != null) {
            // The flag stops the box's listener from calling selectAll, which would otherwise
            // refill every checkbox after a single-row change.
            actionCallback.ignoreCheckEvent = true;
            actionCallback.selectAllBox.setChecked(selected_counter >= adapter.getCount());
            actionCallback.ignoreCheckEvent = false;
        }
    }

    /**
     * Sets a title such as "2 Selected"; it does nothing outside selection mode.
     */
    private void setPageTitle(int count) {
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(selected_counter) + " Selected");
        }
    }

    public void openRecord(int pos) {
        // A tap during a load is refused with a message, so no player opens for a row while the
        // list is loading.
        if (loading) {
            AppUtils.showMessage(emptyText, "Please wait...");
            return;
        }
        launchPlayer(pos);
        notifyMainActivity();
    }


    private void notifyMainActivity() {
        ((MainActivity) getActivity()).onNavigationHandled();
    }

    /**
     * Sends the record and its position; request code 100 is the one onActivityResult checks, and
     * the player returns the position so the right row can be updated.
     */
    private void launchPlayer(int pos) {
        Intent callPlayerIntent = new Intent(getActivity(), CallPlayerActivity.class);
        callPlayerIntent.putExtra("call_data", records.get(pos));
        callPlayerIntent.putExtra("pos", pos);
        startActivityForResult(callPlayerIntent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("RecordedFragment", "Hello onActivityResult");
        // Handles only player results that finished with RESULT_OK; data is read without a null
        // check on that path.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String operation = data.getStringExtra("type");
            // The returned position indexes records as they were when the player opened, so the
            // list must not have been reloaded in between. A missing extra gives -1, which is
            // ignored.
            if ("delete".equals(operation)) {
                int position = data.getIntExtra("pos", -1);
                if (position > -1) {
                    records.remove(position);
                    adapter.setData(records);
                }
            } else if ("note_update".equals(operation)) {
                // Rereads the note from storage by file name and redraws the rows.
                int position = data.getIntExtra("pos", -1);
                if (position > -1) {
                    CallRecord record = records.get(position);
                    record.note = AppUtils.readNote(record.file.getName());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPreExecute() {
        // Posted to the view's queue so that the spinner is turned on after layout, including when
        // this runs right after onViewCreated.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    /**
     * Passes run one at a time, each into a list of its own; onLookupResult hands that list to
     * records on the main thread, where the rows are read.
     */
    @Override
    public synchronized String lookupInBackground(Context context, String... type) {
        try {
            // Sleeps 50 ms first; the method is synchronized, so the fragment's lock is held
            // during the pause as well.
            Thread.sleep(50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "delete" removes expired recordings from disk; the records kept stay in their current
        // order.
        if (type[0].equals("delete")) {
            // Iterates over a copy of records and fills a new list with the records kept.
            List<CallRecord> temp = new ArrayList<>();
            temp.addAll(records);
            List<CallRecord> loaded = new ArrayList<>();
            for (CallRecord record : temp) {
                if (record.expired) {
                    // The result of delete is not checked; an expired record is left out of the
                    // list either way.
                    record.file.delete();
                    loaded.remove(record);
                } else {
                    loaded.add(record);
                }
            }
            temp.clear();
            loadedRecords = loaded;
            return "delete";
        } else if (type[0].equals("load")) {
            // When PREF_SHOW_SOUND_FILE is false, the folder name gets a leading dot. Example: a
            // base path of /sdcard/X gives /sdcard/X/.Recordings.
            boolean isHidden = !PreferenceHelper.getBoolean(context, "PREF_SHOW_SOUND_FILE", false);
            String callfolder = (isHidden ? "." : "") + "Recordings";
            File recordedPath = new File(PreferenceHelper.getString(context, "PREF_RECORDING_PATH") + File.separator + callfolder);
            Log.d("RecordedFragment", "Hello RecordedFragment.doInBackground " + recordedPath);
            File[] files = recordedPath.listFiles();
            // Returns before a new list is made, so an empty or missing folder leaves the previous
            // list in place.
            if (files == null || files.length == 0) {
                Log.e("RecordedFragment", "Hello RecordedFragment.doInBackground listFiles null ");
                return null;
            }
            // The saved preference is an index into call_delete_values, not a day count; the
            // default of 4 picks the fifth entry, and that entry is the number of days passed to
            // isOlderThan.
            int deleteAfterIndex = PreferenceHelper.getInt(context, "PREF_RECORD_DELETE", 4);
            int days = context.getResources().getIntArray(R.array.call_delete_values)[deleteAfterIndex];
            List<CallRecord> loaded = new ArrayList<>();
            for (File file : files) {
                String filename = file.getName();
                // Files whose names don't parse to a date are skipped, so other files in the
                // folder never become rows.
                if (file.exists() && !(TextUtils.isEmpty(filename))) {
                    Date date = AppUtils.parseDate(filename);
                    if (date != null) {
                        CallRecord record = new CallRecord();
                        record.file = file;
                        record.date = date;
                        record.expired = AppUtils.isOlderThan(date, days);
                        if (record.expired) {
                            showDeletePrompt = true;
                        }
                        loaded.add(record);
                    }
                }
            }
            // The date comparison is negated so newer recordings sort first. The null check would
            // treat a missing date as equal, but every record built above has a date.
            Collections.sort(loaded, new Comparator<CallRecord>() {
                @Override
                public int compare(CallRecord o1, CallRecord o2) {
                    return compareByDate(o1, o2);
                }

                public int compareByDate(CallRecord info, CallRecord other) {
                    if (info.date != null && other.date != null) {
                        int result = info.date.compareTo(other.date);
                        return -result;
                    }
                    return 0;
                }
            });
            loadedRecords = loaded;
        }
        // A "load" pass, or an unrecognised type, returns null; only "delete" returns its own
        // name.
        return null;
    }

    @Override
    public void onLookupResult(String type) {
        // Runs on the main thread after each pass, whether or not the pass produced a new list.
        loading = false;
        swipeRefresh.setRefreshing(false);
        if (loadedRecords != null) {
            records = loadedRecords;
            loadedRecords = null;
        }
        // The list is set either way, so rows deleted in "delete" mode don't stay on screen.
        if (adapter != null) {
            adapter.setData(records);
        }
        if (records != null && records.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            // getResources throws when the fragment is not attached, and that exception is
            // swallowed here.
            try {
                if (emptyText != null) {
                    emptyText.setText(getResources().getString(R.string.no_call_record_found));
                }
            } catch (Exception e) {
            }
            emptyText.setVisibility(View.VISIBLE);
        }
        // Settings cancels the dialog and switches to page 1; OK clears the flag and runs a
        // "delete" pass. Cancelling also dismisses, so checkRecordCallsSetting runs after either
        // choice, and it runs directly when there is no prompt.
        if (showDeletePrompt) {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(getResources().getString(R.string.delete_old_Recording)).setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ((MainActivity) getActivity()).selectPage(1);
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                showDeletePrompt = false;
                                // The delete pass reads records, which at this point holds the
                                // list just loaded, with its expired flags set.
                                startLoad(getContext(), "delete");
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // This overrides the builder's setCancelable(false): the back button can cancel
                // the dialog but a touch outside can't, and backing out leaves showDeletePrompt
                // set.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((MainActivity) getActivity()).checkRecordCallsSetting();
                    }
                });
                alertDialog.show();
            } catch (Exception ex) {
            }
        } else {
            try {
                ((MainActivity) getActivity()).checkRecordCallsSetting();
            } catch (Exception ex) {
            }
        }
    }

    private void scanAndLoad() {
        // Marks a load as in progress before either path starts; onLookupResult clears it.
        loading = true;
        if (PreferenceHelper.getBoolean(getContext(), "IS_FILE_MOVED", false)) {
            startLoad(getContext(), "load");
        } else {
            // The flag is saved before the scan starts, so the scan and move run at most once even
            // if the app stops partway through.
            PreferenceHelper.putBoolean(getContext(), "IS_FILE_MOVED", true);
            movedFiles.clear();
            // One-time scan of external storage for recordings left outside the recording folder
            new AsyncTask<String, String, String>() {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // Runs on the main thread once the whole storage tree has been walked; moving
                    // happens next, then loading.
                    swipeRefresh.setRefreshing(false);
                    moveFilesAndLoad();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    swipeRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(true);
                        }
                    });
                }

                @Override
                protected String doInBackground(String... type) {
                    // Starts at the root of external storage and descends into every folder
                    // through scanDirectory.
                    File recordedPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                    Log.d("RecordedFragment", "Hello RecordedFragment.doInBackground " + recordedPath);
                    File[] files = recordedPath.listFiles();
                    if (files == null) return null;
                    for (File file : files) {
                        if (file.isDirectory()) {
                            scanDirectory(file);
                        } else {
                            collectCallFile(file);
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Depth-first walk; a null or empty listing simply ends that branch.
     */
    private void scanDirectory(File folder) {
        if (folder == null) return;
        File[] files = folder.listFiles();
        if (files == null || files.length <= 0) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file);
            } else {
                collectCallFile(file);
            }
        }
    }

    private void collectCallFile(File file) {
        String name = file.getAbsolutePath();
        // The match is on the full absolute path, so any file inside a folder whose name contains
        // the marker is also collected.
        if (name.contains("call-channel1-")) {
            movedFiles.add(file);
        }
    }

    /**
     * With nothing to move it loads directly. Otherwise it shows a progress dialog whose maximum
     * is the file count, moves the files on a worker thread and then loads; the preferences are
     * read on the main thread before the task starts.
     */
    private void moveFilesAndLoad() {
        if (movedFiles.size() <= 0) {
            startLoad(getContext(), "load");
            return;
        }
        String destinationDir = PreferenceHelper.getString(getContext(), "PREF_RECORDING_PATH");
        boolean isHidden = !PreferenceHelper.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
        showMoveProgress(destinationDir);
        new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String value) {
                super.onPostExecute(value);
                try {
                    // Any failure dismissing the dialog is swallowed so that the load below still
                    // starts.
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                startLoad(getContext(), "load");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Ignores the value passed in and adds one step for each update published.
                if (progressDialog != null) {
                    progressDialog.incrementProgressBy(1);
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                if (movedFiles.size() <= 0) return null;
                int current = 0;
                String moveDir = strings[0];
                File toFolder = new File(moveDir);
                // The result of mkdirs is ignored; when the folder already exists it returns false
                // without harm.
                toFolder.mkdirs();
                // renameTo returns false when it can't move the file, for example across mount
                // points; copyFile is the fallback in that case, and the original is deleted only
                // once the copy succeeded.
                for (File file : movedFiles) {
                    // The target keeps the file's name and goes into the Recordings folder passed
                    // in as strings[0].
                    File targetFile = new File(moveDir + File.separator + file.getName());
                    boolean success = file.renameTo(targetFile);
                    if (!success && AppUtils.copyFile(file, targetFile)) {
                        file.delete();
                    }
                    current = current + 1;
                    // Counts every file, whether it moved or not, so the bar always ends at its
                    // maximum of movedFiles.size().
                    publishProgress(current);
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destinationDir + File.separator + (isHidden ? "." : "") + "Recordings");
    }

    /**
     * documentPath is the base recording path shown in the message, not the Recordings subfolder.
     * The dialog can't be cancelled, and it is shown only when files exist, which also leaves
     * progressDialog null otherwise.
     */
    public void showMoveProgress(String documentPath) {
        int totalFiles = movedFiles.size();
        if (totalFiles > 0) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(null);
            progressDialog.setMessage(getResources().getString(R.string.moving) + " " + documentPath);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(totalFiles);
            progressDialog.show();
        }
    }

    /**
     * Deletes the file and note of every row whose check state is true and keeps the rest in
     * order. Example: checks of [false, true, false, true] keep rows 0 and 2. The list is read on
     * a worker thread and replaced on the main thread.
     */
    public void deleteSelected() {
        new AsyncTask<String, String, List<CallRecord>>() {
            @Override
            protected void onPostExecute(List<CallRecord> callRecords) {
                super.onPostExecute(callRecords);
                if (actionMode != null) {
                    // Finishing the mode calls disableSelection, which clears the check states;
                    // this happens only after the background pass has read them.
                    actionMode.finish();
                }
                AppUtils.showMessage(emptyText, R.string.item_deleted);
                // records is refilled in place from the returned list rather than replaced by it.
                records.clear();
                records.addAll(callRecords);
                if (records == null || records.size() <= 0) {
                    if (emptyText != null) {
                        emptyText.setText(getResources().getString(R.string.no_call_record_found));
                    }
                    emptyText.setVisibility(View.VISIBLE);
                }
                if (adapter != null) {
                    adapter.setData(records);
                }
                // Scrolls back to the top, since rows above the old position may have been
                // removed.
                recordList.setSelection(0);
            }

            @Override
            protected List<CallRecord> doInBackground(String... strings) {
                List<CallRecord> newList = new ArrayList<>();
                for (int position = 0; position < records.size(); position++) {
                    if (adapter.mCheckStates[position]) {
                        CallRecord record = records.get(position);
                        if (record.file != null) {
                            record.file.delete();
                            AppUtils.deleteNote(record.file.getName());
                        }
                    } else {
                        newList.add(records.get(position));
                    }
                }
                return newList;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    public void onRefresh() {
        scanAndLoad();
    }

    /**
     * Static, so it refers to the fragment only through owner. It holds the select-all checkbox
     * and the flag that tells a code-driven check change apart from a tap.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        CheckBox selectAllBox;
        boolean ignoreCheckEvent = false;
        RecordedFragment owner;

        public ActionModeCallback(RecordedFragment fragment) {
            owner = fragment;
            ignoreCheckEvent = false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.contextual_list_view, menu);
            MenuItem selectAllItem = menu.findItem(R.id.select_all);
            selectAllBox = (CheckBox) selectAllItem.getActionView();
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes made by code, flagged by selectRow, skip selectAll; the flag is
                    // cleared after every event.
                    if (!ignoreCheckEvent) {
                        owner.selectAll(isChecked);
                    }
                    ignoreCheckEvent = false;
                }
            });
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any item other than select-all is treated as delete; select-all changes arrive
            // through the checkbox listener instead.
            if (item.getItemId() != R.id.select_all) {
                owner.deleteSelected();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether from the back button, the done button, or
            // finish() after a delete.
            owner.disableSelection();
        }
    }

    /**
     * Sets the counter to every row or to zero, then marks every check state to match. Example:
     * with 5 rows, checking the box shows "5 Selected".
     */
    private void selectAll(boolean checked) {
        if (checked) {
            selected_counter = adapter.getCount();
        } else {
            selected_counter = 0;
        }
        setPageTitle(selected_counter);
        adapter.fillCheckbox(checked);
    }
}
