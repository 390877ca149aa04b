package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privirex.app.fragment.SignupEmailFragment;
import com.privirex.app.fragment.SignupPhoneFragment;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.SignInUpListener;
import com.privirex.app.util.SignInUpWay;

/**
 * Hosts the phone and email sign-up forms in R.id.container and swaps them when a fragment
 * reports the chosen way, as LoginActivity does for the login forms.
 */
public class SignupActivity extends BaseActivity implements SignInUpListener {

    SignupEmailFragment emailFragment;
    SignupPhoneFragment phoneFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, SignupActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onSignInUpWaySelected(SignInUpWay way) {
        // replace, not add, so only one sign-up form sits in the container at a time.
        if (way.equals(SignInUpWay.PHONE)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, phoneFragment).commit();
        } else if (way.equals(SignInUpWay.EMAIL)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, emailFragment).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Both fragments are wired to this listener on every creation, reusing the restored one
        // from the container if any. The phone form is shown first.
        if (savedInstanceState != null) {
            Object restored = getSupportFragmentManager().findFragmentById(R.id.container);
            if (restored instanceof SignupEmailFragment) {
                emailFragment = (SignupEmailFragment) restored;
            } else if (restored instanceof SignupPhoneFragment) {
                phoneFragment = (SignupPhoneFragment) restored;
            }
        }
        if (emailFragment == null) {
            emailFragment = new SignupEmailFragment();
        }
        emailFragment.setSignInUpListener(this);
        if (phoneFragment == null) {
            phoneFragment = new SignupPhoneFragment();
        }
        phoneFragment.setSignInUpListener(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, phoneFragment).commit();
        }

        AppUtils.setupToolbar(this, R.string.signup, true);
    }
}
