/*
 * Parses one market's price snapshot from a positional JSON array and turns it into the app's
 * Ticker. compare and diffUpDown classify movement as UP, DOWN or NORMAL: compare uses two
 * snapshots' CNY last prices, and diffUpDown uses this snapshot's percent change. createTicker
 * merges these prices with a MarketConfig's name, fee and flags.
 */
package com.privirex.app.protocol.customticker;

import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.ticker.Ticker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.UpDown;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomTicker {

	/**
	 * Market id kept as decimal text; both constructors build it from an int, which is why
	 * getMarketsIdList can parse it back with Integer.parseInt.
	 */
	public String id;
	public boolean isAvailable;
	public double diffCny;
	public double diffUsd;
	public double diffPercent;
	public double lastCny;
	public double lastUsd;
	public double buyCny;
	public double buyUsd;
	public double sellCny;
	public double sellUsd;
	public double highCny;
	public double highUsd;
	public double lowCny;
	public double lowUsd;
	public double vol;

	/**
	 * Only the id is set; every price stays 0.0 and isAvailable stays false.
	 */
	public CustomTicker(int id) {
		this.id = Integer.toString(id);
	}
	
	public CustomTicker(String jsonString) throws JSONException {

		// 0 market_id 
		// 1 is_availabe 
		// 2 diff_cny 
		// 3 diff_usd 
		// 4 diff_percent 
		// 5 last_cny 
		// 6 last_usd 
		// 7 buy_cny 
		// 8 buy_usd 
		// 9 sell_cny 
		// 10 sell_usd 
		// 11 high_cny 
		// 12 high_usd 
		// 13 low_cny 
		// 14 low_usd 
		// 15 vol 
		
		JSONArray array = new JSONArray(jsonString);
		// Indexes follow the table above; a shorter array or a non-numeric entry throws
		// JSONException. Element 1 counts as available only when it equals exactly 1, so 0 and 2
		// both give false.
		this.id = Integer.toString(array.getInt(0));
		this.isAvailable = array.getInt(1) == 1;
		this.diffCny = array.getDouble(2);
		this.diffUsd = array.getDouble(3);
		this.diffPercent = array.getDouble(4);
		this.lastCny = array.getDouble(5);
		this.lastUsd = array.getDouble(6);
		this.buyCny = array.getDouble(7);
		this.buyUsd = array.getDouble(8);
		this.sellCny = array.getDouble(9);
		this.sellUsd = array.getDouble(10);
		this.highCny = array.getDouble(11);
		this.highUsd = array.getDouble(12);
		this.lowCny = array.getDouble(13);
		this.lowUsd = array.getDouble(14);
		this.vol = array.getDouble(15);
		
	}

	public UpDown compare(CustomTicker newer) {
		// With no newer snapshot, there is nothing to compare against.
		if (newer == null) {
			return UpDown.NORMAL;
		}

		// The 1e-7 margin ignores float noise: with this.lastCny at 100.0, a newer 100.00000005
		// gives NORMAL, while a newer 100.01 gives UP.
		if (newer.lastCny - this.lastCny > 0.0000001) {
			return UpDown.UP;
		} else if (this.lastCny - newer.lastCny > 0.0000001) {
			return UpDown.DOWN;
		} else {
			return UpDown.NORMAL;
		}
	}

	public UpDown diffUpDown() {
		// The sign is taken after rounding, so tiny percent changes that round to zero report
		// NORMAL instead of UP or DOWN.
		double rounded = AppUtils.roundDouble(this.diffPercent, 4);
		return rounded > 0 ? UpDown.UP
				: rounded < 0 ? UpDown.DOWN
						: UpDown.NORMAL;
	}
	
	// builds a Ticker filled with this custom ticker's values
	public Ticker createTicker(MarketConfig marketConfig) {
		Ticker ticker = new Ticker();
		
		ticker.name = marketConfig.name;
		ticker.id = id;
		ticker.last.cny = lastCny;
		ticker.last.usd = lastUsd;
		ticker.buy.cny = buyCny;
		ticker.buy.usd = buyUsd;
		ticker.sell.cny = sellCny;
		ticker.sell.usd = sellUsd;
		ticker.high.cny = highCny;
		ticker.high.usd = highUsd;
		ticker.low.cny = lowCny;
		ticker.low.usd = lowUsd;
		ticker.volume = vol;
		// Status is "ok" or "error"; currencyClass is 0 when the market supports CNY, otherwise 1.
		// The diff fields are not copied into the Ticker.
		ticker.status = isAvailable ? "ok" : "error";
		ticker.fee = marketConfig.fee;
		ticker.attentionRate = marketConfig.attention_rate;
		ticker.supportCny = marketConfig.support_cny;
		ticker.currencyClass = ticker.supportCny ? 0 : 1;
		
		return ticker;
	}
	
}
