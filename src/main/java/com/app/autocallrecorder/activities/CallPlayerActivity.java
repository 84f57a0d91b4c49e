/*
 * Plays a single recording with one lazily created MediaPlayer and edits its note, then reports
 * the outcome back to the list screen. onCreate reads the CallRecord from the launching intent and
 * fills the name, date and note fields, and onClick routes the three buttons. Play toggles start
 * and pause on the same player, which releasePlayer frees on delete and in onDestroy so no player
 * outlives the screen. Saving or deleting ends in finishWith, which echoes the caller's pos back
 * so the list can update the right row.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.autocallrecorder.models.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;

import java.io.IOException;
import java.text.DateFormat;

/**
 * Plays one recording (extra call_data) and edits its note. A saved note or a deletion returns
 * RESULT_OK with the type note_update or delete and the list position pos.
 */
public class CallPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private CallRecord record;
    private MediaPlayer player;
    private Button playButton;
    private EditText noteInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the saved language position, 0 when none is stored, before super.onCreate and
        // setContentView, so the layout below is inflated after it is set.
        MainActivity.setAppLanguage(this, PreferenceHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_player);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The record must be present, because the next lines dereference its file and date
        // straight away.
        record = (CallRecord) getIntent().getSerializableExtra("call_data");
        ((TextView) findViewById(R.id.tv_name)).setText(record.file.getName());
        ((TextView) findViewById(R.id.tv_date)).setText(DateFormat.getDateTimeInstance().format(record.date));
        playButton = (Button) findViewById(R.id.btn_play);
        noteInput = (EditText) findViewById(R.id.et_note);
        // readNote yields "" when no note file exists, so the field starts empty rather than null.
        noteInput.setText(AppUtils.readNote(record.file.getName()));
        playButton.setOnClickListener(this);
        findViewById(R.id.btn_save_note).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_play) {
            togglePlayback();
        } else if (id == R.id.btn_save_note) {
            AppUtils.writeNote(record.file.getName(), noteInput.getText().toString());
            finishWith("note_update");
        } else if (id == R.id.btn_delete) {
            // The player is released first so it no longer has the file open when the file is
            // removed.
            releasePlayer();
            record.file.delete();
            AppUtils.deleteNote(record.file.getName());
            finishWith("delete");
        }
    }

    private void togglePlayback() {
        // The player is made on the first tap only; later taps reuse it and only toggle between
        // start and pause.
        if (player == null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(record.file.getAbsolutePath());
                // prepare is synchronous, so an unreadable or missing file fails here, or in
                // setDataSource, with IOException.
                player.prepare();
            } catch (IOException e) {
                // Releasing on failure leaves player null, so the next tap starts over with a
                // fresh player.
                releasePlayer();
                AppUtils.showMessage(playButton, e.getMessage());
                return;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After completion isPlaying is false, so the next tap calls start and
                    // playback begins again from the start.
                    playButton.setText(R.string.play);
                }
            });
        }
        if (player.isPlaying()) {
            player.pause();
            playButton.setText(R.string.play);
        } else {
            player.start();
            playButton.setText(R.string.pause);
        }
    }

    private void finishWith(String type) {
        Intent result = new Intent();
        result.putExtra("type", type);
        // pos is echoed unchanged; it is -1 when the caller sent none.
        result.putExtra("pos", getIntent().getIntExtra("pos", -1));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
