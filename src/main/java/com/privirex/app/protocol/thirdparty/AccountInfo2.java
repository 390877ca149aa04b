/*
 * Exposes account details as an ordered list of string label/value pairs.
 */
package com.privirex.app.protocol.thirdparty;

import android.util.Pair;

import java.util.List;

public interface AccountInfo2 {
    List<Pair<String, String>> getEntries();
}
