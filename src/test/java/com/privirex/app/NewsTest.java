package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privirex.app.dialog.QRCodeDialog;
import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.dialog.ShareDialog;
import com.privirex.app.dialog.TipDialog;
import com.privirex.app.util.SignUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountArea;
import standin.ApiServer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private ApiServer server;
    private Intent tipIntent;

    @Before
    public void pointAtStandIn() {
        server = StandIn.server();
        // A spinner under Robolectric reports every setSelection at once, which a device does only
        // for a change of selection; TipDialog's own setSelection in onItemSelected then recurses.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---- helpers: what a screen shows, and a user's taps on it

    /**
     * The texts of every TextView under the view, after a layout at phone size.
     */
    static List<String> texts(View view) {
        if (view.getParent() == null || view.getRootView() == view) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, view.getMeasuredHeight());
        }
        List<String> list = new ArrayList<>();
        collect(view, list);
        return list;
    }

    private static void collect(View view, List<String> list) {
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), list);
            }
        }
    }

    static void waitForText(final Activity activity, final String text) throws Exception {
        StandIn.waitUntil("shows " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /**
     * Clicks the list row that shows the text.
     */
    static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> shown = new ArrayList<>();
            collect(row, shown);
            if (shown.contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MainActivity moreTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static NewsDetailActivity article(Activity from, String newsId) throws Exception {
        NewsDetailActivity.start(from, newsId, false);
        NewsDetailActivity detail = next(from, NewsDetailActivity.class);
        StandIn.waitUntil("the article loads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.comment_count)).getText().length() > 0;
            }
        });
        return detail;
    }

    /**
     * The texts that the view draws itself (a corner mark is drawn, not a child view).
     */
    static List<String> drawnTexts(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            list.add(shadow.getDrawnTextEvent(i).text);
        }
        return list;
    }

    // ---- J16

    @Test
    public void newsTabListsBriefsAndAnArticleItsComments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForText(main, "Sample news: network difficulty adjusts");

        clickRow((ListView) main.findViewById(R.id.news_list), "Sample news: network difficulty adjusts");
        NewsDetailActivity detail = next(main, NewsDetailActivity.class);
        waitForText(detail, "Sample comment: interesting.");
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Sample reply: thank you."));
    }

    @Test
    public void aPostedCommentIsShownAndAVoteRaisesItsCount() throws Exception {
        NewsDetailActivity detail = article(StandIn.signIn(), "102");
        detail.findViewById(R.id.input_comment).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.text)).setText("A sample comment of mine");
        input.findViewById(R.id.positive).performClick();
        waitForText(detail, "A sample comment of mine");

        final View longButton = detail.findViewById(R.id.btnLongCount);
        assertTrue(drawnTexts(longButton).contains("5"));
        longButton.performClick();
        StandIn.waitUntil("the long count goes up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawnTexts(longButton).contains("6");
            }
        });
    }

    // ---- J17

    @Test
    public void aTipWithTheSecurityPasswordLowersTheBalanceAndListsTheTipper() throws Exception {
        AccountArea.Account alice = server.accounts.find(StandIn.EMAIL);
        server.accounts.setSecurityPassword(alice, SignUtil.signWithDefaultKey("123456"));
        try {
            NewsDetailActivity detail = article(StandIn.signIn(), "101");
            BigDecimal before = alice.balances.get("BTC");

            TipDialog wrong = tip(detail, "654321");
            StandIn.waitUntil("the wrong password is refused", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "Wrong security password".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertEquals(before, alice.balances.get("BTC"));

            final TipDialog right = tip(detail, "123456");
            StandIn.waitUntil("the tip is paid", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return right.isFinishing();
                }
            });
            assertEquals(before.subtract(new BigDecimal("0.005")), alice.balances.get("BTC"));
            shadowOf(detail).receiveResult(tipIntent, Activity.RESULT_OK, null);

            detail.findViewById(R.id.tip_detail).performClick();
            DonorListActivity donors = next(detail, DonorListActivity.class);
            waitForText(donors, "Alice");
            assertTrue(texts(donors.getWindow().getDecorView()).contains("0.005 BTC"));
        } finally {
            server.accounts.setSecurityPassword(alice, null);
            alice.spEnabled = false;
        }
    }

    /**
     * Opens the tip dialog from the article, tips 5m BTC and confirms with the password.
     */
    private TipDialog tip(NewsDetailActivity detail, String password) throws Exception {
        detail.findViewById(R.id.tip).performClick();
        tipIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        TipDialog dialog = Robolectric.buildActivity(TipDialog.class, tipIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.amount)).setText("5");
        dialog.findViewById(R.id.tip).performClick();

        Intent ask = shadowOf(dialog).getNextStartedActivityForResult().intent;
        SecurityPasswordDialog keypad = Robolectric.buildActivity(SecurityPasswordDialog.class, ask).setup().get();
        for (char digit : password.toCharArray()) {
            keypad.findViewById(keypad.getResources().getIdentifier("num" + digit, "id", keypad.getPackageName())).performClick();
            // ButterKnife takes the next click only once the main looper has run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(dialog).receiveResult(ask, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
        return dialog;
    }
}
