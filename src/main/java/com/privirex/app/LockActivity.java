/*
 * Shows a full-screen pattern lock that must be solved before the app can be used, checked against
 * a pattern stored in preferences. A static flag keeps more than one lock screen from being
 * stacked: start sets it before launching, and each path that finishes the screen clears it.
 * Unlocking or resetting also clears the application's initialized flag. Back is swallowed, so
 * only a correct pattern or a confirmed reset closes the screen.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.privirex.app.customview.LockPatternView;
import com.privirex.app.protocol.thirdparty.MarketRegistry;

import java.util.List;

public class LockActivity extends Activity implements View.OnClickListener, LockPatternView.OnPatternListener {

    private static final String logTag = "LockActivity";

    /**
     * Read from preferences in onCreate; null means no lock is set, so the screen closes at once.
     */
    private List<LockPatternView.Cell> correctPattern;
    private LockPatternView patternView;

    /**
     * True from launch until the screen finishes; volatile so a launch from another thread sees
     * the current value.
     */
    public static volatile boolean locked = false;

    /**
     * A second call while a lock screen is pending or shown does nothing.
     */
    public static void start(Context context) {
        if (!locked) {
            locked = true;
            Intent intent = new Intent(context, LockActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        correctPattern = AppPreferences.getInstance().getLockScreenPattern();
        // With no stored pattern the flag is cleared as well, otherwise start would refuse every
        // later launch.
        if (correctPattern == null) {
            finish();
            locked = false;
        } else {
            setContentView(R.layout.activity_lock);
            patternView = (LockPatternView) findViewById(R.id.lock_pattern);
            patternView.setOnPatternListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirming the reset drops cached market data and marks the lock as not set up, then
        // unlocks without a pattern; cancel leaves the screen as it is.
        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(R.string.msg_forget_lock_screen_password_prompt)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarketRegistry.clearAllCaches();
                        AppPreferences.getInstance().setLockScreenSetup(false);
                        finish();
                        locked = false;
                        PrivirexApplication.initialized = false;
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so it cannot dismiss the lock.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPatternStart() {
        Log.d(logTag, "onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        Log.d(logTag, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Log.d(logTag, "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Log.d(logTag, "onPatternDetected");
        // List equality, element by element, so the same cells must be drawn in the same order.
        if (pattern.equals(correctPattern)) {
            // Records the unlock time before the screen closes.
            AppPreferences.getInstance().updateLockScreenLastTime();
            finish();
            locked = false;
            PrivirexApplication.initialized = false;
        } else {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            Toast.makeText(LockActivity.this, R.string.lockpattern_error, Toast.LENGTH_SHORT).show();
            // After 100 ms the wrong pattern is wiped and input is enabled again, so the user can
            // retry.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    patternView.clearPattern();
                    patternView.enableInput();
                }
            }, 100);
        }
    }

}
