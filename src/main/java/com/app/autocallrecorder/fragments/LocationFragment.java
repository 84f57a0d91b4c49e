/*
 * Looks up the network operator and region of a phone number in a bundled text file and shows the
 * result under the input. The user types a number or picks one from a call-log dialog; trackNumber
 * validates it and starts a LocationLookupTask, which calls back into this fragment through
 * LoaderListener: onPreExecute locks the input and button, lookupInBackground does the file
 * search, and onLookupResult unlocks them and shows the text. The lookupTask field is the state
 * shared across these callbacks and blocks a second lookup until the first reports back.
 */
package com.app.autocallrecorder.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.LocationLookupTask;
import com.app.autocallrecorder_pro.R;
import com.dd.processbutton.iml.ActionProcessButton;
import com.material.widget.FloatingEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationFragment extends Fragment implements LocationLookupTask.LoaderListener {
    /**
     * Month, day, year and 12-hour time with AM/PM, used for each call-log row and shared by all
     * instances.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
    /**
     * Non-null while a lookup is pending; set in trackNumber and cleared in onLookupResult.
     */
    private LocationLookupTask lookupTask;
    private FloatingEditText numberInput;
    private ActionProcessButton trackButton;
    private TextView locationView, infoView;

    /**
     * The arguments bundle is empty; nothing is read from it.
     */
    public static LocationFragment newInstance() {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        numberInput = (FloatingEditText) view.findViewById(R.id.et_number);
        locationView = (TextView) view.findViewById(R.id.tv_location_info);
        infoView = (TextView) view.findViewById(R.id.tv_info);
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the custom track action and the keyboard search key start a lookup; any
                // other action is left to default handling.
                if (actionId == R.id.track || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trackNumber();
                    return true;
                }
                return false;
            }
        });
        trackButton = (ActionProcessButton) view.findViewById(R.id.btn_track);
        trackButton.setMode(ActionProcessButton.Mode.ENDLESS);
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trackNumber may only flag an error, but returnToMain runs either way.
                trackNumber();
                returnToMain();
            }
        });
        ImageButton historyView = (ImageButton) view.findViewById(R.id.ibtn_call_log);
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCallLogPicker();
                returnToMain();
            }
        });
    }

    /**
     * Shows the device call log, newest first, in a dialog; picking an entry puts its number into
     * the input. The cursor stays open while the dialog is up so the adapter can read rows, and is
     * closed on selection or on dismissal.
     */
    public void showCallLogPicker() {
        final String[] requiredColumns = new String[]{CallLog.Calls._ID,
                CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME};

        // On Android 6.0 and later nothing is shown without call-log read permission, and no
        // permission request is made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        final Cursor callLogCursor = getActivity().getContentResolver().query(
                CallLog.Calls.CONTENT_URI, requiredColumns, null, null, CallLog.Calls.DATE + " DESC");
        AlertDialog.Builder logDialogBuilder = new AlertDialog.Builder(getActivity());
        DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (callLogCursor != null && !callLogCursor.isClosed()) {
                    // List positions match cursor rows, since the adapter binds the cursor in its
                    // own order.
                    callLogCursor.moveToPosition(item);
                    String phoneNumber = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));
                    // After this close, the isClosed check makes later clicks skip the cursor.
                    callLogCursor.close();
                    Log.d("LocationFragment", "Hello LocationFragment.onClick" + phoneNumber);
                    numberInput.setText(phoneNumber);
                    // Puts the caret at the end of the inserted number.
                    numberInput.setSelection(phoneNumber.length());
                }
            }
        };
        // autoRequery is false, so the list doesn't refresh if the call log changes while the
        // dialog is open.
        ListAdapter logAdapter = new CursorAdapter(getActivity(), callLogCursor, false) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.view_list_callog_item, null);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                TextView nameView = (TextView) view.findViewById(R.id.tv_name);
                TextView numberView = (TextView) view.findViewById(R.id.tv_phone);
                TextView dateView = (TextView) view.findViewById(R.id.tv_date);
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                String timestamp = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                // DATE holds epoch milliseconds as text, parsed here to a long.
                Date callDate = new Date(Long.valueOf(timestamp));

                // With no cached contact name the number takes the name line and the number line
                // is hidden; otherwise both lines show.
                if (TextUtils.isEmpty(name)) {
                    nameView.setText(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                    numberView.setText("");
                    numberView.setVisibility(View.GONE);
                } else {
                    numberView.setVisibility(View.VISIBLE);
                    nameView.setText(name);
                    numberView.setText(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                }
                int callType = Integer.parseInt(cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE)));
                int resid = -1;
                // Outgoing calls get the call-made icon, missed and incoming share the
                // call-received icon, and any other type leaves resid at -1.
                switch (callType) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        resid = R.drawable.ic_communication_call_made;
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                    case CallLog.Calls.INCOMING_TYPE:
                        resid = R.drawable.ic_communication_call_received;
                        break;
                }
                dateView.setText(dateFormat.format(callDate));
                if (resid != -1) {
                    dateView.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
                } else {
                    // Clears any icon left from a reused row view.
                    dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

            }
        };

        logDialogBuilder.setAdapter(logAdapter, selectListener);
        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.view_list_title, null);
        logDialogBuilder.setCustomTitle(titleView);
        AlertDialog logDialog = logDialogBuilder.create();
        // Closed when the dialog goes, whether or not a call was picked.
        logDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callLogCursor != null) {
                    callLogCursor.close();
                }
            }
        });
        logDialog.show();
    }

    private void returnToMain() {
        MainActivity activity = (MainActivity) getActivity();
        activity.onNavigationHandled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    /**
     * Starts a lookup only if none is pending and the number passes validation; errors are shown
     * on the input itself.
     */
    private void trackNumber() {

        if (lookupTask != null) {
            return;
        }
        String number = numberInput.getText().toString();
        if (TextUtils.isEmpty(number)) {

            numberInput.setValidateResult(false, getString(R.string.error_valid_number_blank));
            numberInput.requestFocus();
        } else if (!isValidNumber(number)) {
            numberInput.requestFocus();

        } else {

            numberInput.setValidateResult(true, null);
            lookupTask = new LocationLookupTask(getContext(), this);
            lookupTask.execute(number);
        }
    }

    /**
     * Needs at least ten characters and a first character other than 1 through 6. For example
     * 9000000000 passes, 900 fails the length check with error_valid_number_10, and 5000000000
     * fails the prefix check with error_valid_number.
     */
    private boolean isValidNumber(String number) {
        boolean valid = true;

        if (number.length() < 10) {
            numberInput.setValidateResult(false, getString(R.string.error_valid_number_10));
            valid = false;
        } else if (number.startsWith("1") || number.startsWith("2") || number.startsWith("3") || number.startsWith("4") || number.startsWith("5") || number.startsWith("6")) {
            valid = false;
            numberInput.setValidateResult(false, getString(R.string.error_valid_number));
        }
        return valid;
    }

    @Override
    public void onPreExecute() {
        // Progress 10 with the endless mode set in onViewCreated; button and input stay disabled
        // until onLookupResult, so the number read there is the one that was looked up.
        trackButton.setProgress(10);
        trackButton.setEnabled(false);
        numberInput.setEnabled(false);
    }

    @Override
    public String lookupInBackground(Context context, String... params) {
        // params[0] is the number passed to execute in trackNumber.
        String info = lookupNetworkInfo(context, params[0]);
        try {
            // Holds the result for two seconds after the lookup before returning it.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    public void onLookupResult(String result) {
        trackButton.setProgress(100);
        // Cleared before the UI is unlocked so the next trackNumber call isn't ignored.
        lookupTask = null;
        trackButton.setEnabled(true);
        numberInput.setEnabled(true);
        showLocationResult(getContext(), numberInput.getText().toString(), result);
    }

    /**
     * Returns null when the number is null or its key isn't found in data.txt.
     */
    private String lookupNetworkInfo(Context context, String number) {
        String info = null;
        if (number != null) {
            // Only the last ten digits are used
            int len = number.length();
            if (len > 10) {
                len = len - 10;
                number = number.substring(len);
            }
            // The lookup key is the first two digits, a comma, then the next two digits
            String networkCircle;
            String networkCode;
            // trackNumber only passes numbers of ten or more characters, so both substrings are in
            // range.
            networkCircle = number.substring(0, 2);
            networkCode = number.substring(2, 4);
            networkCircle = networkCircle + "," + networkCode;
            String allNumbersInfo = AppUtils.readTextFile(context, "data.txt");
            int first = allNumbersInfo.indexOf(networkCircle);
            // A key missing from the file gives no info, and a key near the file's end reads up to
            // the end.
            if (first < 0) {
                return null;
            }
            int end = allNumbersInfo.length();
            // Skips 11 characters from the start of the match and takes up to 89 more. For example
            // a match at index 200 in a 250-character file gives substring(211, 250).
            String lastPart = allNumbersInfo.substring(Math.min(first + 11, end), Math.min(first + 100, end));
            info = AppUtils.parseLocationInfo(lastPart);
        }
        return info;
    }

    /**
     * Expects the result as operator and region separated by a comma, such as abcd,efgh. A null
     * result, a missing part or either part under four characters shows the unknown-location
     * toast; otherwise the text lists number, country, network and region.
     */
    private void showLocationResult(Context context, String number, String result) {
        String operator = null, circle = null;
        String[] info;
        if (result == null || (info = result.split(",")) == null) {
        } else {
            if (info.length > 0) {
                operator = info[0];
            }
            if (info.length > 1) {
                circle = info[1];
            }
        }
        try {
            // Cleared first so a failed lookup doesn't leave the previous result on screen.
            locationView.setText("");
            if (operator == null || circle == null || operator.length() < 4 || circle.length() < 4) {
                Toast.makeText(context, getResources().getString(R.string.unknown_location), Toast.LENGTH_SHORT).show();
            } else {
                locationView.setText(getResources().getString(R.string.mobile_no) + ": " + number + " \n" + getResources().getString(R.string.country) + ": " + getResources().getString(R.string.india) + "\n" + getResources().getString(R.string.network) + ": " + operator + "\n" + getResources().getString(R.string.number_location) + ": " + circle);
            }
        } catch (Exception e) {
        }
    }
}
