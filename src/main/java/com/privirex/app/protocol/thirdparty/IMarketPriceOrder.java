/*
 * Places buy or sell orders by amount alone, with no price, through a fragment, tag and request
 * code.
 */
package com.privirex.app.protocol.thirdparty;

import android.support.v4.app.Fragment;

public interface IMarketPriceOrder {
    void executeBuyMarketTask(Fragment fragment, String taskFragmentTag, int requestCode, double amount);
    void executeSellMarketTask(Fragment fragment, String taskFragmentTag, int requestCode, double amount);
}
