/*
 * An activity shown as a dialog collects a security password from an on-screen keypad and hands it
 * back as an activity result. The start overloads pass a title string id under the extra "title"
 * and turn off the transition. onCreate reads that id and uses the default title when it is
 * missing. Digit keys append the tapped view's tag to the field, and delete drops the last
 * character. When the field reports input finished, the password goes back under "password" with
 * RESULT_OK. Close returns RESULT_CANCELED, and every exit goes through finish, which also turns
 * off the exit animation.
 */
package com.privirex.app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.R;
import com.privirex.app.customview.SecurityPasswordEditText;
import com.privirex.app.util.BaseActivity;

public class SecurityPasswordDialog extends BaseActivity {

    @Bind(R.id.password)
    SecurityPasswordEditText mPassword;
    @Bind(R.id.title)
    TextView mTitle;

    /**
     * Uses the default title string when the caller gives none.
     */
    public static void start(Activity context, int requestCode) {
        start(context, requestCode, R.string.security_password_dialog_title);
    }

    public static void start(Activity context, int requestCode, int titleId) {
        Intent intent = new Intent(context, SecurityPasswordDialog.class);
        intent.putExtra("title", titleId);
        context.startActivityForResult(intent, requestCode);
        // Passing 0 for both animations makes the dialog appear without a transition.
        context.overridePendingTransition(0, 0);
    }

    /**
     * Started from the fragment, so the result comes back to that fragment's onActivityResult.
     */
    public static void start(Fragment fragment, int requestCode, int titleId) {
        Intent intent = new Intent(fragment.getActivity(), SecurityPasswordDialog.class);
        intent.putExtra("title", titleId);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Called by the password field once input is complete; it returns the password to the caller
     * and closes.
     */
    private SecurityPasswordEditText.OnInputFinishListener inputFinishListener =
            new SecurityPasswordEditText.OnInputFinishListener() {
        @Override
        public void onInputFinish(String password) {
            Intent intent = new Intent();
            intent.putExtra("password", password);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_security_password);
        ButterKnife.bind(this);
        // A color of 0 is fully transparent, so only the layout's own content is visible over the
        // caller.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // -1 marks a missing extra, which is replaced by the default title.
        int titleId = getIntent().getIntExtra("title", -1);
        titleId = titleId == -1 ? R.string.security_password_dialog_title : titleId;
        mTitle.setText(titleId);

        mPassword.setOnInputFinishListener(inputFinishListener);
    }

    @OnClick({
            R.id.num0,
            R.id.num1,
            R.id.num2,
            R.id.num3,
            R.id.num4,
            R.id.num5,
            R.id.num6,
            R.id.num7,
            R.id.num8,
            R.id.num9,
            R.id.del
    })
    public void onKeypadClick(View v) {
        // Current text is read first; each key builds the new value from it and replaces the whole
        // field.
        String text = mPassword.getText().toString();
        if (v.getId() == R.id.del) {
            int length = text.length();
            if (length > 0) {
                // For example "1234" becomes "123"; on empty text nothing changes.
                mPassword.setText(text.substring(0, length - 1));
            }
        } else {
            // The digit comes from the key view's tag, so "12" plus a key tagged 3 gives "123".
            mPassword.setText(text + v.getTag());
        }
    }

    @OnClick(R.id.close)
    public void onCloseClick(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Covers both the OK and the cancel paths, so neither plays an exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
