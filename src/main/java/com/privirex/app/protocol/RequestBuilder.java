/*
 * Builds one request as nested maps: an envelope holding an "auth" map and a "data" map, filled
 * through chained setters that each return the same builder. Auth setters record an access level
 * and id, a nonce under "tonce", encrypted password or answer material and a verify code. Data
 * setters wrap their arguments in small value objects and store them under named keys, and a later
 * put replaces an earlier one with the same key. The build step serializes with Gson: toJson2
 * emits only the data map wrapped as {"data": ...}, while signData and esignData serialize the
 * whole envelope and attach a signature computed over that exact JSON. The maps are never cleared,
 * so reusing a builder carries every earlier entry into the next output.
 */
package com.privirex.app.protocol;

import com.privirex.app.protocol.privirex.common.dao.EHSADao;
import com.privirex.app.protocol.privirex.common.dao.ESHSADao;
import com.privirex.app.protocol.privirex.common.dao.VerifyDao;
import com.privirex.app.protocol.privirex.common.model.Answer;
import com.privirex.app.protocol.common.Access;
import com.privirex.app.protocol.common.Payment;
import com.privirex.app.protocol.common.PhoneNumber;
import com.privirex.app.protocol.common.Service;
import com.privirex.app.protocol.common.Transfer;
import com.privirex.app.protocol.common.Verify;
import com.privirex.app.protocol.common.VerifyWay;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SignUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
    /**
     * Serialized whole by signData and esignData. It holds authParams and dataParams by reference,
     * so entries added to either inner map after construction still appear in it.
     */
    private Map<String,Object> envelope;
    private Map<String,Object> authParams;
    private Map<String,Object> dataParams;

    public RequestBuilder() {
        this.envelope = new HashMap<String, Object>();
        this.authParams = new HashMap<String,Object>();
        this.dataParams = new HashMap<String,Object>();

        this.envelope.put("auth", this.authParams);
        this.envelope.put("data", this.dataParams);
    }

    /**
     * Records access type 0 and stamps "tonce" with SignUtil.now(). The write, trade and admin
     * variants differ only in the codes 1, 2 and 3. Calling a second one replaces both "access"
     * and "tonce", because each map key holds one value.
     */
    public RequestBuilder setReadAccess(String id) {
        putAccess(0, id);
        setNonce(SignUtil.now());
        return this;
    }

    public RequestBuilder setWriteAccess(String id) {
        putAccess(1, id);
        setNonce(SignUtil.now());
        return this;
    }

    public RequestBuilder setTradeAccess(String id) {
        putAccess(2, id);
        setNonce(SignUtil.now());
        return this;
    }

    public RequestBuilder setAdminAccess(String id) {
        putAccess(3, id);
        setNonce(SignUtil.now());
        return this;
    }

    /**
     * Same access type 0 as setReadAccess, but "tonce" stays unset unless setNonce is called.
     */
    public RequestBuilder setAccessOnly(String id) {
        return putAccess(0, id);
    }

    private RequestBuilder putAccess(int type, String id) {
        return putAuth("access", new Access(type, id));
    }

    /**
     * Shares the "tonce" key with the access setters, so whichever of them runs last decides the
     * nonce that is sent.
     */
    public RequestBuilder setNonce(long nonce) {
        return putAuth("tonce", nonce);
    }

    /**
     * The password, passed through signWithDefaultKey, becomes the HMAC-SHA256 key over the
     * decimal text of nonce. That HMAC, the payload and keyId go to encryptString, and the result
     * is stored under "ESHSP". The nonce comes in as an argument and is not read from the "tonce"
     * entry.
     */
    public RequestBuilder putEncryptedPayload(String password, long nonce, String payload, String keyId) {
        String key = SignUtil.signWithDefaultKey(password);
        String ESHSP = SignUtil.encryptString(SignUtil.hmacSha256(String.valueOf(nonce), key), payload, keyId);
        return putAuth("ESHSP", ESHSP);
    }

    /**
     * Same derivation as putEncryptedPayload, but repeated per answer. Each answer's own text
     * yields the key, every entry encrypts the same answerString, and one ESHSADao per answer
     * keeps its id, in list order. An empty list stores an empty list under "ESHSAs".
     */
    public RequestBuilder putEncryptedAnswers(List<Answer> kAnswers, long nonce, String answerString, String keyId2) {
        List<ESHSADao> encryptedAnswers = new ArrayList<ESHSADao>();
        for(Answer answer : kAnswers) {
            String key2 = SignUtil.signWithDefaultKey(answer.getAnswer());
            String ESHSA = SignUtil.encryptString(SignUtil.hmacSha256(String.valueOf(nonce), key2), answerString, keyId2);
            encryptedAnswers.add(new ESHSADao(answer.getId(), ESHSA));
        }
        return putAuth("ESHSAs", encryptedAnswers);
    }

    public RequestBuilder setSmsVerify(String code) {
        return putVerifyCode(VerifyWay.SMS, code);
    }

    /**
     * This "verify" entry lives in the auth map and is separate from the data-map "verify" written
     * by setVerifyWay, so both can be present at once.
     */
    private RequestBuilder putVerifyCode(int type, String code) {
        return putAuth("verify", new VerifyDao(type, code));
    }
    private RequestBuilder putAuth(String key, Object value) {
        this.authParams.put(key, value);
        return this;
    }

    // data

    public RequestBuilder setMsgId(int msgId) {
        this.dataParams.put( "msgId", msgId);
        return this;
    }

    /**
     * Each set* data method uses a fixed key and delegates to a put* twin that takes the key as a
     * parameter. Two transfers, services or phone numbers therefore need distinct keys through the
     * put* form.
     */
    public RequestBuilder setTransfer(String receiverEmail, String amount, Payment payment) {
        return putTransfer("transfer", receiverEmail, amount, payment);
    }
    
    public RequestBuilder putTransfer(String key, String receiverEmail, String amount, Payment payment) {
        Transfer t = new Transfer(receiverEmail, amount, payment);
        this.dataParams.put(key, t);
        return this;
    }

    public RequestBuilder setService(int serviceId, String params) {
        return putService("service", serviceId, params);
    }

    public RequestBuilder putService(String key, int serviceId, String params) {
        Service s = new Service(serviceId, params);
        this.dataParams.put(key, s);
        return this;
    }

    public RequestBuilder setVerifyWay(int verifyWay, String verifyCode) {
        return putVerify("verify", verifyWay, verifyCode);
    }

    public RequestBuilder putVerify(String key, int verifyWay, String verifyCode) {
        Verify v = new Verify(verifyWay, verifyCode);
        this.dataParams.put(key, v);
        return this;
    }

    
    public RequestBuilder setIdentifier(int identifierType, String identifier) {
        return putAccessEntry("identifier", identifierType, identifier);
    }

    /**
     * Reuses the Access value type of the auth section, but stores it in the data map.
     */
    public RequestBuilder putAccessEntry(String key, int idType, String id) {
        return putData(key, new Access(idType, id));
    }

    public RequestBuilder setPhoneNumber(String areaCode, String phoneNumber) {
        return putPhoneNumber("phoneNumber", areaCode, phoneNumber);
    }

    public RequestBuilder putPhoneNumber(String key, String areaCode, String phoneNumber) {
        return putData(key, new PhoneNumber(areaCode, phoneNumber));
    }
    
    /**
     * Each answer's text, passed through signWithDefaultKey, fills the first argument of
     * encryptString, where putEncryptedAnswers passes the HMAC. The password is the second
     * argument for every answer. Results go to "EHSAs" in list order.
     */
    public RequestBuilder putEHSAnswers(List<Answer> kAnswers, String password, String hex64EhsKey) {
        List<EHSADao> encryptedA = new ArrayList<EHSADao>();
        for(Answer answer : kAnswers) {
            String encryptedAnswer = SignUtil.encryptString(SignUtil.signWithDefaultKey(answer.getAnswer()), password, hex64EhsKey);
            encryptedA.add(new EHSADao(answer.getId(), encryptedAnswer));
        }
        this.dataParams.put("EHSAs", encryptedA);
        return this;
    }

    public RequestBuilder putEHSPayload(String kPayload, String password, String hex64EhsKey) {
        // Same argument layout as putEHSAnswers, applied to a single payload.
        String encryptedPayload = SignUtil.encryptString(SignUtil.signWithDefaultKey(kPayload), password, hex64EhsKey);
        this.dataParams.put("EHSP", encryptedPayload);
        return this;
    }

    // put arbitrary data
    public RequestBuilder putData(String key, Object o) {
        // Overwrites any value under the same key, including keys the named setters use, such as
        // "verify" or "identifier".
        this.dataParams.put(key, o);
        return this;
    }

    // build

    public String toJson2() {
        // Only dataParams is serialized, so access, nonce and any auth entries are left out. The
        // Gson text is parsed again by org.json so that it nests under "data" as an object rather
        // than as a quoted string.
        Gson gson = new Gson();
        String js = gson.toJson(dataParams);
        // Stays empty if the JSON step throws, so the caller gets "" instead of an exception.
        String rval = "";
        try {
            JSONObject json = new JSONObject();
            json.put("data", new JSONObject(js));
            rval = json.toString();
        }catch(JSONException e){
        }
        return rval;
    }

    /**
     * The envelope is serialized once, and that same string is both signed and sent as
     * "signedData" as a string value. The receiver can therefore check the signature against the
     * exact text that was signed. Example shape:
     * {"sign":"…","signedData":"{\"auth\":{…},\"data\":{…}}"}. Anything put into the builder
     * afterwards is not covered.
     */
    public String signData(String primaryKey) {
        Gson gson = new Gson();
        String json = gson.toJson(this.envelope);
        String sign = AppUtils.signRequest(json, primaryKey);

        String rval = "";

        try{ 
              JSONObject request = new JSONObject();
              request.put("sign", sign);
              request.put("signedData", json);
              rval = request.toString();
        }catch(JSONException e){
        }

        return rval;
    }
    
    /**
     * Same layout as signData, but the signature comes from SignUtil.signAndEncrypt and sits under
     * "esign".
     */
    public String esignData(String primaryKey) {
        Gson gson = new Gson();
        String json = gson.toJson(this.envelope);
        String sign = SignUtil.signAndEncrypt(json, primaryKey);

        String rval = "";

        try{ 
              JSONObject request = new JSONObject();
              request.put("esign", sign);
              request.put("signedData", json);
              rval = request.toString();
        }catch(JSONException e){
        }

        return rval;
    }
}
