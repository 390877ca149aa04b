/*
 * Drives the real wallet activities under Robolectric against the StandIn server's WalletArea and
 * AccountArea, then compares what the screens show with the server's own records. Before every
 * test, signIn gives Alice the security password and signs her in. The helpers chain: openWallet
 * waits for the bill list, and openWithdraw taps Withdraw in the list's header row. confirm then
 * fills the form, accepts the confirmation dialog and taps the password on the
 * SecurityPasswordDialog keypad, and awaitScreen waits for the next screen started for a result.
 * Row 0 of each list is the header that holds the balance, so bill rows start at 1.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.protocol.asset.VerifiedAddressResult;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.SignUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import standin.AccountArea;
import standin.Received;
import standin.WalletArea;

/**
 * The wallet (balance, bills, a bill's detail), deposit, withdraw, and the older wallet
 * screens, against the stand-in's WalletArea.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The server is given this password signed with the default key, and confirm types it digit by
     * digit; WalletRulesTest reuses it.
     */
    static final String SECURITY_PASSWORD = "135790";
    /**
     * Withdrawal target shared with WalletRulesTest, which also expects parseBitcoinUri to accept
     * it bare.
     */
    static final String ADDRESS = "1WithdrawTargetAddressSampQeQw3Ez";
    /**
     * Indexed by digit value, so KEYS['7' - '0'] is the button for 7.
     */
    private static final int[] KEYS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};

    private AccountArea.Account alice;

    @Before
    public void signIn() throws Exception {
        alice = StandIn.server().accounts.find(StandIn.EMAIL);
        // The server keeps the password in its signed form, as signWithDefaultKey produces it.
        StandIn.server().accounts.setSecurityPassword(alice, SignUtil.signWithDefaultKey(SECURITY_PASSWORD));
        StandIn.signIn();
    }

    @Test
    public void walletShowsBalanceAndBillsAndABillOpensItsDetail() throws Exception {
        // Twenty new bills fill the first page exactly, pushing the seeded bills onto a later
        // page.
        for (int i = 0; i < 20; i++) {
            StandIn.server().wallet.recordBill(alice, "BTC", new BigDecimal("0.001"), "5", null);
        }
        final WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        final ListView list = (ListView) wallet.findViewById(R.id.list);
        // A count above 1 means rows beyond the header have arrived.
        StandIn.waitUntil("the first page is shown", () -> list.getAdapter().getCount() > 1);
        assertEquals(AmountFormatter.formatUpToEightDecimals(alice.balances.get("BTC").doubleValue()), balanceOf(list));
        // The first page holds exactly the twenty bills just recorded; one is subtracted for the
        // header.
        assertEquals(20, list.getAdapter().getCount() - 1);
        assertEquals("+0.001", text(row(list, 1), R.id.amount));

        // Scrolling to the end loads the older bills.
        final List<WalletArea.Bill> bills = StandIn.server().wallet.bills(alice, "BTC");
        // Each poll jumps to the last row, which asks for the next page, until every bill on the
        // server is listed.
        StandIn.waitUntil("the older bills are shown", () -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            return list.getAdapter().getCount() - 1 == bills.size();
        });
        WalletArea.Bill oldest = bills.get(bills.size() - 1);
        // The oldest bill sits at index bills.size(), because row 0 is the header, and it shows
        // "+2".
        assertEquals("+2", text(row(list, bills.size()), R.id.amount));

        // Clicking the oldest bill starts the detail screen, which is then built from the captured
        // intent.
        shadowOf(list).performItemClick(bills.size());
        Intent detail = shadowOf(wallet).getNextStartedActivity();
        assertEquals(TransferDetailActivity.class.getName(), detail.getComponent().getClassName());
        final TransferDetailActivity screen = Robolectric.buildActivity(TransferDetailActivity.class, detail).setup().get();
        StandIn.waitUntil("the detail is shown", () -> !text(screen, R.id.amount).isEmpty());
        assertEquals("+2", text(screen, R.id.amount));
        assertEquals(oldest.counterpart, text(screen, R.id.counterparty));
        assertEquals("6", text(screen, R.id.confirmations));
    }

    @Test
    public void signingInFromTheWalletShowsTheBalanceOnReturn() throws Exception {
        // The test starts signed out, so the wallet shows its login layout.
        AppPreferences.getInstance().clearSignInInfo();
        ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.login_layout).getVisibility());
        StandIn.signIn();
        // Pausing and resuming is what makes the screen notice the new sign-in.
        controller.pause().resume();
        // The screen made signed out is made again with its header, which shows the balance.
        StandIn.waitUntil("the balance is shown", () -> {
            ListView list = (ListView) controller.get().findViewById(R.id.list);
            // The adapter can be missing or empty while the screen rebuilds, so both are checked
            // before the header is read.
            return list.getAdapter() != null && list.getAdapter().getCount() > 0 && !balanceOf(list).isEmpty();
        });
        assertEquals(AmountFormatter.formatUpToEightDecimals(alice.balances.get("BTC").doubleValue()),
                balanceOf((ListView) controller.get().findViewById(R.id.list)));
    }

    @Test
    public void depositShowsTheSignedAddressAndItsCode() throws Exception {
        // An account that the seed gives no address gets one made for it.
        AccountArea.Account newcomer = StandIn.newAccount("Nia", "nia@example.com", "nia-pass-1");
        StandIn.signIn("nia@example.com", "nia-pass-1");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        final ListView list = (ListView) wallet.findViewById(R.id.list);
        // Only the header row is needed here, because the Deposit button lives there.
        StandIn.waitUntil("the balance is shown", () -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, null).findViewById(R.id.deposit).performClick();
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        final DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class, intent).setup().get();
        StandIn.waitUntil("the address is shown", () -> !text(deposit, R.id.address).isEmpty());
        // The address the server made for the new account must be the one shown.
        String address = StandIn.server().wallet.depositAddress(newcomer);
        assertEquals(address, text(deposit, R.id.address));
        // A drawable on the QR view shows that a code was rendered.
        assertNotNull(((ImageView) deposit.findViewById(R.id.qr_code)).getDrawable());

        // The same signed answer passes the older check of VerifiedAddressResult too.
        List<Received> sent = StandIn.server().received("POST", "v1/asset/m_get_transfer_in_address");
        // Replays the app's last request body straight to the server to get the raw signed answer.
        String answer = post("v1/asset/m_get_transfer_in_address", sent.get(sent.size() - 1).body);
        assertEquals(address, new VerifiedAddressResult(answer).address);
        // Putting an extra digit in front of the sign value breaks the signature, and
        // VerifiedAddressResult then gives an empty address.
        assertEquals("", new VerifiedAddressResult(answer.replace("\"sign\":\"", "\"sign\":\"0")).address);
    }

    @Test
    public void withdrawalWithTheSecurityPasswordLowersTheBalanceAndIsBilled() throws Exception {
        BigDecimal before = alice.balances.get("BTC");
        final WithdrawActivity withdraw = openWithdraw(openWallet());
        confirm(withdraw, "0.25", ADDRESS);
        // The screen finishes itself once the server accepts.
        StandIn.waitUntil("the withdrawal is accepted", withdraw::isFinishing);
        assertEquals(withdraw.getString(R.string.msg_withdraw_accepted), ShadowToast.getTextOfLatestToast());
        assertEquals(before.subtract(new BigDecimal("0.25")), alice.balances.get("BTC"));

        ListView list = (ListView) openWallet().findViewById(R.id.list);
        // The reopened wallet shows the lowered balance, formatted from a double just as the
        // header does.
        assertEquals(AmountFormatter.formatUpToEightDecimals(before.doubleValue() - 0.25), balanceOf(list));
        assertEquals("-0.25", text(row(list, 1), R.id.amount));
        // The withdrawal is now the newest bill, first on the server and row 1 on screen, with the
        // target address as its counterpart.
        assertEquals(ADDRESS, StandIn.server().wallet.bills(alice, "BTC").get(0).counterpart);
    }

    @Test
    public void withdrawalOverTheBalanceOrWithoutAmountIsRefused() throws Exception {
        final WithdrawActivity withdraw = openWithdraw(openWallet());
        ((EditText) withdraw.findViewById(R.id.info)).setText(ADDRESS);
        // The latest dialog is kept so the test can show that no new one opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        withdraw.findViewById(R.id.withdraw).performClick();
        assertEquals(withdraw.getString(R.string.msg_fund_can_not_null), ShadowToast.getTextOfLatestToast());
        // No confirmation dialog opened for the empty amount.
        assertSame(shown, ShadowDialog.getLatestDialog());

        BigDecimal balance = alice.balances.get("BTC");
        // An amount 0.1 above the balance passes the screen's checks and is then refused by the
        // server.
        confirm(withdraw, balance.add(new BigDecimal("0.1")).toPlainString(), ADDRESS);
        StandIn.waitUntil("the refusal is shown", () -> ShadowToast.getTextOfLatestToast().startsWith("Not enough balance"));
        assertEquals(balance, alice.balances.get("BTC"));
        // The screen stays open after the refusal.
        assertTrue(!withdraw.isFinishing());
    }

    @Test
    public void largeWithdrawalAsksForAPhoneThenForTheSmsCode() throws Exception {
        // A balance of 5 makes a withdrawal of 2 affordable; at this amount the server wants a
        // phone-verified account.
        alice.balances.put("BTC", new BigDecimal("5"));
        final WithdrawActivity withdraw = openWithdraw(openWallet());
        confirm(withdraw, "2", ADDRESS);
        // With no phone on the account, the app first opens the bind-phone screen.
        awaitScreen(withdraw, BindPhoneActivity.class);

        // Once the account has a phone, the same withdrawal asks for an SMS code instead.
        alice.phone = "13800000099";
        alice.areaCode = "86";
        try {
            confirm(withdraw, "2", ADDRESS);
            ShadowActivity.IntentForResult ask = awaitScreen(withdraw, VerifyCodeActivity.class);
            VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, ask.intent).setup().get();
            ((EditText) verify.findViewById(R.id.code)).setText(StandIn.server().wallet.issuedSmsCode(alice));
            verify.findViewById(R.id.verify).performClick();
            // The verify screen's result is handed back to the withdraw screen by hand so it can
            // carry on.
            shadowOf(withdraw).receiveResult(ask.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
            StandIn.waitUntil("the withdrawal is accepted", withdraw::isFinishing);
            // 5 minus 2 leaves 3.
            assertEquals(new BigDecimal("3"), alice.balances.get("BTC"));
        } finally {
            // The phone fields are reset even if an assertion fails, so later tests see an account
            // without a phone.
            alice.phone = "";
            alice.areaCode = "";
        }
    }

    @Test
    public void olderWalletScreensListWhatTheStandInHolds() throws Exception {
        final MyAssetActivity asset = Robolectric.buildActivity(MyAssetActivity.class).setup().get();
        final ListView list = (ListView) asset.findViewById(R.id.list);
        // A count above 1 means at least one transaction row follows the header.
        StandIn.waitUntil("the transactions are shown", () -> list.getAdapter().getCount() > 1);
        assertEquals(AmountFormatter.formatUpToEightDecimals(alice.balances.get("BTC").doubleValue()), balanceOf(list));
        WalletArea.Bill newest = StandIn.server().wallet.bills(alice, "BTC").get(0);
        assertEquals(AmountFormatter.formatUpToEightDecimals(newest.amount.doubleValue()),
                text(row(list, 1), R.id.amount).replace("+", ""));

        final WalletListActivity wallets = Robolectric.buildActivity(WalletListActivity.class).setup().get();
        final ListView coins = (ListView) wallets.findViewById(R.id.wallets);
        StandIn.waitUntil("the wallets are shown", () -> coins.getAdapter().getCount() > 0);
        // The only wallet listed is BTC.
        assertEquals(1, coins.getAdapter().getCount());
        View btc = coins.getAdapter().getView(0, null, coins);
        assertEquals(wallets.getString(R.string.BTC), text(btc, R.id.wallet_type));
        // The balance text is compared as a number within 1e-9, so its formatting does not matter.
        assertEquals(alice.balances.get("BTC").doubleValue(), Double.parseDouble(text(btc, R.id.balance)), 1e-9);

        ReceiveCoinSettingsActivity settings = Robolectric.buildActivity(ReceiveCoinSettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.title_activity_user_panel), settings.getSupportActionBar().getTitle());
    }

    // ---- helpers

    static WalletActivity openWallet() throws Exception {
        // Callers need the header and its buttons ready, so this waits until at least one bill row
        // follows the header.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        final ListView list = (ListView) wallet.findViewById(R.id.list);
        StandIn.waitUntil("the bills are shown", () -> list.getAdapter().getCount() > 1);
        return wallet;
    }

    /**
     * Withdraw on the wallet's header, and the withdraw screen it starts.
     */
    static WithdrawActivity openWithdraw(WalletActivity wallet) {
        ((ListView) wallet.findViewById(R.id.list)).getAdapter().getView(0, null, null).findViewById(R.id.withdraw).performClick();
        // The wallet starts the withdraw screen with an intent, which is captured and used to
        // build that screen.
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        return Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
    }

    /**
     * Fills the form, confirms, and types the security password into the dialog it opens.
     */
    static void confirm(WithdrawActivity withdraw, String amount, String address) {
        ((EditText) withdraw.findViewById(R.id.amount)).setText(amount);
        ((EditText) withdraw.findViewById(R.id.info)).setText(address);
        // Tapping withdraw opens a confirmation dialog, and its OK starts SecurityPasswordDialog
        // for a result.
        withdraw.findViewById(R.id.withdraw).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(withdraw).getNextStartedActivityForResult();
        // The password screen is built from the very intent the withdraw screen started.
        SecurityPasswordDialog dialog = Robolectric.buildActivity(SecurityPasswordDialog.class, ask.intent).setup().get();
        for (char digit : SECURITY_PASSWORD.toCharArray()) {
            // digit - '0' turns the character into its keypad index.
            dialog.findViewById(KEYS[digit - '0']).performClick();
            // The keypad's listeners take one tap at a time, re-enabled from the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric does not route activity results on its own, so the dialog's result is
        // delivered by hand and the looper then runs whatever that posts.
        shadowOf(withdraw).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the activity starts the screen for a result, and returns the start.
     */
    static ShadowActivity.IntentForResult awaitScreen(final Activity activity, final Class<?> screen) throws Exception {
        // Peeking leaves the start queued, so the check can repeat until the expected screen
        // appears.
        StandIn.waitUntil(screen.getSimpleName() + " is started", () -> {
            ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
            return started != null && screen.getName().equals(started.intent.getComponent().getClassName());
        });
        // Only after a match is the start taken off the queue and returned.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static String balanceOf(ListView list) {
        // The balance lives in the header, row 0.
        return text(row(list, 0), R.id.balance);
    }

    static View row(ListView list, int position) {
        // A fresh view is built from the adapter rather than read from what the list has drawn.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String post(String path, String body) throws Exception {
        // Posts the body to the server and returns its whole answer as one string.
        HttpURLConnection connection = (HttpURLConnection) new URL(StandIn.server().getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // With "\\A" as the delimiter, next() returns the whole stream.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
