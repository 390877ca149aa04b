/*
 * Parses a JSON response whose "result" object holds "balance", "frozen" and "profile" sections,
 * after passing the same text to Result's constructor. Each balance key becomes a Balance in
 * mBalances, keyed by CurrencyType, whose frozen amount is looked up under the same key. The
 * profile fields are copied into mProfile. getItems then turns selected values into label/value
 * pairs for display.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import android.util.Pair;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IAccountInfo;
import com.privirex.app.util.Misc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo extends Result implements Serializable, IAccountInfo {
    Map<CurrencyType, Balance> mBalances = new HashMap<>();
    Profile mProfile = new Profile();

    public AccountInfo(String json) throws JSONException {
        super(json);

        // getJSONObject throws JSONException when a key is absent, so a response missing result,
        // balance, frozen or profile makes the constructor fail.
        JSONObject jsonResult = new JSONObject(json).getJSONObject("result");

        JSONObject jsonBalance = jsonResult.getJSONObject("balance");
        JSONObject jsonFrozen = jsonResult.getJSONObject("frozen");

        Iterator<String> it = jsonBalance.keys();
        while (it.hasNext()) {
            String key = it.next();
            JSONObject jsonCurrency = jsonBalance.getJSONObject(key);

            // Only the lookup key is upper-cased ("btc" becomes "BTC"); the frozen lookup keeps
            // the original key. A later key that maps to the same type replaces the earlier entry.
            CurrencyType currencyType = CurrencyType.fromString(key.toUpperCase());
            double available = jsonCurrency.getDouble("amount");
            double frozen = getFrozen(jsonFrozen, key);

            mBalances.put(currencyType, new Balance(currencyType, available, frozen));
        }

        JSONObject jsonProfile = jsonResult.getJSONObject("profile");
        mProfile.username = jsonProfile.getString("username");
        mProfile.trade_password_enabled = jsonProfile.getBoolean("trade_password_enabled");
        mProfile.otp_enabled = jsonProfile.getBoolean("otp_enabled");
        mProfile.trade_fee = jsonProfile.getDouble("trade_fee");
        mProfile.trade_fee_cnyltc = jsonProfile.getDouble("trade_fee_cnyltc");
        mProfile.trade_fee_btcltc = jsonProfile.getDouble("trade_fee_btcltc");
        mProfile.daily_btc_limit = jsonProfile.getDouble("daily_btc_limit");
        mProfile.daily_ltc_limit = jsonProfile.getDouble("daily_ltc_limit");
        mProfile.btc_deposit_address = jsonProfile.getString("btc_deposit_address");
        mProfile.btc_withdrawal_address = jsonProfile.getString("btc_withdrawal_address");
        mProfile.ltc_deposit_address = jsonProfile.getString("ltc_deposit_address");
        mProfile.ltc_withdrawal_address = jsonProfile.getString("ltc_withdrawal_address");
        mProfile.api_key_permission = jsonProfile.getInt("api_key_permission");
    }

    @Override
    public List<Pair<String, String>> getItems() {
        // Needs CNY and BTC entries in mBalances: for a missing one, get returns null and reading
        // available throws. The double-brace initializer builds an anonymous ArrayList subclass.
        List<Pair<String, String>> ret = new ArrayList<Pair<String, String>>() {{
            add(Pair.create(Misc.getStringAnyWhere(R.string.user_name), mProfile.username));
            add(Pair.create(Misc.getStringAnyWhere(R.string.trade_label_available_cny), String.valueOf(mBalances.get(CurrencyType.CNY).available)));
            add(Pair.create(Misc.getStringAnyWhere(R.string.trade_label_frozen_cny), String.valueOf(mBalances.get(CurrencyType.CNY).frozen)));
            add(Pair.create(Misc.getStringAnyWhere(R.string.trade_label_available_btc), String.valueOf(mBalances.get(CurrencyType.BTC).available)));
            add(Pair.create(Misc.getStringAnyWhere(R.string.trade_label_frozen_btc), String.valueOf(mBalances.get(CurrencyType.BTC).frozen)));
            add(Pair.create(Misc.getStringAnyWhere(R.string.fee), String.valueOf(mProfile.trade_fee)));
            add(Pair.create(Misc.getStringAnyWhere(R.string.daily_limit), String.valueOf(mProfile.daily_btc_limit)));
            add(Pair.create(Misc.getStringAnyWhere(R.string.deposit_address), String.valueOf(mProfile.btc_deposit_address)));
        }};
        return ret;
    }

    /**
     * Scans the frozen keys for an exact, case-sensitive match. With frozen
     * {"btc":{"amount":0.5}}, the key "btc" yields 0.5, while "cny" or "BTC" yields 0.
     */
    private double getFrozen(JSONObject jsonFrozen, String currencyType) throws JSONException {
        Iterator<String> it = jsonFrozen.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals(currencyType)) {
                return jsonFrozen.getJSONObject(currencyType).getDouble("amount");
            }
        }
        return 0;
    }

    /**
     * Returns null for a currency that was absent from the balance section.
     */
    public Balance getBalance(CurrencyType currencyType) {
        return mBalances.get(currencyType);
    }

    public Profile getProfile() {
        return mProfile;
    }
}
