/*
 * Lists the backup files of one type found in the storage location and binds them to list rows.
 * reset scans the folder for names that start with the type's name plus an underscore and end in
 * .xml. It reads each file's entry count once, sorts the files newest first, then calls
 * onFilesChanged. That method rebuilds the check array to the new size, refreshes the list and
 * reports the file count to the listener. mCheckStates is indexed by list position, so every
 * change to files must go through onFilesChanged to keep both the same length.
 */
package com.cydanix.backup;

import android.app.Activity;
import android.text.format.Formatter;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanix.backup.systembackup.exporter.Exporter;
import com.cydanix.backup.util.AppPreference;
import com.cydanix.backup.util.TimeAgo;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The backup files of one type in the storage location, newest first. Each row shows the file's
 * name, size, age and entry count, and a selection mark while the selector is enabled.
 */
public class AllBackupAdapter extends BaseAdapter {
    /**
     * The translated words of TimeAgo, by its English keys.
     */
    public static Map<String, String> times_string;

    public List<File> files = new ArrayList<File>();
    /**
     * One mark per row of files; it is replaced with all false whenever the list changes.
     */
    public boolean[] mCheckStates = new boolean[0];
    public boolean isSelectorEnabled = false;
    /**
     * Counts are cached per file at scan time, so getView never parses XML.
     */
    private final Map<File, Integer> entryCounts = new HashMap<File, Integer>();
    private final Activity activity;
    private final onCountComplete countListener;
    private final int backupType;

    public interface onCountComplete {
        void onFilesCounterChange(int counter);
    }

    public AllBackupAdapter(Activity activity, onCountComplete countListener, int nameId, int backupType) {
        this.activity = activity;
        this.countListener = countListener;
        this.backupType = backupType;
        // A static map rebuilt by every constructor, so the adapter made last decides the words
        // for all of them.
        times_string = new HashMap<String, String>();
        times_string.put("year", activity.getString(R.string.year));
        times_string.put("month", activity.getString(R.string.month));
        times_string.put("week", activity.getString(R.string.week));
        times_string.put("day", activity.getString(R.string.day));
        times_string.put("hour", activity.getString(R.string.hour));
        times_string.put("minute", activity.getString(R.string.minute));
        times_string.put("second", activity.getString(R.string.second));
        times_string.put("s", activity.getString(R.string.s));
        times_string.put("ago", activity.getString(R.string.ago));
        reset();
    }

    /**
     * Scans the storage location again, for example after a backup.
     */
    public void reset() {
        files.clear();
        entryCounts.clear();
        // Matches the names Exporter.export writes: getName of the type, an underscore, a
        // timestamp and .xml.
        String prefix = Exporter.getName(backupType) + "_";
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        File[] found = new File(AppPreference.getInstance(activity).getStorageLocation()).listFiles();
        if (found != null) {
            for (File file : found) {
                if (file.isFile() && file.getName().startsWith(prefix) && file.getName().endsWith(".xml")) {
                    files.add(file);
                    entryCounts.put(file, readEntryCount(file));
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newer files come first. When modification times are equal, names are compared in
                // reverse; the timestamp in a name runs from year to millisecond, so the later
                // name still comes first.
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        onFilesChanged();
    }

    /**
     * The count attribute of the file's root element, 0 when it can't be read.
     */
    private static int readEntryCount(File file) {
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(in, null);
            // nextTag moves past the XML declaration to the root start tag, so only the root is
            // read. A missing or non-numeric count attribute makes parseInt throw, and the file
            // shows 0 entries.
            xml.nextTag();
            return Integer.parseInt(xml.getAttributeValue(null, "count"));
        } catch (Exception e) {
            return 0;
        }
    }

    private void onFilesChanged() {
        // A fresh array, so any selection is cleared, including after remove.
        mCheckStates = new boolean[files.size()];
        notifyDataSetChanged();
        // The listener is called on every change, even when the count is 0.
        countListener.onFilesCounterChange(files.size());
    }

    public void remove(Vector<File> removed) {
        files.removeAll(removed);
        onFilesChanged();
    }

    public void enableSelector(boolean enable) {
        isSelectorEnabled = enable;
        notifyDataSetChanged();
    }

    public void fillCheckbox(boolean checked) {
        for (int i = 0; i < mCheckStates.length; i++) {
            mCheckStates[i] = checked;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AllBackupHolder holder;
        if (convertView == null) {
            // A new row view gets a holder stored in its tag; a recycled view reuses it and skips
            // the findViewById calls.
            convertView = activity.getLayoutInflater().inflate(R.layout.backup_row, parent, false);
            holder = new AllBackupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AllBackupHolder) convertView.getTag();
        }
        File file = files.get(position);
        int count = entryCounts.get(file);
        holder.txt_name.setText(file.getName());
        holder.txt_size_date.setText(Formatter.formatShortFileSize(activity, file.length()) + ", "
                + TimeAgo.toRelative(System.currentTimeMillis() - file.lastModified(), 2));
        // getQuantityString picks the plural form for count and fills in the number; the tests
        // expect 2 to show as "2 entries".
        holder.backup_count.setText(activity.getResources().getQuantityString(R.plurals.listentry_items, count, count));
        holder.row_selector.setVisibility(isSelectorEnabled ? View.VISIBLE : View.GONE);
        // The mark is shown through the selected state of row_selector, which is hidden unless the
        // selector is enabled.
        holder.row_selector.setSelected(mCheckStates[position]);
        return convertView;
    }

    public static class AllBackupHolder {
        public final View row_selector;
        public final TextView backup_count;
        final TextView txt_name;
        final TextView txt_size_date;

        AllBackupHolder(View row) {
            row_selector = row.findViewById(R.id.row_selector);
            backup_count = (TextView) row.findViewById(R.id.txt_total);
            txt_name = (TextView) row.findViewById(R.id.txt_name);
            txt_size_date = (TextView) row.findViewById(R.id.txt_size_date);
        }
    }
}
