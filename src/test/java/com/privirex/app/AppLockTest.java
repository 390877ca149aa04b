/*
 * Drives the lock pattern screens with synthetic touches: a pattern set after binding a market's
 * keys, the pattern asked for before that market's trade screen, the forgot path that turns the
 * lock off and unbinds markets, and the setup rules for short, unconfirmed and jumped patterns.
 * draw turns dot indices into one touch gesture on a LockPatternView, and TradeAccountTest helpers
 * take the next started activity and open a price detail. The pattern, the lock flag and the
 * bindings are read from AppPreferences, and unbind clears the MarketRegistry caches after each
 * test.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privirex.app.customview.LockPatternView;
import com.privirex.app.fragment.PriceDetailFragment;
import com.privirex.app.protocol.thirdparty.InputKeyBindActivity;
import com.privirex.app.protocol.thirdparty.MarketRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The lock pattern asked for before the trade screen of a bound market.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @After
    public void unbind() {
        MarketRegistry.clearAllCaches();
    }

    /**
     * Draws through the dots given as row * 3 + column, in order, with one finger.
     */
    static void draw(LockPatternView view, int... dots) {
        // Each cell is a third of the shorter side, measured from the view's top left corner; on a
        // 300 by 450 view every cell is 100 px.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dots are placed at cell centres: dot 7 is column 1 and row 2, so with 100 px cells
            // it lands at x 150, y 250.
            float x = cell * (dots[i] % 3 + 0.5f);
            float y = cell * (dots[i] / 3 + 0.5f);
            // The first dot opens the gesture with DOWN and each later dot is a MOVE, all with one
            // timestamp; UP follows at the last dot, so a single dot gives DOWN then UP.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void patternSetAfterBindingIsAskedForBeforeTheTradeScreen() throws Exception {
        StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Binding an account leads to setting up the lock.
        final InputKeyBindActivity keys = Robolectric.buildActivity(InputKeyBindActivity.class,
                new Intent().putExtra("market_id", "7")).setup().get();
        ((EditText) keys.findViewById(R.id.access_key)).setText("bter-sample-access");
        ((EditText) keys.findViewById(R.id.secret_key)).setText("bter-sample-secret");
        // The wait polls until the key screen finishes after its bind request, and only then is
        // the setup screen looked for.
        keys.findViewById(R.id.bind).performClick();
        StandIn.waitUntil("the keys are accepted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return keys.isFinishing();
            }
        });
        // next() takes the LockSetupActivity that the finished key screen started.
        LockSetupActivity setup = TradeAccountTest.next(keys, LockSetupActivity.class);
        LockPatternView setupPattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
        draw(setupPattern, 0, 3, 6, 7);
        // The first drawing only moves setup on to the confirmation hint; drawing the same four
        // dots again finishes it.
        assertEquals(setup.getString(R.string.lockpattern_confirm), ((TextView) setup.findViewById(R.id.hint)).getText().toString());
        draw(setupPattern, 0, 3, 6, 7);
        assertTrue(setup.isFinishing());

        // The trade screen asks for the pattern first; a wrong one is refused.
        PriceDetailActivity trade = TradeAccountTest.openDetail(main, "7");
        // Opening market 7's detail starts LockActivity first, which must be passed before
        // trading.
        LockActivity lock = TradeAccountTest.next(trade, LockActivity.class);
        LockPatternView lockPattern = (LockPatternView) lock.findViewById(R.id.lock_pattern);
        // The top row plus the right middle dot differs from the saved left column and bottom
        // middle dot, so the lock stays open and shows the error toast.
        draw(lockPattern, 0, 1, 2, 5);
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.lockpattern_error), ShadowToast.getTextOfLatestToast());
        // Advancing the clock lets the delayed work posted after the error run before the next
        // attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        draw(lockPattern, 0, 3, 6, 7);
        assertTrue(lock.isFinishing());
        // LockActivity.locked is a static flag, read here to show the right pattern cleared it.
        assertFalse(LockActivity.locked);
    }

    @Test
    public void forgottenPatternTurnsTheLockOffAndUnbindsTheMarkets() {
        StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppPreferences preferences = AppPreferences.getInstance();
        // A binding for market 7 and a four-cell pattern are written straight into the
        // preferences, so the lock starts as set up without any drawing.
        preferences.saveTradeMarketBinding("7", "", new HashMap<String, String>());
        preferences.putObject(AppPreferences.KEY_LOCK_SCREEN_PATTERN, Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(2, 1)), List.class);
        preferences.setLockScreenSetup(true);

        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // The forgot link asks for confirmation, which ok() accepts.
        lock.findViewById(R.id.forgot).performClick();
        TradeAccountTest.ok(ShadowDialog.getLatestDialog());
        assertTrue(lock.isFinishing());
        assertFalse(preferences.isLockScreenSetup());
        assertFalse(preferences.hasAnyTradeMarketBinding());
        // Unbound, the market opens on its plain detail again, with the bind button.
        PriceDetailActivity detail = TradeAccountTest.openDetail(main, "7");
        // With no binding left, the detail hosts the plain PriceDetailFragment rather than a trade
        // screen.
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PriceDetailFragment);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bind).getVisibility());
    }

    @Test
    public void setupTakesJumpedDotsAndRefusesShortOrUnconfirmedPatterns() {
        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
        LockPatternView view = (LockPatternView) setup.findViewById(R.id.lock_pattern);
        TextView hint = (TextView) setup.findViewById(R.id.hint);
        // Three dots are too few, so setup refuses them with a toast.
        draw(view, 0, 1, 4);
        assertEquals(setup.getString(R.string.lockpattern_too_short), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The top row and right column, drawn corner to corner: the dots jumped over join.
        draw(view, 0, 2, 8);
        // Drawn from 0 through 2 to 8, the pattern passes over dots 1 and 5, making five dots,
        // enough to reach confirmation.
        assertEquals(setup.getString(R.string.lockpattern_confirm), hint.getText().toString());
        draw(view, 0, 2);
        // A confirmation with other dots is refused, and setup goes back to asking for a new first
        // pattern.
        assertEquals(setup.getString(R.string.lockpattern_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(setup.getString(R.string.lockpattern_draw_new), hint.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // This pair draws the new pattern and then confirms it.
        draw(view, 0, 2, 8);
        draw(view, 0, 2, 8);
        assertTrue(setup.isFinishing());
        // The saved pattern holds the jumped cells too, as Cell.of(row, column) in drawing order.
        assertEquals(Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2),
                LockPatternView.Cell.of(1, 2), LockPatternView.Cell.of(2, 2)), AppPreferences.getInstance().getLockScreenPattern());
        assertTrue(AppPreferences.getInstance().isLockScreenSetup());
    }
}
