/*
 * Singleton that reads and writes app settings through prefs(), a SharedPreferences object
 * supplied by AppPreferences. Every write uses apply(). That updates the in-memory values at once,
 * so later getters in the process see them, and writes to disk in the background. Each getter
 * falls back to a fixed default when its key is missing. Structured values are kept as JSON
 * strings: the exchange currencies as an object with "ver" and "list", and other objects through
 * getObject and putObject.
 */
package com.privirex.app;

import com.google.gson.reflect.TypeToken;
import com.privirex.app.protocol.privirex.ExchangePaymentMethodMetaTask.PaymentMethodMetaDao;
import com.privirex.app.protocol.wordbook.Wordbook;
import com.privirex.app.push.PushType;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings store seen from the account, exchange and push code. It reads and writes the same
 * "privirex" preferences as AppPreferences, of which it is a view with some more values.
 */
public class UserManager extends AppPreferences {
    /**
     * 60 * 1000 = 60000 milliseconds.
     */
    public static final long ONE_MINUTE_MILLIS = 60 * 1000L;

    /**
     * Returned by getMobileHost while KEY_MOBILE_HOST was never written.
     */
    private static final String DEFAULT_MOBILE_HOST = "https://exchange-app.example/";

    /**
     * These strings are the stored preference names; renaming one makes the values already saved
     * under it unreachable.
     */
    private static final String KEY_MOBILE_HOST = "KEY_MOBILE_HOST";
    private static final String KEY_EXCHANGE_LAST_TRANSACTION_ID = "KEY_EXCHANGE_LAST_TRANSACTION_ID";
    private static final String KEY_EXCHANGE_LAST_CURRENCY_CODE = "KEY_EXCHANGE_LAST_CURRENCY_CODE";
    private static final String KEY_LAST_PUSH_PLATFORM = "KEY_LAST_PUSH_PLATFORM";
    private static final String KEY_PAYMENT_METHOD_META = "KEY_PAYMENT_METHOD_META";

    /**
     * Offered until the server sent its own OTC currency list.
     */
    private static final String[] DEFAULT_EXCHANGE_CURRENCIES = {"CNY", "USD"};

    /**
     * Created lazily by getInstance.
     */
    private static UserManager sInstance;

    private UserManager() {
    }

    /**
     * Synchronized so two threads calling first cannot each create an instance.
     */
    public static synchronized UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    // ---- generic values

    public boolean getFlag(String key) {
        // A missing key reads false. A key stored with another type makes SharedPreferences throw
        // ClassCastException.
        return prefs().getBoolean(key, false);
    }

    public void setFlagValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getIntPreference(String key) {
        return prefs().getInt(key, 0);
    }

    public void setIntPreference(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * 0 when the time was never stamped.
     */
    public long getLastTimestamp(String key) {
        return prefs().getLong(key, 0);
    }

    public void setTimestampNow(String key) {
        // Wall-clock time, so it moves when the device clock is changed. An unstamped key reads 0,
        // so the current time minus it exceeds any interval such as ONE_MINUTE_MILLIS.
        prefs().edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public void removePreference(String key) {
        prefs().edit().remove(key).apply();
    }

    public void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }

    // ---- hosts and user

    /**
     * Host of the pages opened in a browser; ends with '/'.
     */
    public String getMobileHost() {
        return prefs().getString(KEY_MOBILE_HOST, DEFAULT_MOBILE_HOST);
    }

    public String getUserPassword() {
        return getPassword();
    }

    public void setUserName(String name) {
        prefs().edit().putString(KEY_USER_NAME, name).apply();
    }

    public void setSecurityPasswordSetted(boolean setted) {
        prefs().edit().putBoolean(KEY_SECURITY_PASSWORD_SETTED, setted).apply();
    }

    /**
     * Remembers the screen the user left with the home key, with what was typed into it, so that
     * MainActivity can reopen it.
     */
    public void saveCurrentActivity(String activityName, String phoneNumber, String areaCode) {
        // One editor, so the three values are applied together.
        prefs().edit()
                .putString(KEY_CURRENT_ACTIVITY, activityName)
                .putString(KEY_PHONE_NUMBER, phoneNumber)
                .putString(KEY_AREA_CODE, areaCode)
                .apply();
    }

    // ---- notification sound

    public float getNotificationSoundFileLength() {
        return prefs().getFloat(KEY_NOTIFICATION_SOUND_FILE_LENGTH, 0.5f);
    }

    // ---- wordbook

    public Wordbook getWordbook() {
        return loadWordbook();
    }

    public String getWordbookGlobalVersion() {
        return prefs().getString(KEY_WORDBOOK_GLOBAL_VERSION, "");
    }

    // ---- exchange

    private JSONObject loadExchangeCurrencies() {
        // Returns null both when nothing is stored and when the string is not a JSON object, so
        // callers treat the two alike.
        String json = prefs().getString(KEY_EXCHANGE_CURRENCIES, null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getExchangeCurrenciesVersion() {
        JSONObject currencies = loadExchangeCurrencies();
        // "" when no object is stored or it has no "ver".
        return currencies == null ? "" : currencies.optString("ver", "");
    }

    public List<Currency> getExchangeCurrencies() {
        List<Currency> list = new ArrayList<>();
        JSONObject currencies = loadExchangeCurrencies();
        // For example, {"ver":"3","list":["EUR"]} gives [EUR], and a missing or unparsable value
        // gives [CNY, USD]. An empty "list" gives an empty result, not the defaults. An entry that
        // is not an ISO 4217 code makes Currency.getInstance throw IllegalArgumentException.
        JSONArray codes = currencies == null ? null : currencies.optJSONArray("list");
        if (codes != null) {
            for (int i = 0; i < codes.length(); i++) {
                list.add(Currency.getInstance(codes.optString(i)));
            }
        } else {
            for (String code : DEFAULT_EXCHANGE_CURRENCIES) {
                list.add(Currency.getInstance(code));
            }
        }
        return list;
    }

    public String getExchangeLastTransactionId() {
        // Stored as a string; "0" when none was saved.
        return prefs().getString(KEY_EXCHANGE_LAST_TRANSACTION_ID, "0");
    }

    public void setExchangeLastTransactionId(String id) {
        prefs().edit().putString(KEY_EXCHANGE_LAST_TRANSACTION_ID, id).apply();
    }

    public void setExchangeLastCurrencyCode(String currencyCode) {
        prefs().edit().putString(KEY_EXCHANGE_LAST_CURRENCY_CODE, currencyCode).apply();
    }

    public PaymentMethodMetaDao getPaymentMethodMeta() {
        return getObject(KEY_PAYMENT_METHOD_META, PaymentMethodMetaDao.class);
    }

    public void savePaymentMethodMeta(PaymentMethodMetaDao meta) {
        putObject(KEY_PAYMENT_METHOD_META, meta, PaymentMethodMetaDao.class);
    }

    /**
     * The version of the saved meta, "" when none is saved.
     */
    public String getPaymentMethodMetaVersion() {
        PaymentMethodMetaDao meta = getPaymentMethodMeta();
        // "" when no meta is saved or its ver is null.
        return meta == null || meta.ver == null ? "" : meta.ver;
    }

    // ---- push

    /**
     * Null until the server sent the list.
     */
    public List<Integer> getDisabledPushPlatforms() {
        // The anonymous TypeToken subclass keeps the type ArrayList<Integer> at runtime, so Gson
        // builds Integer elements rather than its default number type.
        return getObject(KEY_DISABLED_PUSH_PLATFORMS, new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }

    public PushType getLastPushPlatform() {
        // A missing key reads as the id of PushType.UNKNOWN.
        return PushType.fromId(prefs().getInt(KEY_LAST_PUSH_PLATFORM, PushType.UNKNOWN.getId()));
    }

    public void setLastPushPlatform(PushType type) {
        // Stored by numeric id, which getLastPushPlatform maps back with PushType.fromId.
        prefs().edit().putInt(KEY_LAST_PUSH_PLATFORM, type.getId()).apply();
    }
}
