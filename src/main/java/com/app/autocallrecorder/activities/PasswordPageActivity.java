/*
 * Shows a PIN lock screen. Each edit of the PIN field is checked against the saved password, and a
 * match finishes the activity. Keypad buttons append or delete digits, and the "from_splash" extra
 * decides whether MainActivity is started after unlocking; without it, finishing just shows the
 * screen underneath again. Clearing MainActivity.stoppedInBackground on success keeps
 * MainActivity.onRestart from opening this screen again straight away.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.app.autocallrecorder.fragments.PasswordRecoveryFragment;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;

public class PasswordPageActivity extends AppCompatActivity implements TextWatcher {
    private String savedPassword;
    public EditText pinEditText;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the saved language before inflating, as MainActivity does.
        int savedPosition = PreferenceHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0);
        MainActivity.setAppLanguage(this, savedPosition);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_page);

        pinEditText = (EditText) findViewById(R.id.etv_pin);
        container = (FrameLayout) findViewById(R.id.container);

        pinEditText.addTextChangedListener(this);

        // With no stored password the empty default is read, which leads to the early exit below.
        savedPassword = PreferenceHelper.getString(this, "PREF_SAVE_PASSWORD", "");
        Boolean isPasswordRecoveryEnabled = PreferenceHelper.getBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", false);
        if (isPasswordRecoveryEnabled) {
            findViewById(R.id.ibtn_forget_password).setVisibility(View.VISIBLE);
        }

        // No password set: skip the lock screen
        if (TextUtils.isEmpty(savedPassword)) {
            MainActivity.stoppedInBackground = false;
            // Only a launch marked from_splash needs MainActivity started; otherwise the activity
            // that opened this one is already underneath.
            if (getIntent().getBooleanExtra("from_splash", false)) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    public void onClickPasswordRecovery(View v) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Added to the back stack so that back removes the recovery fragment and shows the keypad
        // again.
        ft.replace(R.id.container, new PasswordRecoveryFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    public void onClickKeyPadButton(View view) {
        // Input is capped at 6 characters, and extra key presses are ignored.
        if (pinEditText.length() < 6) {
            Button btn = (Button) view;
            StringBuffer buffer = new StringBuffer();
            buffer.append(pinEditText.getText().toString());
            buffer.append(btn.getText().toString());
            pinEditText.setText(buffer.toString());
        }
    }

    public void onClickKeyPadButtonBack(View view) {
        if (pinEditText.length() > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(pinEditText.getText().toString());
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
                pinEditText.setText(buffer);
            }
        }
        // Any edit by the user clears the wrong-PIN error.
        pinEditText.setError(null);
    }

    public void onClickKeyPadButtonCross(View view) {
        pinEditText.setText("");
        pinEditText.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String enteredPassword = pinEditText.getText().toString();
        // Checking starts at 4 characters, and a match at any length from 4 to 6 unlocks. The
        // error appears only at 6. For example, with a saved "1234" the fourth digit unlocks; with
        // a saved "123456" lengths 4 and 5 pass silently, and a wrong sixth digit shows wrong_pin.
        if (enteredPassword.length() >= 4) {
            if (enteredPassword.equals(savedPassword)) {
                MainActivity.stoppedInBackground = false;
                if (getIntent().getBooleanExtra("from_splash", false)) {
                    startActivity(new Intent(PasswordPageActivity.this, MainActivity.class));
                }
                finish();
            } else if (enteredPassword.length() >= 6) {
                pinEditText.setError(getResources().getString(R.string.wrong_pin));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onBackPressed() {
        // super pops the recovery fragment if one is on the back stack, otherwise it finishes. The
        // home screen is launched either way, so back never shows the locked content below.
        super.onBackPressed();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
