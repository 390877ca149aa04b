/*
 * Turns a server reply into a code, a message and an optional data object, and defines the numeric
 * codes that callers compare against. The JSON constructor accepts two reply shapes. In one, a
 * numeric "code" sits with a "message". In the other there is no code, and a "result" of "success"
 * maps to 0 while "error", or failing that "result", becomes the message. Each instance predicate,
 * and each static one taking a raw int, compares a code with one constant. Negative constants
 * cover failures detected on the client.
 */
package com.privirex.app.protocol;

import com.privirex.app.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Result implements Serializable {
    // front end local errors
    public static int BK_ERROR_CODE_NET_FAIL = -1000;
    public static int BK_ERROR_CODE_CONVERT_FAIL = -1001;
    public static int BK_ERROR_CODE_RELOGIN_FAIL = -1002;

    // Success
    public static int BK_ERROR_CODE_SUCCESS = 0;
    // security errors
    public static int BK_ERROR_CODE_NEED_VERIFY = 4;
    public static int BK_ERROR_CODE_NEED_BIND_PHONE = 5;
    public static int BK_ERROR_CODE_USER_VERIFY_FAIL = 11;
    public static int BK_ERROR_CODE_NEED_SET_SECURITY_PASSWORD = 13;


    public static int BK_ERROR_CODE_NO_PERMISSION = 21;
    public static int BK_ERROR_CODE_NEED_IMPROVE_LIMITATION = 20;
    public static int BK_ERROR_CODE_NEED_VIDEO = 22;
    public static int BK_ERROR_CODE_NEED_SIGN_LICENSE = 23;

    public static int BK_ERROR_CODE_NO_MATCH_TRADE_PEER = 16;
    public static int BK_ERROR_CODE_NO_PAYMENT_METHOD = 17;
    public static int BK_ERROR_CODE_EXCEED_LIMIT = 18;

    /**
     * Also serves as the optInt default in the JSON constructor, so a reply whose code really
     * equals Integer.MAX_VALUE is handled as if it had no code.
     */
    public static int UNKNOWN_ERROR = Integer.MAX_VALUE;

    private int code;
    private String msg;
    private JSONObject data;

    /**
     * Leaves code at its default 0, so an empty Result reports isSuccess() true, with a null msg
     * and null data.
     */
    public Result() {
    }

    public Result(int code, String msg) {
        super();
        this.code = code;
        this.msg = msg;
    }

    /**
     * Throws JSONException when the text is not a JSON object. Traces: {"code":4,"message":"x"}
     * gives code 4 and msg "x". {"result":" Success "} gives code 0 and msg " Success ".
     * {"result":"fail","error":"bad"} keeps UNKNOWN_ERROR with msg "bad".
     */
    public Result(String jsonData) throws JSONException {
        JSONObject json = new JSONObject(jsonData);
        // optInt falls back to the default when "code" is missing or cannot be read as a number.
        this.code = json.optInt("code", UNKNOWN_ERROR);
        if (this.code == UNKNOWN_ERROR) {
            String result = json.optString("result", "");
            if (AppUtils.isBlank(result) == false && result.trim().equalsIgnoreCase("success") ) {
                this.code = BK_ERROR_CODE_SUCCESS;
            }

            this.msg = json.optString("error","");
            if (AppUtils.isBlank(this.msg)) {
                // The untrimmed "result" text becomes the message whenever "error" is blank.
                this.msg = result;
            }
        } else {
            this.msg = json.optString("message", "");
        }
        // Null when "data" is absent or is not a JSON object.
        this.data = json.optJSONObject("data");
    }

    public boolean isSuccess() {
        return this.code == BK_ERROR_CODE_SUCCESS;
    }

    public boolean isFail() {
        return !isSuccess();
    }

    public boolean isNeedBindPhone() {
        return this.code == BK_ERROR_CODE_NEED_BIND_PHONE;
    }

    public boolean isNeedVerifyCode() {
        return this.code == BK_ERROR_CODE_NEED_VERIFY;
    }

    public boolean isUserVerifyFail() {
        return this.code == BK_ERROR_CODE_USER_VERIFY_FAIL;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Static forms for callers that hold only a raw int code, without a Result.
     */
    public static boolean isSuccess(int code2) {
        return code2 == BK_ERROR_CODE_SUCCESS;
    }

    public static boolean isFail(int code2) {
        return code2 != BK_ERROR_CODE_SUCCESS;
    }

    public static boolean isNeedBindPhone(int code2) {
        return code2 == BK_ERROR_CODE_NEED_BIND_PHONE;
    }

    public static boolean isNeedVerifyCode(int code2) {
        return code2 == BK_ERROR_CODE_NEED_VERIFY;
    }

    public static boolean isUserVerifyFail(int code2) {
        return code2 == BK_ERROR_CODE_USER_VERIFY_FAIL;
    }

    public static boolean isNoMatchTradePeer(int code2) {
        return code2 == BK_ERROR_CODE_NO_MATCH_TRADE_PEER;
    }

    public static boolean isNoPaymentMethod(int code2) {
        return code2 == BK_ERROR_CODE_NO_PAYMENT_METHOD;
    }

    public static boolean isExceedLimit(int code2) {
        return code2 == BK_ERROR_CODE_EXCEED_LIMIT;
    }

    public static boolean isNoPermission(int code2) {
        return code2 == BK_ERROR_CODE_NO_PERMISSION;
    }

    public static boolean isNeedImproveLimitation(int code2) {
        return code2 == BK_ERROR_CODE_NEED_IMPROVE_LIMITATION;
    }

    public static boolean isNeedVideo(int code2) {
        return code2 == BK_ERROR_CODE_NEED_VIDEO;
    }

    public static boolean isNeedSignLicense(int code2) {
        return code2 == BK_ERROR_CODE_NEED_SIGN_LICENSE;
    }
}
