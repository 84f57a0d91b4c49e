/*
 * Adapts a private copy of the record list to list rows, reusing row views through
 * RecordViewHolder. setData replaces the rows, loads missing notes and resets mCheckStates to one
 * unchecked entry per row, while enableSelector and fillCheckbox change only display state and
 * redraw. getView reads mCheckStates by position, so the array must stay the same length as the
 * list, which only setData changes.
 */
package com.app.autocallrecorder.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.autocallrecorder.models.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder_pro.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the recordings list. While the selector is enabled each row shows a selection mark
 * whose state follows mCheckStates.
 */
public class RecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<CallRecord> records = new ArrayList<>();
    /**
     * Public so callers can toggle single rows; index i belongs to the row at position i, and
     * every setData clears all marks.
     */
    public boolean[] mCheckStates = new boolean[0];
    private boolean selectorEnabled = false;

    public RecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Notes not read yet are read here, so every row can show its note.
     */
    public void setData(List<CallRecord> list) {
        records.clear();
        // The records themselves are not copied, so notes filled in below also appear on the
        // caller's objects.
        records.addAll(list);
        for (CallRecord record : records) {
            if (record.note == null) {
                // readNote returns "" for a missing note, so after this loop no note is null and a
                // later setData with the same objects skips the file read.
                record.note = AppUtils.readNote(record.file.getName());
            }
        }
        mCheckStates = new boolean[records.size()];
        notifyDataSetChanged();
    }

    public void enableSelector(boolean enable) {
        selectorEnabled = enable;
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
        return records.size();
    }

    @Override
    public CallRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        // A new row is inflated and its child views looked up once; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_call_record, parent, false);
            holder = new RecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        CallRecord record = records.get(position);
        holder.name.setText(record.file.getName());
        holder.date.setText(DateFormat.getDateTimeInstance().format(record.date));
        holder.note.setText(record.note);
        // Null and empty notes both hide the line, and GONE removes it from the layout so the row
        // leaves no blank space.
        holder.note.setVisibility(TextUtils.isEmpty(record.note) ? View.GONE : View.VISIBLE);
        holder.row_selector.setVisibility(selectorEnabled ? View.VISIBLE : View.GONE);
        holder.row_selector.setSelected(mCheckStates[position]);
        return convertView;
    }

    public static class RecordViewHolder {
        public final View row_selector;
        final TextView name;
        final TextView date;
        final TextView note;

        RecordViewHolder(View row) {
            row_selector = row.findViewById(R.id.row_selector);
            name = (TextView) row.findViewById(R.id.tv_name);
            date = (TextView) row.findViewById(R.id.tv_date);
            note = (TextView) row.findViewById(R.id.tv_note);
        }
    }
}
