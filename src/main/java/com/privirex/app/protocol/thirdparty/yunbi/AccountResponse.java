/*
 * Parses the account reply. ErrorResponse reads the error block, then this class reads the sn,
 * name, email and activated fields and a balance list from "accounts". getBalance turns one stored
 * Balance into an AssetBalance. getEntries builds label and value rows for display: email,
 * activation status, then available and frozen amounts for each currency.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import android.util.Pair;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.AccountInfo2;
import com.privirex.app.protocol.thirdparty.AssetBalance;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.AmountFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountResponse extends ErrorResponse implements AccountInfo2,
		Serializable {
	private List<Balance> balances = new ArrayList<Balance>();

	public final String serialNumber;
	public final String userName;
	public final String email;
	public final boolean activated;

	public AccountResponse(String json) throws JSONException {
		super(json);
		JSONObject obj = new JSONObject(json);

		serialNumber = obj.getString("sn");
		userName = obj.getString("name");
		email = obj.getString("email");
		activated = obj.getBoolean("activated");

		JSONArray array = obj.getJSONArray("accounts");
		// The loop runs backwards, so balances holds the accounts in reverse array order.
		// getEntries walks it back to front again, which restores the array order. If a currency
		// appears twice, the later array entry comes first here and getBalance picks it.
		for (int i = array.length() - 1; i >= 0; --i) {
			JSONObject json_item = array.getJSONObject(i);

			String currency = json_item.getString("currency");
			// Entries whose currency fails Currency2.isValid are dropped, so getBalance returns
			// null for them.
			if (Currency2.isValid(currency)) {
				balances.add(new Balance(Currency2.fromString(currency),
						json_item.getDouble("balance"), json_item
								.getDouble("locked")));
			}
		}
	}

	public AssetBalance getBalance(Currency2 currency) {
		String preSymbol = "";
		if (currency.equals(Currency2.CNY)) {
			preSymbol = "￥";
		}

		for (Balance b : balances) {
			if (b.currency.equals(currency)) {
				// The second argument is the locked amount and the third is balance plus locked.
				// Example: balance 3.0 and locked 1.5 give 1.5 and 4.5. Only CNY gets the "￥"
				// prefix.
				return new AssetBalance(currency, b.locked, b.balance
						+ b.locked, preSymbol);
			}
		}

		return null;
	}

	@Override
	public List<Pair<String, String>> getEntries() {
		// The anonymous subclass's initializer adds the email and status rows first, so the
		// currency rows always follow them.
		List<Pair<String, String>> entries = new ArrayList<Pair<String, String>>() {
			{
				add(Pair.create(AppUtils.getAppString(R.string.email), email));
				add(Pair.create(AppUtils.getAppString(R.string.user_status),
						AppUtils.getAppString(activated ? R.string.active
								: R.string.inactive)));
			}
		};

		for (int i = balances.size() - 1; i >= 0; i--) {
			Balance b = balances.get(i);

			// Each currency adds two rows: available from balance, then frozen from locked.
			entries.add(Pair.create(b.currency.toString() + " "
					+ AppUtils.getAppString(R.string.trade_label_available),
					AmountFormatter.formatFloored(b.balance, 9, 4)));

			entries.add(Pair.create(b.currency.toString() + " "
					+ AppUtils.getAppString(R.string.trade_label_frozen),
					AmountFormatter.formatFloored(b.locked, 9, 4)));
		}

		return entries;
	}

}
