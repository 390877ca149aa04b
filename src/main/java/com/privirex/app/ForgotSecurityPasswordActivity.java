/*
 * Loads the user's security questions once in onCreate and shows them. Submit requires all three
 * answers to be non-blank before it opens the new-password dialog. The dialog's result arrives in
 * onActivityResult, which calls changePassword at once if the questions are loaded, or otherwise
 * keeps the password in pendingPassword for the load callback to send. changePassword pairs each
 * question id with the answer typed under it, in order, and finishes the screen on success.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.GetSecurityQuestionsTask;
import com.privirex.app.protocol.privirex.ModifySecurityPasswordWithAnswersTask;
import com.privirex.app.protocol.privirex.common.model.Answer;
import com.privirex.app.protocol.privirex.common.model.Questions;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Resets a forgotten security password: the user answers the three security questions set up in
 * SetupSecurityQuestionsActivity, then enters the new password in SecurityPasswordDialog, and both
 * go to ModifySecurityPasswordWithAnswersTask.
 */
public class ForgotSecurityPasswordActivity extends BaseActivity {
    /**
     * Request code of the new-password dialog; onActivityResult matches on it.
     */
    private static final int REQUEST_NEW_SECURITY_PASSWORD = 0;

    private TextView mQuestion1;
    private TextView mQuestion2;
    private TextView mQuestion3;
    private EditText mAnswer1;
    private EditText mAnswer2;
    private EditText mAnswer3;

    /**
     * The user's own questions, in the order they were set up. Null until loaded.
     */
    private Questions questions;

    /**
     * A new password confirmed before the questions were loaded. Null when none is waiting.
     */
    private String pendingPassword;

    public static void start(Context context) {
        Intent intent = new Intent(context, ForgotSecurityPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_security_password);
        AppUtils.setupToolbar(this, R.string.title_activity_forgot_security_password, true);

        mQuestion1 = (TextView) findViewById(R.id.question1);
        mQuestion2 = (TextView) findViewById(R.id.question2);
        mQuestion3 = (TextView) findViewById(R.id.question3);
        mAnswer1 = (EditText) findViewById(R.id.answer1);
        mAnswer2 = (EditText) findViewById(R.id.answer2);
        mAnswer3 = (EditText) findViewById(R.id.answer3);
        ((Button) findViewById(R.id.submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });

        loadQuestions();
    }

    /**
     * Called only from onCreate, so a failed load is not retried while this screen stays open.
     */
    private void loadQuestions() {
        GetSecurityQuestionsTask.execute(new OnTaskFinishedListener<Questions>() {
            @Override
            public void onTaskFinished(int code, String message, Questions result) {
                // On failure questions stays null, so submit does nothing and a pending password
                // is never sent.
                if (Result.isFail(code)) {
                    AppUtils.showErrorMessage(ForgotSecurityPasswordActivity.this, R.string.msg_can_not_get_questions, message);
                    return;
                }
                // Every account with a security password has exactly three questions.
                questions = result;
                mQuestion1.setText(questions.get(0).getDesc());
                mQuestion2.setText(questions.get(1).getDesc());
                mQuestion3.setText(questions.get(2).getDesc());
                if (pendingPassword != null) {
                    // The pending value is cleared before sending, so each confirmed password is
                    // sent at most once.
                    String newPassword = pendingPassword;
                    pendingPassword = null;
                    changePassword(newPassword);
                }
            }
        });
    }

    /**
     * Checks that all three answers are filled in before asking for the new password.
     */
    private void onSubmitClick() {
        // Nothing to answer until the questions have loaded.
        if (questions == null) {
            return;
        }
        // Only the blank check trims; the answers are sent exactly as typed, surrounding spaces
        // included.
        if (AppUtils.isBlank(mAnswer1.getText().toString()) || AppUtils.isBlank(mAnswer2.getText().toString())
                || AppUtils.isBlank(mAnswer3.getText().toString())) {
            AppUtils.showToast(this, R.string.msg_all_questions_must_be_answer);
            return;
        }

        // The answers are read again from the fields when the new password comes back.
        SecurityPasswordDialog.start(this, REQUEST_NEW_SECURITY_PASSWORD, R.string.input_new_security_password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NEW_SECURITY_PASSWORD && resultCode == RESULT_OK && data != null) {
            // Read from the dialog's "password" extra.
            String newPassword = data.getStringExtra("password");

            // After recreation the questions may still be loading; send once they arrive.
            if (questions == null) {
                // Only the latest password is kept; another result arriving before the load
                // finishes replaces it.
                pendingPassword = newPassword;
                return;
            }
            // Sent at once because the questions are already loaded.
            changePassword(newPassword);
        }
    }

    private void changePassword(String newPassword) {
        // Answer i is paired with question i's id, so the order of fields must match the order of
        // the loaded questions.
        List<Answer> answers = new ArrayList<Answer>();
        answers.add(new Answer(questions.get(0).getId(), mAnswer1.getText().toString()));
        answers.add(new Answer(questions.get(1).getId(), mAnswer2.getText().toString()));
        answers.add(new Answer(questions.get(2).getId(), mAnswer3.getText().toString()));

        // On failure the screen stays open with the answers kept, so the user can submit again.
        ModifySecurityPasswordWithAnswersTask.execute(answers, newPassword, new OnTaskFinishedListener<Void>() {
            @Override
            public void onTaskFinished(int code, String message, Void result) {
                if (Result.isFail(code)) {
                    AppUtils.showErrorMessage(ForgotSecurityPasswordActivity.this, R.string.msg_change_security_password_error, message);
                } else {
                    AppUtils.showToast(ForgotSecurityPasswordActivity.this, R.string.msg_success);
                    // The screen closes only after the server accepts the answers and the new
                    // password.
                    finish();
                }
            }
        });
    }
}
