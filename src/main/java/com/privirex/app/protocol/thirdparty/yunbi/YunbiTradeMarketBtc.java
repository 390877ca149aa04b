/*
 * Supplies the yunbi BTC/CNY settings to YunbiTradeMarket: the shared logo and description,
 * FormatterBtc, market name btccny, balances kept under CurrencyType.BTC, and a price step of 1.0.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.util.Coin;

/**
 * The older trading screens' yunbi BTC/CNY market, id "46".
 */
public class YunbiTradeMarketBtc extends YunbiTradeMarket {

    public static YunbiTradeMarketBtc newInstance() {
        return new YunbiTradeMarketBtc();
    }

    public YunbiTradeMarketBtc() {
        super("46", Coin.BTC, R.string.yunbi_btc, R.drawable.ic_yunbi_logo, R.string.yunbi_desc,
                new FormatterBtc(), "btccny", CurrencyType.BTC, 1.0);
    }
}
