/*
 * Hosts the sign-in screen and switches one container between a phone form and an email form. Each
 * form reports the chosen way back through SignInUpListener, and this activity swaps the visible
 * fragment in response. After recreation the restored fragment takes the place of the freshly made
 * one, so the instance already on screen stays wired.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privirex.app.fragment.LoginEmailFragment;
import com.privirex.app.fragment.LoginPhoneFragment;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.SignInUpListener;
import com.privirex.app.util.SignInUpWay;

public class LoginActivity extends BaseActivity implements SignInUpListener {

    /**
     * Kept in fields so that switching back and forth reuses the same two instances instead of
     * creating new ones.
     */
    LoginEmailFragment emailFragment;
    LoginPhoneFragment phoneFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onSignInUpWaySelected(SignInUpWay way) {
        // Any other way leaves the container unchanged.
        if (way.equals(SignInUpWay.PHONE)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, phoneFragment).commit();
        } else if (way.equals(SignInUpWay.EMAIL)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, emailFragment).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Both fragments are wired to this listener on every creation, reusing the restored form
        // when there is one. The phone form is shown first.
        emailFragment = new LoginEmailFragment();
        phoneFragment = new LoginPhoneFragment();
        if (savedInstanceState != null) {
            Object current = getSupportFragmentManager().findFragmentById(R.id.container);
            if (current instanceof LoginEmailFragment) {
                emailFragment = (LoginEmailFragment) current;
            } else if (current instanceof LoginPhoneFragment) {
                phoneFragment = (LoginPhoneFragment) current;
            }
        }
        emailFragment.setListener(this);
        phoneFragment.setListener(this);
        if (savedInstanceState == null) {
            // Only on first creation; after a restore the fragment manager already holds the shown
            // form.
            getSupportFragmentManager().beginTransaction().add(R.id.container, phoneFragment).commit();
        }

        AppUtils.setupToolbar(this, R.string.login, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen view on every resume, including returns from other screens.
        AnalyticsTracker.sendScreenView(AnalyticsTracker.login);
    }

}
