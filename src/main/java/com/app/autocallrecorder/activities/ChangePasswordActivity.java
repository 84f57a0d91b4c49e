/*
 * Runs a two-step PIN entry on one text field: the first Next stores the typed value in firstPin,
 * clears the field and rebuilds the menu so its item reads Done, and the second press compares the
 * entries and, on a match, saves the PIN and turns the lock on.
 */
package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;

/**
 * Sets the PIN: it is typed, Next, typed again, Done. Equal entries are saved and switch the lock
 * on.
 */
public class ChangePasswordActivity extends AppCompatActivity {
    private EditText pinInput;
    private TextView message;
    /**
     * The first entry, or null while it is being typed.
     */
    private String firstPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.setAppLanguage(this, PreferenceHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pinInput = (EditText) findViewById(R.id.etv_pin);
        message = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        // Runs again after invalidateOptionsMenu, so the title tracks which of the two entries is
        // being typed.
        menu.findItem(R.id.menu_next).setTitle(firstPin == null ? R.string.next : R.string.done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_next) {
            onNext();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void onNext() {
        String pin = pinInput.getText().toString();
        // The 4-character minimum applies to both entries; "123" is rejected before any
        // comparison.
        if (pin.length() < 4) {
            pinInput.setError(getString(R.string.pin_minimum_digits));
        } else if (firstPin == null) {
            firstPin = pin;
            pinInput.setText("");
            message.setText(R.string.confirm_pin);
            invalidateOptionsMenu();
        } else if (!pin.equals(firstPin)) {
            pinInput.setError(getString(R.string.pin_not_match));
        } else {
            PreferenceHelper.putString(this, "PREF_SAVE_PASSWORD", pin);
            // Setting the lock flag here is what SettingsFragment relies on when it sends the user
            // to this screen to enable the lock.
            PreferenceHelper.putBoolean(this, "PREF_SHOW_PASSWORD", true);
            finish();
        }
    }
}
