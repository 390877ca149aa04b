/*
 * Parses the member profile reply into identity fields plus per-currency Account holdings. It
 * presents them both as a balance lookup and as label/value rows for display. The constructor lets
 * Result read the success data, then reads sn, name, email and activated as required keys. It
 * keeps only accounts whose currency CurrencyType recognises, and both accessors rely on the
 * stored list order.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import android.util.Pair;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.BalanceItem;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IAccountInfo;
import com.privirex.app.util.Misc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Member extends Result implements Serializable, IAccountInfo {

    public final String sn;
    public final String name;
    public final String email;
    public final boolean activated;
    /**
     * The constructor fills this list in reverse of the response order.
     */
    private List<Account> accounts = new ArrayList<>();

    public Member(String json) throws JSONException {
        super(json);

        JSONObject data = new JSONObject(json);
        sn = data.getString("sn");
        name = data.getString("name");
        email = data.getString("email");
        activated = data.getBoolean("activated");

        final JSONArray accountsJson = data.getJSONArray("accounts");
        // Unknown currency codes are skipped instead of failing the parse. A missing balance or
        // locked value still throws JSONException.
        for (int i = accountsJson.length() - 1; i >= 0; i--) {
            final JSONObject itemJson = accountsJson.getJSONObject(i);
            final String currencyName = itemJson.getString("currency");
            if (CurrencyType.contains(currencyName)) {
                final CurrencyType currency = CurrencyType.fromString(currencyName);
                final Account item = new Account(currency, itemJson.getDouble("balance"),
                        itemJson.getDouble("locked"));

                accounts.add(item);
            }
        }
    }

    /**
     * Returns a BalanceItem for the first account in that currency, passing locked and then
     * balance plus locked. For example, balance 2 and locked 0.5 give 0.5 and 2.5. Returns null
     * when no account matches. The "￥" unit is set only for CNY.
     */
    public BalanceItem getBalanceItem(CurrencyType currencyType) {
        String unitText = "";
        if (currencyType.equals(CurrencyType.CNY))
            unitText = "￥";

        for (Account account : accounts) {
            if (account.currency.equals(currencyType))
                return new BalanceItem(currencyType,
                        account.locked,
                        account.balance + account.locked,
                        unitText);
        }

        return null;
    }

    @Override
    public List<Pair<String, String>> getItems() {
        List<Pair<String, String>> ret = new ArrayList<Pair<String, String>>() {{
            add(Pair.create(Misc.getStringAnyWhere(R.string.email), email));
            add(Pair.create(Misc.getStringAnyWhere(R.string.user_status),
                    Misc.getStringAnyWhere(activated ? R.string.active : R.string.inactive)));
        }};
        // Backward iteration undoes the constructor's reversal, so the rows follow the response
        // order after the email and status rows. Each account adds an available row from balance
        // and a frozen row from locked.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            final Account item = accounts.get(i);
            ret.add(Pair.create(CurrencyType.toString(item.currency) + " " + Misc.getStringAnyWhere(R.string.trade_label_available),
                    Misc.formatToFixLengthString(item.balance, 9, 4)));
            ret.add(Pair.create(CurrencyType.toString(item.currency) + " " + Misc.getStringAnyWhere(R.string.trade_label_frozen),
                    Misc.formatToFixLengthString(item.locked, 9, 4)));
        }

        return ret;
    }
}
