package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.PriceFormatter;
import com.privirex.app.util.CoinType3;

/**
 * Yunbi's BTS/CNY market, id "122". Its prices need four decimals, so the price step is 0.0001.
 */
public class YunbiBtsProtocol extends YunbiBaseProtocol {

    /**
     * Base URL of the yunbi API, shared by every yunbi request (RequestSigner). Point it at another
     * server, for example a local stand-in, before the first request.
     */
    public static String baseUrl = "https://yunbi.com";

    public static YunbiBtsProtocol createDefault() {
        return new YunbiBtsProtocol("122", CoinType3.BTS, R.string.yunbi_bts, R.drawable.ic_yunbi_logo,
                R.string.yunbi_desc, new LowPrecisionFormatter(), "btscny", 0.0001);
    }

    public YunbiBtsProtocol(String symbol, CoinType3 icon, int nameResId, int titleResId, int descResId,
                            PriceFormatter formatter, String market, double priceStep) {
        super(symbol, icon, nameResId, titleResId, descResId, formatter, market, priceStep);
    }
}
