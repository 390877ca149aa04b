/*
 * Launches the login activity and checks that tapping the login button with untouched input fields
 * produces the email/password mismatch message. The message is read back from Boast's last shown
 * text.
 */
package com.privirex.apptests;

import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.widget.Button;

import com.privirex.app.LoginActivity;
import com.privirex.app.R;
import com.privirex.app.util.Boast;

public class LoginActivityTest extends ActivityInstrumentationTestCase2<LoginActivity> {
    private LoginActivity mActivity;
    private Button mLoginButton;

    public LoginActivityTest() {
        super(LoginActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        mActivity = getActivity();
        mLoginButton = (Button) mActivity.findViewById(R.id.login);
    }

    public void testLogin_inputCheck() throws Exception {
        TouchUtils.clickView(this, mLoginButton);
        // The expected text comes from the app's own string resource, so the check does not depend
        // on locale.
        assertTrue(mActivity.getString(R.string.msg_login_email_password_not_match)
                .equals(Boast.getShownText()));
    }
}
