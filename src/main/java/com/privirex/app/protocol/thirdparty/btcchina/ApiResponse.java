/*
 * Base reply type for JSON-RPC calls: it reads an optional "error" object into a numeric code and
 * message, reports success when the code is zero, and maps known codes to localized text.
 * Subclasses call the string constructor first and then parse their own "result" data from the
 * same text.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.ActionResult;
import com.privirex.app.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse implements ActionResult, Serializable
{
    /**
     * Used when there is no reply text; the object counts as a success.
     */
    public ApiResponse()
    {
        errorCode = 0;
    }

    public ApiResponse(String content) throws JSONException
    {
        errorCode = 0;
        // optJSONObject returns null when the reply has no "error" key, leaving the code at zero;
        // reply text that is not a JSON object throws JSONException here.
        JSONObject error = (new JSONObject(content)).optJSONObject("error");

        if (error != null)
        {
            // Both keys are required once an error object exists: getInt and getString throw
            // JSONException if either is missing.
            errorCode = error.getInt("code");
            errorMessage = error.getString("message");
        }
    }

    @Override
    public boolean isSuccess()
    {
        // Success depends only on the code, so an error object whose code is 0 still counts as
        // success.
        return (errorCode == 0);
    }

    @Override
    public String getMessage()
    {
        String message;

        // Each listed code picks its own string resource; any other value, including 0 on a
        // successful reply, falls to the unknown-error text.
        switch (errorCode)
        {
            case -32018: // Invalid price for the order
                message = AppUtils.getAppString(R.string.msg_invalid_price);
                break;

            case -32017: // Invalid type for the order
                message = AppUtils.getAppString(R.string.msg_invalid_type);
                break;

            case -32008: // Invalid amount for the order
                message = AppUtils.getAppString(R.string.msg_invalid_amount);
                break;

            case -32004: // Lack of balance of BTC
                message = AppUtils.getAppString(R.string.msg_lack_of_balance_btc);
                break;

            case -32003: // Lack of balance of CNY
                message = AppUtils.getAppString(R.string.msg_lack_of_balance_cny);
                break;

            case -32019: // Invalid parameter
                message = AppUtils.getAppString(R.string.msg_invalid_parameter);
                break;

            case -32005: // Invalid order
                message = AppUtils.getAppString(R.string.msg_invalid_order);
                break;

            case -32065: // Invalid coin parameter
                message = AppUtils.getAppString(R.string.msg_invalid_coin_parameter);
                break;

            case -32006: // Invalid user
                message = AppUtils.getAppString(R.string.msg_invalid_user);
                break;

            case -32000: // internal error
                message = AppUtils.getAppString(R.string.msg_internal_error);
                break;

            case -32086: // Order is still being processed
                message = AppUtils.getAppString(R.string.msg_order_processing);
                break;

            case -32007: // invalid coin.
                message = AppUtils.getAppString(R.string.msg_invalid_coin);
                break;

            case -32009: // invalid wallet address
                message = AppUtils.getAppString(R.string.msg_invalid_wallet_address);
                break;

            case -32010: // invalid withdraw
                message = AppUtils.getAppString(R.string.msg_invalid_withdraw);
                break;

            case -32011: // invalid recharge
                message = AppUtils.getAppString(R.string.msg_invalid_recharge);
                break;

            case -32062: // Not enough depth
                message = AppUtils.getAppString(R.string.msg_no_enough_depth);
                break;

            default:
                message = AppUtils.getAppString(R.string.msg_unknown_error);
                break;
        }

        return message;
    }

    /**
     * Zero means no error was reported; non-zero values come straight from the reply's error code.
     */
    protected int errorCode;
    protected String errorMessage;
}
