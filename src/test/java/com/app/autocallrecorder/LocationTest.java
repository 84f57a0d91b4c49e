/*
 * Exercises the number-location tab of the main screen. setUp sets a startup preference and the
 * SIM country before launch, moves the pager to the third page, and keeps the number field, result
 * text and track button for each test. Tests start lookups by button or by the keyboard search
 * action and check the formatted result, the input errors, the unknown-location toast and the
 * call-log picker. Host.idle delivers each lookup's result, because background tasks run inline
 * and their results are posted to the main looper.
 */
package com.app.autocallrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.autocallrecorder.fragments.LocationFragment;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;
import com.dd.processbutton.iml.ActionProcessButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private Activity main;
    private EditText number;
    private TextView result;
    private ActionProcessButton track;

    @Before
    public void setUp() {
        Host.prepare();
        // Written before launch so the app finds it when its screens start.
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "IS_FILE_MOVED", true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        main = Host.launch();
        // Position 2 is the third page; the jump is not smoothly scrolled, and the idle that
        // follows lets the page build its view before getView reads it.
        Host.home(main).viewPager.setCurrentItem(2, false);
        Host.idle();
        View page = Host.page(main, 2, LocationFragment.class).getView();
        number = page.findViewById(R.id.et_number);
        result = page.findViewById(R.id.tv_location_info);
        track = page.findViewById(R.id.btn_track);
    }

    @Test
    public void lookupShowsNetworkAndCircle() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_location).getVisibility());
        number.setText("9811234567");
        track.performClick();
        // Right after the click the button is disabled and at progress 10, so the lookup has begun
        // while its result still waits for idle.
        assertFalse("the button runs its animation", track.isEnabled());
        assertEquals(10, track.getProgress());
        Host.idle();
        // The expected text is built from string resources, so it holds in any locale: each field
        // is name, colon, value, with newlines between fields and a space before the first one.
        assertEquals(main.getString(R.string.mobile_no) + ": 9811234567 \n" + main.getString(R.string.country) + ": "
                + main.getString(R.string.india) + "\n" + main.getString(R.string.network) + ": Aircel\n"
                + main.getString(R.string.number_location) + ": Odisha", result.getText().toString());
        assertEquals(100, track.getProgress());

        // The keyboard search action starts the same lookup as the button, here for a number
        // written with a country prefix.
        number.setText("+919856123456");
        number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.idle();
        assertTrue("the last series of the file", result.getText().toString().endsWith(": Airtel\n"
                + main.getString(R.string.number_location) + ": Haryana"));
    }

    @Test
    public void invalidNumbersStartNoLookup() {
        // Each row pairs an input with the name of the error string it should raise: blank, five
        // digits, and ten digits that the app still rejects.
        String[][] cases = {{"", "error_valid_number_blank"}, {"98112", "error_valid_number_10"},
                {"5551234567", "error_valid_number"}};
        for (String[] c : cases) {
            number.setText(c[0]);
            track.performClick();
            // getIdentifier turns the resource name back into its id, so the table can hold plain
            // names.
            int id = main.getResources().getIdentifier(c[1], "string", main.getPackageName());
            assertEquals(main.getString(id), number.getError().toString());
            // The button stays enabled after every rejected input, showing that no lookup began,
            // so the loop needs no reset between cases.
            assertTrue(track.isEnabled());
        }
    }

    @Test
    public void unknownSeriesShowsUnknownLocation() {
        // 99,99 is in no line; 11,70 stands inside the first line's digits but is no series.
        for (String unknown : new String[]{"9999912345", "+911170123456"}) {
            // Clearing toasts makes the latest toast come from this pass; otherwise the second
            // number could pass on the first number's toast.
            ShadowToast.reset();
            number.setText(unknown);
            track.performClick();
            Host.idle();
            assertEquals(main.getString(R.string.unknown_location), ShadowToast.getTextOfLatestToast());
            // A failed lookup leaves the result text empty.
            assertEquals("", result.getText().toString());
        }
    }

    /**
     * Inserts through the content resolver, so the row reaches the installed DeviceProvider's
     * calls table; name may be null for a call with no cached name.
     */
    private static void call(String number, String name, long date, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    @Test
    public void callLogFillsTheNumber() {
        // Installed after launch but before the first insert, since inserts need a provider for
        // the call-log authority; the second call, dated 2000, is the newer one.
        DeviceProvider.install(CallLog.AUTHORITY);
        call("9811000001", "Ann", 1000L, CallLog.Calls.OUTGOING_TYPE);
        call("9811000002", null, 2000L, CallLog.Calls.INCOMING_TYPE);
        View button = Host.page(main, 2, LocationFragment.class).getView().findViewById(R.id.ibtn_call_log);
        button.performClick();
        // Without READ_CALL_LOG the click shows no dialog at all, so the grant below is what opens
        // it.
        assertNull("no dialog without the permission", ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        assertEquals(2, rows.getCount());
        // Row 0 holds the call dated 2000, so the list runs newest first; a call with no cached
        // name shows its number in the name line and hides the phone line.
        View newest = rows.getView(0, null, dialog.getListView());
        assertEquals("9811000002", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, newest.findViewById(R.id.tv_phone).getVisibility());
        View named = rows.getView(1, null, dialog.getListView());
        assertEquals("Ann", ((TextView) named.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("9811000001", ((TextView) named.findViewById(R.id.tv_phone)).getText().toString());

        // Clicking a row copies that call's number into the number field.
        dialog.getListView().performItemClick(newest, 0, 0);
        assertEquals("9811000002", number.getText().toString());
    }
}
