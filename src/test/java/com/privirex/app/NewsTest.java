/*
 * Exercises news, comments, votes, tips, the inbox, share-to-earn, invites and text links against
 * the ApiServer from StandIn. Shared helpers read a screen by collecting every TextView's text
 * after a phone-sized layout. Other helpers poll for a text, click a list row by its text, and
 * build the activity an intent started, so each test taps through the app as a user would. Tips
 * pass through TipDialog, SecurityPasswordDialog and VerifyCodeActivity, whose results the test
 * hands back with receiveResult. For invites, the Contacts provider answers the picker.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.privirex.app.dialog.QRCodeDialog;
import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.dialog.ShareDialog;
import com.privirex.app.dialog.TipDialog;
import com.privirex.app.protocol.common.Payment;
import com.privirex.app.protocol.common.PaymentAddressType;
import com.privirex.app.util.ExtendedClickableSpan;
import com.privirex.app.util.LinkSpan;
import com.privirex.app.util.NewsSource;
import com.privirex.app.util.SignUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import standin.AccountArea;
import standin.ApiServer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private ApiServer server;
    /**
     * The intent that opened the latest TipDialog, kept by tip so a test can hand the detail
     * screen its result later.
     */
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
        // Clearing the property afterwards keeps it from reaching tests in other classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---- helpers: what a screen shows, and a user's taps on it

    /**
     * The texts of every TextView under the view, after a layout at phone size.
     */
    static List<String> texts(View view) {
        // Only a detached or root view is measured here; a view already inside a hierarchy keeps
        // the layout its parents gave it.
        if (view.getParent() == null || view.getRootView() == view) {
            // The width is exactly 1080 and the height at most 4000; layout then uses whatever
            // height the view measured.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, view.getMeasuredHeight());
        }
        List<String> list = new ArrayList<>();
        collect(view, list);
        return list;
    }

    private static void collect(View view, List<String> list) {
        // Any TextView, including subclasses such as EditText and Button, adds its text; only
        // ViewGroups are descended into, so other views add nothing.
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
                // The decor view is a root, so each poll lays it out again and rows that arrive
                // later are counted.
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /**
     * Clicks the list row that shows the text.
     */
    static void clickRow(ListView list, String text) {
        // Only rows that currently exist as children are searched, so a row outside the laid-out
        // area is not found and the method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> shown = new ArrayList<>();
            collect(row, shown);
            if (shown.contains(text)) {
                // Children are indexed from the first visible position: with the list scrolled to
                // position 3, child 2 is adapter position 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The activity last started (for a result or not) since the last call, or null. Robolectric
     * hands the newest first.
     */
    static Intent lastStartedForResult(Activity activity) {
        // Draining the older entries is what lets the next call start empty: if three activities
        // were started, the third is returned and the other two are discarded.
        ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the older ones
        }
        return last == null ? null : last.intent;
    }

    static MainActivity moreTab() throws Exception {
        MainActivity main = StandIn.startMain().get();
        main.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static NewsDetailActivity article(Activity from, String newsId) throws Exception {
        NewsDetailActivity.start(from, newsId, false);
        NewsDetailActivity detail = next(from, NewsDetailActivity.class);
        // A non-empty comment count is taken as the sign that the article has loaded.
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
        // The 400 by 200 bitmap gives the canvas a surface; the shadow canvas records each text
        // draw in order, and those records are read back.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            list.add(shadow.getDrawnTextEvent(i).text);
        }
        return list;
    }

    // ---- news, comments and votes

    @Test
    public void newsTabListsTheBriefsOfTheLanguageTheBriefsPageItsPostsAndAnArticleItsComments() throws Exception {
        // Choosing the Chinese news source before the start decides which briefs are listed; the
        // network difficulty brief must then be absent.
        AppPreferences.getInstance().setNewsSource(NewsSource.CHINESE);
        MainActivity main = StandIn.startMain().get();
        main.findViewById(R.id.news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForText(main, "Sample news: a mining pool grows");
        assertFalse(texts(main.getWindow().getDecorView()).contains("Sample news: network difficulty adjusts"));
        // The header sums the bull and bear votes of the page: 4 + 1 long, 2 + 1 short.
        assertEquals("5", ((TextView) main.findViewById(R.id.long_count)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.short_count)).getText().toString());
        // The ad flipper's current view carries its link as its tag.
        assertEquals("http://127.0.0.1/ad/sample", ((ViewFlipper) main.findViewById(R.id.flipper)).getCurrentView().getTag());
        // The detail screen built from this click is only checked after the posts tab has loaded.
        clickRow((ListView) main.findViewById(R.id.news_list), "Sample news: a mining pool grows");
        NewsDetailActivity detail = next(main, NewsDetailActivity.class);

        ((ViewGroup) main.findViewById(R.id.buttons)).getChildAt(1).performClick();
        // The second child of the buttons group switches to the posts, and the sample post with a
        // link must appear.
        waitForText(main, "Sample post with a link http://127.0.0.1/post/302");

        waitForText(detail, "Sample comment: good to know.");
        WebView content = (WebView) detail.findViewById(R.id.webView);
        // A link inside the article is handled by the app: shouldOverrideUrlLoading returns true
        // and the same URL is passed to a newly started activity.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://127.0.0.1/background/104"));
        assertEquals("http://127.0.0.1/background/104", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aPostedCommentIsShownAndAVoteRaisesItsCount() throws Exception {
        NewsDetailActivity detail = article(StandIn.signIn(), "102");
        detail.findViewById(R.id.input_comment).performClick();
        // The comment input is a dialog, found as the latest dialog Robolectric recorded.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.text)).setText("A sample comment of mine");
        input.findViewById(R.id.positive).performClick();
        waitForText(detail, "A sample comment of mine");

        // An article without an author offers no tip.
        assertEquals(View.GONE, detail.findViewById(R.id.tip_group).getVisibility());
        final ToggleButton longButton = (ToggleButton) detail.findViewById(R.id.btnLongCount);
        final ToggleButton shortButton = (ToggleButton) detail.findViewById(R.id.btnShortCount);
        // The toggle draws its count itself rather than through a child view, so the count is read
        // from drawnTexts: 5 before the vote, 6 after.
        assertTrue(drawnTexts(longButton).contains("5"));
        longButton.performClick();
        StandIn.waitUntil("the long count goes up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawnTexts(longButton).contains("6");
            }
        });
        // A vote switched to short leaves one vote checked, each under its word.
        shortButton.performClick();
        StandIn.waitUntil("the short count goes up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Switching to short takes back the long vote, so the long count goes from 6 back
                // to 5 while short becomes checked.
                return drawnTexts(longButton).contains("5") && shortButton.isChecked();
            }
        });
        assertFalse(longButton.isChecked());
        assertEquals(detail.getString(R.string.label_long), longButton.getText().toString());
        assertEquals(detail.getString(R.string.label_short), shortButton.getText().toString());
    }

    // ---- tips

    @Test
    public void aTipWithTheSecurityPasswordAndAnSmsCodeLowersTheBalanceAndListsTheTipper() throws Exception {
        final AccountArea.Account alice = server.accounts.find(StandIn.EMAIL);
        // The account's security password is set to what SignUtil.signWithDefaultKey returns for
        // 123456, so only that PIN should pass.
        server.accounts.setSecurityPassword(alice, SignUtil.signWithDefaultKey("123456"));
        try {
            NewsDetailActivity detail = article(StandIn.signIn(), "101");
            // The BTC balance before any tip, compared after each attempt.
            BigDecimal before = alice.balances.get("BTC");

            // A tip of 5 thousandths with the wrong password 654321 must be refused and leave the
            // balance unchanged.
            tip(detail, "5", "654321");
            StandIn.waitUntil("the wrong password is refused", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "Wrong security password".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertEquals(before, alice.balances.get("BTC"));

            // From the seed's 0.01 BTC up the stand-in wants a code sent by SMS to the user's phone.
            alice.areaCode = "86";
            alice.phone = "13800000009";
            // 20 thousandths is 0.02 BTC, the amount later subtracted from the balance.
            final TipDialog dialog = tip(detail, "20", "123456");
            final Intent[] ask = new Intent[1];
            StandIn.waitUntil("a code is sent and asked for", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Later polls may find no new start, so an intent found once is kept in ask[0]
                    // instead of being overwritten with null.
                    Intent started = lastStartedForResult(dialog);
                    ask[0] = started == null ? ask[0] : started;
                    return ask[0] != null && server.wallet.issuedSmsCode(alice) != null;
                }
            });
            // The verify screen is built from the intent the dialog started, and the code the
            // server issued for the account is typed into it.
            VerifyCodeActivity code = Robolectric.buildActivity(VerifyCodeActivity.class, ask[0]).setup().get();
            ((EditText) code.findViewById(R.id.code)).setText(server.wallet.issuedSmsCode(alice));
            code.findViewById(R.id.verify).performClick();
            // Activities built separately are not linked, so the verify screen's result code and
            // intent are passed to the dialog with receiveResult.
            shadowOf(dialog).receiveResult(ask[0], shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
            StandIn.waitUntil("the tip is paid", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return dialog.isFinishing();
                }
            });
            // A finished dialog means the tip went through, so the balance must be the old one
            // less 0.02 BTC.
            assertEquals(before.subtract(new BigDecimal("0.02")), alice.balances.get("BTC"));
            // The detail screen gets RESULT_OK for the tip intent, as the closed dialog would have
            // returned it.
            shadowOf(detail).receiveResult(tipIntent, Activity.RESULT_OK, null);

            detail.findViewById(R.id.tip_detail).performClick();
            DonorListActivity donors = next(detail, DonorListActivity.class);
            // The donor list must name the tipper and show the amount 0.02 BTC.
            waitForText(donors, "Alice");
            assertTrue(texts(donors.getWindow().getDecorView()).contains("0.02 BTC"));
        } finally {
            // Resetting in finally keeps these account changes from leaking into later tests, even
            // when an assertion fails.
            server.accounts.setSecurityPassword(alice, null);
            alice.spEnabled = false;
            alice.areaCode = "";
            alice.phone = "";
        }
    }

    /**
     * Opens the tip dialog from the article, tips the amount in thousandths of a BTC and confirms
     * with the password.
     */
    private TipDialog tip(NewsDetailActivity detail, String milli, String password) throws Exception {
        detail.findViewById(R.id.tip).performClick();
        // The intent that opened the dialog is kept in tipIntent for a later receiveResult on the
        // detail screen.
        tipIntent = lastStartedForResult(detail);
        TipDialog dialog = Robolectric.buildActivity(TipDialog.class, tipIntent).setup().get();
        // Running the looper lets the dialog finish its start-up before the amount is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.amount)).setText(milli);
        dialog.findViewById(R.id.tip).performClick();

        // Tapping tip starts SecurityPasswordDialog for a result, and its intent is taken here.
        Intent ask = lastStartedForResult(dialog);
        SecurityPasswordDialog keypad = Robolectric.buildActivity(SecurityPasswordDialog.class, ask).setup().get();
        for (char digit : password.toCharArray()) {
            // Each digit key is found by its resource name, num followed by the digit, so 123456
            // taps num1 through num6.
            keypad.findViewById(keypad.getResources().getIdentifier("num" + digit, "id", keypad.getPackageName())).performClick();
            // ButterKnife takes the next click only once the main looper has run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The keypad's result is handed back to the tip dialog by hand, as with the verify screen.
        shadowOf(dialog).receiveResult(ask, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
        return dialog;
    }

    // ---- inbox

    @Test
    public void theInboxListsAReplyThatOpensItsArticle() throws Exception {
        StandIn.signIn();
        MainActivity main = moreTab();
        main.findViewById(R.id.message).performClick();
        MessageActivity inbox = next(main, MessageActivity.class);
        waitForText(inbox, "Sample reply: thank you.");
        // Another text in the inbox row joins a name with the article title.
        assertTrue(texts(inbox.getWindow().getDecorView()).contains("Bob: Sample news: network difficulty adjusts"));

        clickRow((ListView) inbox.findViewById(R.id.list), "Sample reply: thank you.");
        Intent intent = shadowOf(inbox).getNextStartedActivity();
        // The row's intent names comment 5002, and the article it opens must show that reply.
        assertEquals("5002", intent.getStringExtra("comment_id"));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        waitForText(detail, "Sample reply: thank you.");
    }

    // ---- share to earn

    @Test
    public void theShareToEarnListOpensARanking() throws Exception {
        StandIn.signIn();
        MainActivity main = moreTab();
        main.findViewById(R.id.share_earn).performClick();
        ShareListActivity list = next(main, ShareListActivity.class);
        waitForText(list, "Sample campaign: share the market news");

        ListView rows = (ListView) list.findViewById(R.id.list);
        // The ongoing campaign's row offers its rules and its ranking too.
        assertEquals(list.getString(R.string.label_rules), WalletTest.text(rows.getChildAt(0), R.id.rule));
        assertTrue(rows.getChildAt(0).findViewById(R.id.rank).isShown());
        rows.getChildAt(0).findViewById(R.id.rule).performClick();
        Intent rule = shadowOf(list).getNextStartedActivity();
        assertEquals("http://127.0.0.1/share/rules/11", rule.getStringExtra("url"));
        rows.getChildAt(0).findViewById(R.id.rank).performClick();
        ShareRankActivity rank = next(list, ShareRankActivity.class);
        waitForText(rank, "Sample Reader(2003)");
        List<String> shown = texts(rank.getWindow().getDecorView());
        assertTrue(shown.contains("Me"));
        assertTrue(shown.contains("25%"));

        // Tapping the title starts the brief with id 102, passed as a serializable extra.
        rank.findViewById(R.id.title).performClick();
        assertEquals("102", ((com.privirex.app.protocol.news.NewsItem) shadowOf(rank).getNextStartedActivity()
                .getSerializableExtra("brief")).id);
        rank.findViewById(R.id.share_show).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    // ---- invites

    /**
     * The contacts app's data as the picker hands a row of it back: row 1 has an e-mail address,
     * row 2 an empty one.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the projection, one row with a single email address column is returned:
            // last path segment 1 gives the address, and any other segment gives an empty string.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS});
            cursor.addRow(new Object[]{"1".equals(uri.getLastPathSegment()) ? "friend@example.org" : ""});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Taps "e-mail" and picks the contact row from the contacts picker that opens.
     */
    private static void inviteByEmail(final InviteActivity invite, String row) throws Exception {
        // The email button is expected to start ACTION_PICK for a result; polling ends once that
        // intent appears.
        invite.findViewById(R.id.email).performClick();
        final Intent[] pick = new Intent[1];
        StandIn.waitUntil("the contacts picker opens", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pick[0] = lastStartedForResult(invite);
                // Intents with other actions are ignored, so only the picker's intent ends the
                // wait.
                return pick[0] != null && Intent.ACTION_PICK.equals(pick[0].getAction());
            }
        });
        // The picker's answer is a data URI whose last segment is the row, which the Contacts
        // provider turns into an address.
        shadowOf(invite).receiveResult(pick[0], Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, row)));
    }

    @Test
    public void anInviteToAPickedAddressReachesTheStandInAndAnEmptyOneIsRefused() throws Exception {
        // Registering Contacts under the contacts authority makes the app's query of the picked
        // URI reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        StandIn.signIn();
        MainActivity main = moreTab();
        main.findViewById(R.id.invite).performClick();
        final InviteActivity invite = next(main, InviteActivity.class);
        final String link = server.getBaseUrl() + "operation/invite/join/1001";
        StandIn.waitUntil("the invite link is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return link.equals(((EditText) invite.findViewById(R.id.link)).getText().toString());
            }
        });

        // Counting invites first lets the test find the one it adds at index sent.
        final int sent = server.news.invites().size();
        inviteByEmail(invite, "2");
        assertEquals(invite.getString(R.string.msg_fail_and_retry_later), ShadowToast.getTextOfLatestToast());
        inviteByEmail(invite, "1");
        StandIn.waitUntil("the invite is reported sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return invite.getString(R.string.msg_send_invite_email_to_friend).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(sent + 1, server.news.invites().size());
        assertEquals("friend@example.org", server.news.invites().get(sent).get("address"));

        invite.findViewById(R.id.face_to_face).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
        shadowOf(Looper.getMainLooper()).idle();
        // Copy puts the invite link on the clipboard as the first item of the primary clip.
        invite.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        invite.findViewById(R.id.more).performClick();
        // The email_en share entry must end in a toast that begins with Sharing failed;
        // String.valueOf turns a missing toast into the text null, so the check does not throw.
        ShadowDialog.getLatestDialog().findViewById(R.id.email_en).performClick();
        StandIn.waitUntil("the share is reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sharing failed");
            }
        });
    }

    // ---- rules

    @Test
    public void linkSpansOnATextOpenTheirAddressesInTheAppsWebView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        SpannableString links = new SpannableString("rules and history");
        links.setSpan(new LinkSpan(activity, "http://127.0.0.1/rules"), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        links.setSpan(new ExtendedClickableSpan(activity, "http://127.0.0.1/history"), 10, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(links);

        // Offset 2 lies inside rules (0 to 5) and offset 12 inside history (10 to 17), so each tap
        // finds exactly one span.
        int[] tapped = {2, 12};
        String[] opened = {"http://127.0.0.1/rules", "http://127.0.0.1/history"};
        for (int i = 0; i < tapped.length; i++) {
            ((Spanned) text.getText()).getSpans(tapped[i], tapped[i], ClickableSpan.class)[0].onClick(text);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(opened[i], intent.getStringExtra("url"));
        }
    }

    /**
     * Picks an entry of the spinner from its drop-down list, as a finger does.
     */
    private static void pick(Activity activity, Spinner spinner, int position) {
        // The click opens the spinner's drop-down popup, which is added as a new window once the
        // looper runs.
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> roots = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The newest window is taken as the popup, and first children are followed down until the
        // ListView is reached.
        View popup = roots.get(roots.size() - 1);
        while (!(popup instanceof ListView)) {
            popup = ((ViewGroup) popup).getChildAt(0);
        }
        ((ListView) popup).performItemClick(null, position, position);
        // Running the looper delivers the selection to the spinner's listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTipAmountIsInThousandthsOfABitcoinOrInThePreferredCurrencyAtThePriceIndex() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TipDialog.start(from, new Payment(PaymentAddressType.USER_ID, "1002"), "101");
        final TipDialog dialog = next(from, TipDialog.class);
        // A dialog shows while the price index loads; once it is no longer showing, the rate has
        // arrived.
        StandIn.waitUntil("the price index arrives", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        TextView info = (TextView) dialog.findViewById(R.id.info);
        EditText amount = (EditText) dialog.findViewById(R.id.amount);
        amount.setText("5");
        // In the first unit, 5 in the amount field means 5 thousandths, shown as 5m BTC.
        assertEquals("Tip 5m BTC", info.getText().toString());

        pick(dialog, (Spinner) dialog.findViewById(R.id.unit), 1);
        amount.setText("21.0025");
        // In the second unit, yuan, 21.0025 converts to 5m BTC at the server's price index, which
        // is 4.2005 yuan per thousandth.
        assertEquals("Tip 21.0025 yuan = 5m BTC", info.getText().toString());
    }
}
