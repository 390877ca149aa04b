package com.privirex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.privirex.app.customview.LockPatternView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the lock-screen pattern that LockActivity asks for: the pattern is drawn once, then again
 * to confirm, and is then stored with the lock-screen setup flag (util/Misc.checkLockScreenSetup
 * starts this screen while the flag is off).
 */
public class LockSetupActivity extends Activity implements LockPatternView.OnPatternListener {

    /**
     * Patterns with fewer dots are refused.
     */
    private static final int MIN_CELLS = 4;

    private LockPatternView patternView;
    private TextView hintText;

    /**
     * The first drawing, kept until the confirmation; null while the first one is awaited.
     */
    private List<LockPatternView.Cell> firstPattern;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LockSetupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);
        hintText = (TextView) findViewById(R.id.hint);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        hintText.setText(R.string.lockpattern_draw_new);
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (firstPattern == null) {
            if (pattern.size() < MIN_CELLS) {
                showWrong(R.string.lockpattern_too_short);
                return;
            }
            // The view may reuse its list, so a copy is kept.
            firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
            hintText.setText(R.string.lockpattern_confirm);
            patternView.clearPattern();
            patternView.enableInput();
        } else if (pattern.equals(firstPattern)) {
            // Stored the same way LockActivity reads it back (AppPreferences.getLockScreenPattern).
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.putObject(AppPreferences.KEY_LOCK_SCREEN_PATTERN, firstPattern,
                    new TypeToken<ArrayList<LockPatternView.Cell>>() {
                    }.getType());
            preferences.setLockScreenSetup(true);
            preferences.updateLockScreenLastTime();
            finish();
        } else {
            // A mismatch starts over from the first drawing.
            firstPattern = null;
            hintText.setText(R.string.lockpattern_draw_new);
            showWrong(R.string.lockpattern_not_match);
        }
    }

    private void showWrong(int messageId) {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        // As in LockActivity: the wrong pattern is cleared after 100 ms and input accepted again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                patternView.clearPattern();
                patternView.enableInput();
            }
        }, 100);
    }
}
