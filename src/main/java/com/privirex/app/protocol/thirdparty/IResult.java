/*
 * Reports whether a task succeeded, along with a message, as produced by convertResult.
 */
package com.privirex.app.protocol.thirdparty;

public interface IResult {
    boolean isSuccess();
    String getMessage();
}
