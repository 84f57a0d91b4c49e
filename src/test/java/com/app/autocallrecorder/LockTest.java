/*
 * Covers the PIN lock: launching with and without a saved PIN, the lock screen's keypad and Back
 * key, the relock after the main screen stops, saving a PIN typed twice, and setting and answering
 * a recovery question. Settings are written through PreferenceHelper before the activities that
 * read them are built. Host.prepare runs before every test and resets the broadcast manager and
 * AppPreference singletons. Keypad keys are found by their button labels, and the menu's next
 * action is sent to the activity directly rather than through a visible menu.
 */
package com.app.autocallrecorder;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.activities.PasswordPageActivity;
import com.app.autocallrecorder.activities.SetPassRecoveryActivity;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    @Before
    public void setUp() {
        Host.prepare();
    }

    private static void put(String key, String value) {
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), key, value);
    }

    private static String pref(String key) {
        // A missing key reads as "", which is what an unsaved PIN looks like in the assertions.
        return PreferenceHelper.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    /**
     * Taps the keypad key labelled text.
     */
    private static void tap(Activity activity, String keys) {
        // Each character is a separate tap, e.g. "1234" taps four keys in order; a label with no
        // matching button leaves find returning null and the click throws NullPointerException.
        for (char key : keys.toCharArray()) {
            find((ViewGroup) activity.getWindow().getDecorView(), String.valueOf(key)).performClick();
        }
    }

    /**
     * Searches the view tree depth first and returns the first Button whose whole text equals the
     * label; contentEquals compares against any CharSequence, so styled text still matches.
     */
    private static Button find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.contentEquals(((Button) child).getText())) {
                return (Button) child;
            } else if (child instanceof ViewGroup) {
                Button found = find((ViewGroup) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void launcherOpensMainScreenWithoutPin() {
        // With no saved PIN, the chain from the launcher ends on the main screen.
        assertTrue(Host.launch() instanceof MainActivity);
    }

    @Test
    public void lockScreenTakesSavedPin() {
        put("PREF_SAVE_PASSWORD", "1234");
        Activity lock = Host.launch();
        assertTrue(lock instanceof PasswordPageActivity);
        EditText pin = lock.findViewById(R.id.etv_pin);

        // Eight taps leave six digits in the field, so the entry is capped, and a full entry that
        // differs from the saved PIN carries the wrong-pin error.
        tap(lock, "12345679");
        assertEquals("the entry stops at 6 digits", "123456", pin.getText().toString());
        assertEquals(lock.getString(R.string.wrong_pin), pin.getError().toString());
        // "<" removes the last digit and clears the error, while "X" empties the field.
        tap(lock, "<");
        assertEquals("12345", pin.getText().toString());
        assertNull(pin.getError());
        tap(lock, "X");
        assertEquals("", pin.getText().toString());

        tap(lock, "1234");
        // The matching PIN finishes the lock screen and starts the main screen, which follow then
        // reaches.
        assertTrue(Host.follow(lock) instanceof MainActivity);
    }

    @Test
    public void backOnLockScreenGoesHome() {
        put("PREF_SAVE_PASSWORD", "1234");
        Activity lock = Host.launch();
        // Back on the lock screen starts the device home screen instead of returning into the app.
        lock.onBackPressed();
        Intent home = shadowOf(lock).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void stoppedMainScreenLocksAgain() {
        put("PREF_SAVE_PASSWORD", "1234");
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "PREF_SHOW_PASSWORD", true);
        // The main screen is built directly, not through the launcher, with a saved PIN and the
        // show flag both set.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        // On the way back from a full stop the main screen starts the lock screen, which is read
        // as its next started activity.
        main.pause().stop().restart().start().resume();
        Activity lock = Host.start(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(lock instanceof PasswordPageActivity);
        tap(lock, "1234");
        assertTrue(lock.isFinishing());
        // After the right PIN the relock screen only finishes, starting nothing, so the main
        // screen under it shows again.
        assertNull("the relock returns to the screen below", shadowOf(lock).getNextStartedActivity());
    }

    private static void menuNext(Activity activity) {
        // A RoboMenuItem with the next id is handed to the activity as if that menu item had been
        // chosen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_next));
    }

    @Test
    public void changePasswordSavesPinTypedTwice() {
        ChangePasswordActivity screen = Robolectric.setupActivity(ChangePasswordActivity.class);
        EditText pin = screen.findViewById(R.id.etv_pin);
        pin.setText("123");
        menuNext(screen);
        // Three digits fail the minimum-length check before any confirm step.
        assertEquals(screen.getString(R.string.pin_minimum_digits), pin.getError().toString());

        pin.setText("4321");
        menuNext(screen);
        // A valid first entry moves the screen to its confirm step, shown by the changed message.
        assertEquals(screen.getString(R.string.confirm_pin), ((TextView) screen.findViewById(R.id.tv_msg)).getText().toString());
        pin.setText("4322");
        menuNext(screen);
        assertEquals(screen.getString(R.string.pin_not_match), pin.getError().toString());
        // A mismatched confirmation saves nothing.
        assertEquals("", pref("PREF_SAVE_PASSWORD"));

        pin.setText("4321");
        menuNext(screen);
        // A matching confirmation saves the PIN, sets the show flag and finishes the screen.
        assertEquals("4321", pref("PREF_SAVE_PASSWORD"));
        assertTrue(PreferenceHelper.getBoolean(screen, "PREF_SHOW_PASSWORD", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recoverySetFromDrawerShowsOnLockScreen() {
        MainActivity main = (MainActivity) Host.launch();
        Host.tapDrawerItem(main, R.id.tv_password_recovery);
        // The drawer item starts the recovery setup, which start then builds from that intent.
        Activity setup = Host.start(shadowOf(main).getNextStartedActivity());
        assertTrue(setup instanceof SetPassRecoveryActivity);
        EditText question = setup.findViewById(R.id.et_question);
        EditText answer = setup.findViewById(R.id.et_answer);

        menuNext(setup);
        // With both fields empty, the question is checked first.
        assertEquals(setup.getString(R.string.enter_security_question), question.getError().toString());
        question.setText("First pet?");
        answer.setText("Rex");
        menuNext(setup);
        // A three-character answer is rejected and nothing is enabled, while the four-character
        // answer below is accepted.
        assertEquals(setup.getString(R.string.answer_minimum_characters), answer.getError().toString());
        assertFalse(PreferenceHelper.getBoolean(setup, "PREF_PASSWORD_RECOVERY_ENABLE", false));

        answer.setText("Rexy");
        menuNext(setup);
        assertTrue(setup.isFinishing());
        assertEquals("First pet?", pref("PREF_SECURITY_QUESTION"));
        assertEquals("Rexy", pref("PREF_SECURITY_ANSWER"));

        // A fresh main screen reads the stored recovery and relabels its drawer item, and with a
        // PIN saved the lock screen then offers the forgot button.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals(again.getString(R.string.change_password_recovery),
                ((TextView) again.findViewById(R.id.tv_password_recovery)).getText().toString());
        put("PREF_SAVE_PASSWORD", "1234");
        Activity lock = Host.launch();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ibtn_forget_password).getVisibility());
    }

    @Test
    public void recoveryAnswerOpensChangePassword() {
        put("PREF_SAVE_PASSWORD", "1234");
        put("PREF_SECURITY_QUESTION", "First pet?");
        put("PREF_SECURITY_ANSWER", "Rexy");
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "PREF_PASSWORD_RECOVERY_ENABLE", true);
        PasswordPageActivity lock = (PasswordPageActivity) Host.launch();
        View forgot = lock.findViewById(R.id.ibtn_forget_password);
        // Two clicks before any idle put two answer pages on the back stack.
        forgot.performClick();
        forgot.performClick();
        Host.idle();
        View field = lock.findViewById(R.id.etv_pin_ans);
        // Back is sent as a down then up key pair on the answer field, as a hardware key press
        // would arrive.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertEquals("a double tap opened two; one Back closes one", 1, lock.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("First pet?", ((TextView) lock.findViewById(R.id.tv_msg_ans)).getText().toString());
        EditText answer = lock.findViewById(R.id.etv_pin_ans);

        // The last case differs from the stored answer only in letter case, so a wrong-case answer
        // is rejected.
        String[][] cases = {{"", "enter_password_answer"}, {"Rex", "answer_minimum_characters"}, {"rexy", "wrong_answer"}};
        for (String[] c : cases) {
            answer.setText(c[0]);
            answer.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            int id = lock.getResources().getIdentifier(c[1], "string", lock.getPackageName());
            assertEquals(lock.getString(id), answer.getError().toString());
        }
        answer.setText("Rexy");
        // Enter is sent as a down then up pair; the check below shows that the pair submits the
        // answer only once.
        answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(lock.isFinishing());
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertNull("one Enter opens one screen", shadowOf(lock).getNextStartedActivity());
    }
}
