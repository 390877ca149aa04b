/*
 * Parses a JSON account reply into per-currency balances and a profile summary, and turns them
 * into label/value rows for display. The constructor reads result.balance, result.frozen and
 * result.profile. Each balance currency is paired with the frozen amount under the same key. Every
 * profile key read must be present, since each getX throws JSONException on a missing key.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import android.util.Pair;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.AccountInfo2;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BtcchinaAccount extends ApiResponse implements AccountInfo2, Serializable {
    /**
     * Keyed by the upper-cased balance key. Two keys that differ only in case map to one entry,
     * and the one iterated later wins.
     */
    Map<Currency2, CurrencyBalance> balances = new HashMap<Currency2, CurrencyBalance>();
    AccountSummary profile = new AccountSummary();

    public BtcchinaAccount(String content) throws JSONException {
        super(content);

        JSONObject json = new JSONObject(content);

        JSONObject objResult = json.getJSONObject("result");

        JSONObject objBalance = objResult.getJSONObject("balance");
        JSONObject objFrozen = objResult.getJSONObject("frozen");

        Iterator<String> i = objBalance.keys();
        while (i.hasNext()) {
            String key = i.next();
            JSONObject objItem = objBalance.getJSONObject(key);
            // Only the lookup is upper-cased; getFrozenAmount gets the original key, so "cny"
            // under balance matches "cny" under frozen, not "CNY".
            Currency2 currency = Currency2.fromString(key.toUpperCase());
            double available = objItem.getDouble("amount");
            // Example: balance {"cny":{"amount":10}} with frozen {"cny":{"amount":2}} gives
            // available 10, frozen 2, total 12. With no "cny" under frozen, frozen is 0 and total
            // is 10.
            double frozen = getFrozenAmount(objFrozen, key);

            balances.put(currency, new CurrencyBalance(currency, available, frozen));
        }

        JSONObject objProfile = objResult.getJSONObject("profile");

        // Summary fields are filled from differently named keys: btcBalance from trade_fee,
        // cnyFrozen from daily_btc_limit and email from btc_deposit_address. getEntries displays
        // them under those meanings.
        profile.username = objProfile.getString("username");
        profile.btcDepositEnabled = objProfile.getBoolean("trade_password_enabled");
        profile.cnyDepositEnabled = objProfile.getBoolean("otp_enabled");
        profile.btcBalance = objProfile.getDouble("trade_fee");
        profile.cnyBalance = objProfile.getDouble("trade_fee_cnyltc");
        profile.btcFrozen = objProfile.getDouble("trade_fee_btcltc");
        profile.cnyFrozen = objProfile.getDouble("daily_btc_limit");
        profile.btcLoan = objProfile.getDouble("daily_ltc_limit");
        profile.email = objProfile.getString("btc_deposit_address");
        profile.mobile = objProfile.getString("btc_withdrawal_address");
        profile.realName = objProfile.getString("ltc_deposit_address");
        profile.address = objProfile.getString("ltc_withdrawal_address");
        profile.level = objProfile.getInt("api_key_permission");
    }

    @Override
    public List<Pair<String, String>> getEntries() {
        // Needs CNY and BTC entries; if either was absent from the reply, get returns null and
        // building the row throws NullPointerException. The rows are, in order: user name,
        // available and frozen for CNY then BTC, fee, daily limit and deposit address.
        return new ArrayList<Pair<String, String>>() {{
            add(Pair.create(AppUtils.getAppString(R.string.user_name), profile.username));

            add(Pair.create(AppUtils.getAppString(R.string.trade_label_available_cny), String.valueOf(balances.get(Currency2.CNY).available)));
            add(Pair.create(AppUtils.getAppString(R.string.trade_label_frozen_cny), String.valueOf(balances.get(Currency2.CNY).frozen)));
            add(Pair.create(AppUtils.getAppString(R.string.trade_label_available_btc), String.valueOf(balances.get(Currency2.BTC).available)));
            add(Pair.create(AppUtils.getAppString(R.string.trade_label_frozen_btc), String.valueOf(balances.get(Currency2.BTC).frozen)));

            add(Pair.create(AppUtils.getAppString(R.string.fee), String.valueOf(profile.btcBalance)));
            add(Pair.create(AppUtils.getAppString(R.string.daily_limit), String.valueOf(profile.cnyFrozen)));

            add(Pair.create(AppUtils.getAppString(R.string.deposit_address), String.valueOf(profile.email)));
        }};
    }

    /**
     * Scans the keys for an exact match and returns its amount, or 0 when the currency has no
     * frozen entry.
     */
    private double getFrozenAmount(JSONObject objFrozen, String key) throws JSONException {
        boolean found = false;

        Iterator<String> iterator = objFrozen.keys();
        while (iterator.hasNext()) {
            if (iterator.next().equals(key)) {
                found = true;
                break;
            }
        }

        return found ? objFrozen.getJSONObject(key).getDouble("amount") : 0;
    }

    public CurrencyBalance getBalance(Currency2 symbol) {
        return balances.get(symbol);
    }

    public AccountSummary getProfile() {
        return profile;
    }
}
