/*
 * Offers a choice between logging in and signing up, then opens the chosen screen and closes
 * itself.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

public class LoginOrSignupActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginOrSignupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_signup);
        // Must follow setContentView, since binding looks up the login and signup buttons in the
        // inflated layout.
        ButterKnife.bind(this);

        AppUtils.setupToolbar(this, R.string.title_activity_login_or_signup, true);
    }

    @OnClick(R.id.login)
    public void onLoginClick() {
        LoginActivity.start(this);
        // Finishing drops this chooser from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @OnClick(R.id.signup)
    public void onSignupClick() {
        SignupActivity.start(this);
        finish();
    }
}
