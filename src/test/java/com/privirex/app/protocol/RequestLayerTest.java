/*
 * Tests the request layer below the tasks: RequestBuilder's signed envelope, Result's reading of
 * both answer shapes, and a full RegisterPushDeviceTask call through to the StandIn server. The
 * envelope test reads the clock before and after the build to bound the tonce. The call test
 * reuses one listener and one polling condition, resetting the stored code to Integer.MIN_VALUE
 * between the two calls.
 */
package com.privirex.app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privirex.app.StandIn;
import com.privirex.app.protocol.privirex.RegisterPushDeviceTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SignUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    @Test
    public void envelopeIsSignedOverItsOwnTextWithAFreshTonce() throws Exception {
        long before = System.currentTimeMillis();
        // setWriteAccess sets auth.access to type 1 with the given id, and signData returns the
        // whole envelope as text.
        String sent = new RequestBuilder().setWriteAccess("u1").setMsgId(7).putData("amount", "1.5").signData("pw");
        long after = System.currentTimeMillis();

        JSONObject envelope = new JSONObject(sent);
        String signedData = envelope.getString("signedData");
        // The sign is HMAC-SHA256 over the exact signedData string, keyed with the MD5 of the
        // password after signWithDefaultKey.
        assertEquals(SignUtil.hmacSha256(signedData, SignUtil.signWithDefaultKey(AppUtils.md5("pw"))), envelope.getString("sign"));
        JSONObject signed = new JSONObject(signedData);
        assertEquals(7, signed.getJSONObject("data").getInt("msgId"));
        assertEquals("1.5", signed.getJSONObject("data").getString("amount"));
        assertEquals(1, signed.getJSONObject("auth").getJSONObject("access").getInt("type"));
        assertEquals("u1", signed.getJSONObject("auth").getJSONObject("access").getString("id"));
        long tonce = signed.getJSONObject("auth").getLong("tonce");
        // The tonce is a millisecond time taken during the build.
        assertTrue(tonce >= before && tonce <= after);

        // toJson2 gives only the data part, with no auth and no sign.
        assertEquals("{\"data\":{\"msgId\":7}}", new RequestBuilder().setMsgId(7).toJson2());
    }

    @Test
    public void bothAnswerShapesAndTheLocalCodes() throws Exception {
        // In the code shape, code 5 means a phone must be bound, and data is exposed as a JSON
        // object.
        Result coded = new Result("{\"code\":5,\"message\":\"bind first\",\"data\":{\"x\":1}}");
        assertTrue(coded.isNeedBindPhone());
        assertEquals("bind first", coded.getMsg());
        assertEquals(1, coded.getData().getInt("x"));

        // In the result shape, " Success " with its spaces and capital still counts as success,
        // and the word as sent becomes the message.
        Result worded = new Result("{\"result\":\" Success \"}");
        assertTrue(worded.isSuccess());
        assertEquals(" Success ", worded.getMsg());

        Result failed = new Result("{\"result\":\"fail\",\"error\":\"no such user\"}");
        // A result word other than success maps to UNKNOWN_ERROR, and the error field becomes the
        // message.
        assertEquals(Result.UNKNOWN_ERROR, failed.getCode());
        assertEquals("no such user", failed.getMsg());

        // The local codes for network, conversion and re-login failures all count as failures.
        assertTrue(Result.isFail(Result.BK_ERROR_CODE_NET_FAIL));
        assertTrue(Result.isFail(Result.BK_ERROR_CODE_CONVERT_FAIL));
        assertTrue(Result.isFail(Result.BK_ERROR_CODE_RELOGIN_FAIL));
    }

    @Test
    public void retrofitCallReachesTheStandInAndANon2xxIsANetworkFailure() throws Exception {
        ApiServer server = StandIn.server();
        final int[] code = {Integer.MIN_VALUE};
        final String[] message = {null};
        OnTaskFinishedListener<Void> listener = new OnTaskFinishedListener<Void>() {
            @Override
            public void onTaskFinished(int statusCode, String msg, Void none) {
                code[0] = statusCode;
                message[0] = msg;
            }
        };
        Callable<Boolean> answered = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != Integer.MIN_VALUE;
            }
        };

        // The server stores platform 1 under the device id.
        RegisterPushDeviceTask.execute(1, null, "device-1", listener);
        StandIn.waitUntil("the call is answered", answered);
        assertEquals(Result.BK_ERROR_CODE_SUCCESS, code[0]);
        assertEquals(1, server.pushDevices().get("device-1").get("pushPlatform").getAsInt());

        code[0] = Integer.MIN_VALUE;
        // The next call to that path gets HTTP 503.
        server.failNext("account/m_register_push_device", 503);
        RegisterPushDeviceTask.execute(1, null, "device-2", listener);
        StandIn.waitUntil("the call is answered", answered);
        assertEquals(Result.BK_ERROR_CODE_NET_FAIL, code[0]);
        // A non-2xx answer becomes the network-failure code, with a message ending in ".503".
        assertTrue(message[0], message[0].endsWith(".503"));
        // The failed call stored nothing on the server.
        assertFalse(server.pushDevices().containsKey("device-2"));
    }
}
