package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.util.Coin;

/**
 * The older trading screens' yunbi BTS/CNY market, id "122".
 */
public class YunbiTradeMarketBts extends YunbiTradeMarket {

    /**
     * The yunbi API host of the older yunbi tasks (Authentication). It starts as
     * YunbiBtsProtocol.baseUrl when this class loads and can be set on its own.
     */
    public static String HOST = YunbiBtsProtocol.baseUrl;

    public static YunbiTradeMarketBts newInstance() {
        return new YunbiTradeMarketBts();
    }

    public YunbiTradeMarketBts() {
        super("122", Coin.BTS, R.string.yunbi_bts, R.drawable.ic_yunbi_logo, R.string.yunbi_desc,
                new Formatter(), "btscny", CurrencyType.BTS, 0.0001);
    }
}
