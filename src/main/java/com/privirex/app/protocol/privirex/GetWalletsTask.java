/*
 * Retrieves the wallet list, with one CoinDao holding an id and a balance per coin, and delivers
 * the parsed WalletDao to the listener unchanged. The request takes no arguments of its own.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import java.util.List;

public class GetWalletsTask {

    public static class WalletDao extends ResultDao {

        public static class CoinDao {

            public String id;

            /**
             * Balances stay as the strings the server sent, so no precision is lost to floating
             * point before a caller parses them.
             */
            public String balance;

            public String getId() {
                return this.id;
            }

            public String getBalance() {
                return this.balance;
            }
        }

        public List<CoinDao> coins;

        public List<CoinDao> getCoins() {
            return this.coins;
        }
    }

    public static void execute(
        final OnTaskFinishedListener<WalletDao> listener,
        final Context context) {

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().getWallets(), listener, context, new DaoConverter<WalletDao, WalletDao>() {
            @Override
            public WalletDao convert(WalletDao d) throws Exception {
                return d;
            }
        });
    }

}
