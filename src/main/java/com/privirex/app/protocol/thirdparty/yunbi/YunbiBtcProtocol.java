/*
 * Builds the default protocol for yunbi's btccny market: createDefault supplies every constructor
 * argument, and the constructor passes them unchanged to YunbiBaseProtocol.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.PriceFormatter;
import com.privirex.app.util.CoinType3;

/**
 * Yunbi's BTC/CNY market, id "46". Like the other BTC markets it steps the price by 1.
 */
public class YunbiBtcProtocol extends YunbiBaseProtocol {

    public static YunbiBtcProtocol createDefault() {
        // The fourth argument, named titleResId, receives the logo drawable, and the last argument
        // sets a price step of 1.0.
        return new YunbiBtcProtocol("46", CoinType3.BTC, R.string.yunbi_btc, R.drawable.ic_yunbi_logo,
                R.string.yunbi_desc, new HighPrecisionFormatter(), "btccny", 1.0);
    }

    public YunbiBtcProtocol(String symbol, CoinType3 icon, int nameResId, int titleResId, int descResId,
                            PriceFormatter formatter, String market, double priceStep) {
        super(symbol, icon, nameResId, titleResId, descResId, formatter, market, priceStep);
    }
}
