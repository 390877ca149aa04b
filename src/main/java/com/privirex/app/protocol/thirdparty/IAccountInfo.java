/*
 * Exposes account details as a list of string pairs.
 */
package com.privirex.app.protocol.thirdparty;

import android.util.Pair;

import java.util.List;

public interface IAccountInfo {
    List<Pair<String, String>> getItems();
}
