/*
 * Starts buy or sell order entry from a Fragment at a given price.
 */
package com.privirex.app.protocol.thirdparty;

import android.support.v4.app.Fragment;

public interface OrderPlacer {

    void placeBuy(Fragment parent, String currency, int resultCode, double price);

    void placeSell(Fragment parent, String currency, int resultCode, double price);
}
