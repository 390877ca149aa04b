/*
 * Checks three app rules that need no screen. AppUtils.parseBitcoinUri pulls the address out of
 * scanned text, and AmountFormatter renders amounts with at most eight decimals. TransferTask
 * builds, signs and sends a transfer, and the StandIn server checks it. The transfer test gives
 * Alice a security password on the server, signs in, and then drives TransferTask through the
 * transfer helper, which blocks until the listener reports a code. The server's balance is read
 * before and after each attempt, which shows that a refused transfer leaves it unchanged.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privirex.app.protocol.privirex.TransferTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SignUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import standin.AccountArea;
import standin.Received;

/**
 * The rules under the wallet screens: reading a scanned bitcoin URI, showing amounts, and the
 * fields of a transfer that the server checks.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

    @Test
    public void bitcoinUriGivesItsAddress() {
        String address = WalletTest.ADDRESS;
        assertEquals(address, AppUtils.parseBitcoinUri("bitcoin:" + address + "?amount=0.5&label=Shop"));
        // Surrounding spaces, an upper-case scheme and a '//' after the colon are all tolerated,
        // and the same address comes back.
        assertEquals(address, AppUtils.parseBitcoinUri(" BITCOIN://" + address + " "));
        assertEquals(address, AppUtils.parseBitcoinUri(address));
        assertEquals("bc1qw508d6qejxtdg4y5r3zarvary0c5xw7k", AppUtils.parseBitcoinUri("bitcoin:bc1qw508d6qejxtdg4y5r3zarvary0c5xw7k"));
        // A URI whose address part is empty yields null rather than an empty string.
        assertNull(AppUtils.parseBitcoinUri("bitcoin:?amount=0.5"));
        // This bare string is not accepted as an address and yields null, while ADDRESS passes
        // when given bare.
        assertNull(AppUtils.parseBitcoinUri("1WithdrawTargetAddressSampleQw3Ez"));
        // Any scheme other than bitcoin is rejected, even when it carries a valid address.
        assertNull(AppUtils.parseBitcoinUri("litecoin:" + address));
        assertNull(AppUtils.parseBitcoinUri(null));
    }

    @Test
    public void amountsShowUpToEightDecimals() {
        assertEquals("2", AmountFormatter.formatUpToEightDecimals(2.0));
        assertEquals("-0.25", AmountFormatter.formatUpToEightDecimals(-0.25));
        assertEquals("0.00000001", AmountFormatter.formatUpToEightDecimals(0.00000001));
        // Values are rounded at the eighth decimal, so 0.123456789 becomes 0.12345679.
        assertEquals("0.12345679", AmountFormatter.formatUpToEightDecimals(0.123456789));
        // Less than half of the last shown digit rounds away, and trailing zeros are stripped,
        // which leaves "0".
        assertEquals("0", AmountFormatter.formatUpToEightDecimals(0.000000004));
        // Large values come out with no grouping separators and no exponent.
        assertEquals("1234567.5", AmountFormatter.formatUpToEightDecimals(1234567.5));
    }

    @Test
    public void transferIsSignedWithTheLoginPasswordAndProvesTheSecurityPassword() throws Exception {
        AccountArea.Account alice = StandIn.server().accounts.find(StandIn.EMAIL);
        StandIn.server().accounts.setSecurityPassword(alice, SignUtil.signWithDefaultKey(WalletTest.SECURITY_PASSWORD));
        StandIn.signIn();
        BigDecimal balance = alice.balances.get("BTC");

        // A wrong security password is refused with code 12.
        assertEquals(12, transfer("000000"));
        AppPreferences.getInstance().setPassword("not-the-password");
        // The security password is now right, but the stored login password no longer signs the
        // request correctly, so code 11 comes back.
        assertEquals(11, transfer(WalletTest.SECURITY_PASSWORD));
        // Neither refusal touched the server's balance.
        assertEquals(balance, alice.balances.get("BTC"));

        AppPreferences.getInstance().setPassword(StandIn.PASSWORD);
        assertEquals(0, transfer(WalletTest.SECURITY_PASSWORD));
        // The last request the server saw on the transfer path is the one that was just accepted.
        List<Received> sent = StandIn.server().received("POST", "v1/asset/m_transfer");
        Received last = sent.get(sent.size() - 1);
        JsonObject signedData = AccountArea.signedData(last);
        assertSame(alice, StandIn.server().accounts.signer(last));
        // The signed body proves the security password, even though the envelope itself is signed
        // with the login password.
        assertTrue(StandIn.server().accounts.checkSecurityPassword(alice, signedData));
        assertEquals(1003, signedData.getAsJsonObject("data").get("msgId").getAsInt());
        // The amount typed as "0.10" arrives as "0.1", with an empty remark and the address nested
        // under "to".
        assertEquals(new JsonParser().parse("{\"amount\":\"0.1\",\"remark\":\"\",\"to\":{\"address\":\"" + WalletTest.ADDRESS + "\"}}"),
                signedData.getAsJsonObject("data").get("transfer"));
        assertEquals(balance.subtract(new BigDecimal("0.1")), alice.balances.get("BTC"));
    }

    /**
     * Sends 0.1 BTC as the withdraw screen does, and returns the code of the answer.
     */
    private static int transfer(String securityPassword) throws Exception {
        // Integer.MIN_VALUE marks "no answer yet", and the one-element array lets the anonymous
        // listener write the code back.
        final int[] code = {Integer.MIN_VALUE};
        TransferTask.execute("0.10", WalletTest.ADDRESS, securityPassword, null, new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int resultCode, String message, Object result) {
                code[0] = resultCode;
            }
        }, RuntimeEnvironment.getApplication());
        // The task answers asynchronously, so the helper polls until the listener has stored a
        // code.
        StandIn.waitUntil("the transfer is answered", () -> code[0] != Integer.MIN_VALUE);
        return code[0];
    }
}
