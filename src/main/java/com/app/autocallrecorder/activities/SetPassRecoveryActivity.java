/*
 * Collects a security question and answer, validates them when the menu's Done item is pressed,
 * and stores both together with a flag that turns recovery on. The question field is prefilled
 * with any stored question, while the answer always has to be typed again.
 */
package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;

/**
 * Saves the security question and answer that the lock screen's recovery asks for.
 */
public class SetPassRecoveryActivity extends AppCompatActivity {
    private EditText questionInput, answerInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.setAppLanguage(this, PreferenceHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_recovery);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        questionInput = (EditText) findViewById(R.id.et_question);
        answerInput = (EditText) findViewById(R.id.et_answer);
        questionInput.setText(PreferenceHelper.getString(this, "PREF_SECURITY_QUESTION", ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the PIN screen's menu and fixes its single item's title to Done, since this
        // screen has only one step.
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        menu.findItem(R.id.menu_next).setTitle(R.string.done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_next) {
            save();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The answer follows the rule that the recovery screen checks: at least 4 characters.
     */
    private void save() {
        // The question is trimmed, so one made only of spaces counts as empty; the answer is kept
        // exactly as typed, spaces included.
        String question = questionInput.getText().toString().trim();
        String answer = answerInput.getText().toString();
        // Checks run in order and only the first failing field shows an error, so an empty
        // question hides any problem with the answer.
        if (TextUtils.isEmpty(question)) {
            questionInput.setError(getString(R.string.enter_security_question));
        } else if (TextUtils.isEmpty(answer)) {
            answerInput.setError(getString(R.string.enter_password_answer));
        } else if (answer.length() < 4) {
            answerInput.setError(getString(R.string.answer_minimum_characters));
        } else {
            // All three values are written only after every check passes, so the flag is never set
            // here without a question and an answer.
            PreferenceHelper.putString(this, "PREF_SECURITY_QUESTION", question);
            PreferenceHelper.putString(this, "PREF_SECURITY_ANSWER", answer);
            PreferenceHelper.putBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", true);
            finish();
        }
    }
}
