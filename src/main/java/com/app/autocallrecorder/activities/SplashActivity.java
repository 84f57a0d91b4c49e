/*
 * Forwards every launch to PasswordPageActivity, flagged as coming from the splash, and finishes
 * itself so Back from the next screen does not return here.
 */
package com.app.autocallrecorder.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: the lock screen opens the main screen, at once when no PIN is saved.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, PasswordPageActivity.class).putExtra("from_splash", true));
        finish();
    }
}
