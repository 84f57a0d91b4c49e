/*
 * Asks the user to answer their stored security question and, on a correct answer, opens
 * ChangePasswordActivity and finishes the hosting activity. The question text and the expected
 * answer are both read from preferences; the answer can be submitted from the keyboard or from the
 * toolbar's next item, which is retitled to the done string. The toolbar's up arrow and the back
 * key both pop this fragment off the activity's back stack and hide the keyboard.
 */
package com.app.autocallrecorder.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.utils.PreferenceHelper;
import com.app.autocallrecorder_pro.R;

public class PasswordRecoveryFragment extends Fragment {

    private EditText answerInput;
    private TextView answerMessage;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_recovery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar); // attaching toolbar to activity
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        // Shows the up arrow, which arrives as android.R.id.home in onOptionsItemSelected.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        answerInput = (EditText) view.findViewById(R.id.etv_pin_ans);
        answerMessage = (TextView) view.findViewById(R.id.tv_msg_ans);
        // Shows an empty label when no security question has been saved.
        answerMessage.setText(PreferenceHelper.getString(getContext(), "PREF_SECURITY_QUESTION", ""));
        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware enter (IME_NULL), the done key and the custom track action all submit
                // the answer. Hardware enter reports both its key-down and key-up; only the
                // key-down submits.
                if (actionId == R.id.track || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        checkAnswer();
                    }
                    return true;
                }
                return false;
            }
        });

        // Lets the field take focus on touch so it can receive key events such as back.
        answerInput.setFocusableInTouchMode(true);
        answerInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back is consumed here so the fragment pops itself rather than leaving the
                // activity. Its key-down and key-up both arrive; the screen closes on key-up.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        closeScreen();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For menu_next the result is whatever the superclass returns, after the answer has been
        // checked.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                closeScreen();
                break;
            case R.id.menu_next:
                checkAnswer();
                // falls through to the default handling
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Pops the back stack of the hosting activity, not of this fragment's child manager.
     */
    private void closeScreen() {
        getActivity().getSupportFragmentManager().popBackStack();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
    }

    /**
     * Checks in order: empty, shorter than four characters, then an exact case-sensitive match
     * with the saved answer; each failure sets an error on the field. For example abc fails the
     * length check before any comparison.
     */
    private void checkAnswer() {
        String answer = answerInput.getText().toString();
        if (TextUtils.isEmpty(answer)) {
            answerInput.setError(getResources().getString(R.string.enter_password_answer));
        } else if (answer.length() < 4) {
            answerInput.setError(getResources().getString(R.string.answer_minimum_characters));
        } else {
            String savedAnswer = PreferenceHelper.getString(getContext(), "PREF_SECURITY_ANSWER", "");
            if (!answer.equals(savedAnswer)) {
                answerInput.setError(getResources().getString(R.string.wrong_answer));
            } else {
                // The keyboard is hidden before the activity finishes.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                startActivity(intent);
                // Finishing the hosting activity means back from ChangePasswordActivity doesn't
                // return to this screen.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the shared change-password menu, then retitles its next item to the done
        // string.
        inflater.inflate(R.menu.cml_change_password, menu);
        MenuItem nextItem = menu.findItem(R.id.menu_next);
        nextItem.setTitle(getResources().getString(R.string.done));
    }
}
