/*
 * Creates an account and returns an AccountInfoV3 built from the reply. signupWithEmail and
 * signupWithPhone both forward to execute with the matching AccessType and a null email, so the
 * address or number becomes the identifier value. execute hashes the password with md5, signs it,
 * encrypts the signature as EHUP, and adds the name, an optional email and an optional
 * verification. It then posts the JSON as text/plain.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.common.dao.SignupResultDao;
import com.privirex.app.protocol.privirex.common.model.AccountInfoV3;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.common.AccessType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SignUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SignupTask {

    public static void signupWithEmail(
            String email,
            String name,
            String password,
            int verifyWay,
            String smsCode,
            OnTaskFinishedListener<AccountInfoV3> listener,
            Context context) {
        execute(AccessType.EMAIL, email, name, password, null, verifyWay, smsCode, listener, context);
    }

    public static void signupWithPhone(
            String phone,
            String name,
            String password,
            int verifyWay,
            String smsCode,
            OnTaskFinishedListener<AccountInfoV3> listener,
            Context context) {
        execute(AccessType.PHONE, phone, name, password, null, verifyWay, smsCode, listener, context);
    }

    /**
     * phoneNumber is used as the identifier value for whatever accessType is given, including an
     * email address when called from signupWithEmail.
     */
    public static void execute(
            int accessType,
            String phoneNumber,
            String name,
            String password,
            String email,
            int verifyWay,
            String smsCode,
            OnTaskFinishedListener<AccountInfoV3> listener,
            Context context) {
        // 1. get EHUP
        String ehup = SignUtil.signWithDefaultKey(AppUtils.md5(password));
        String encryptedHup = SignUtil.encryptBytes(ehup.getBytes(), "", SignUtil.getPublicKey());

        // 2. build json
        RequestBuilder builder = new RequestBuilder()
                .setIdentifier(accessType, phoneNumber)
                .putData("name", name)
                .putData("EHUP", encryptedHup);
        // email is added as a separate field only when it is not blank. Both wrappers pass null,
        // so it appears only when execute is called directly.
        if (!AppUtils.isBlank(email)) {
            builder.putData("email", email);
        }
        // Verification is attached only for a non-blank smsCode; otherwise verifyWay is ignored.
        if (!AppUtils.isBlank(smsCode)) {
            builder.setVerifyWay(verifyWay, smsCode);
        }
        String jsonString = builder.toJson2();

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsonString);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().signup(body), listener, context, new DaoConverter<SignupResultDao, AccountInfoV3>() {
            @Override
            public AccountInfoV3 convert(SignupResultDao dao) throws Exception {
                // Only the user's name and id are taken from the reply, and the third argument is
                // always false here. A reply without user makes this converter throw
                // NullPointerException.
                return new AccountInfoV3(dao.user.name, dao.user.id, false);
            }
        });
    }

}
