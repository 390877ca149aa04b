/*
 * Reports whether a market action succeeded, together with a message.
 */
package com.privirex.app.protocol.thirdparty;

public interface ActionResult {
    boolean isSuccess();

    String getMessage();
}
