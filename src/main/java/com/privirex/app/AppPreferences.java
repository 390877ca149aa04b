/*
 * Keeps the app's settings and cached server data as key-value pairs in one private
 * SharedPreferences file, reached through the single instance that getInstance returns. Each
 * getter reads straight from the store and falls back to a default, so no setting is held in a
 * field. The one exception is the parsed wordbook, which is cached in static fields under a class
 * lock and parsed again only when its stored JSON text changes. Objects, lists and maps pass
 * through getObject and putObject, which convert them to JSON with Gson and remove the key when
 * given null. Writes go through apply, so they are written in the background, except the crash
 * report, which uses commit.
 */
package com.privirex.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privirex.app.customview.LockPatternView;
import com.privirex.app.protocol.customticker.CustomTicker;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.marketconfig.MarketConfigs;
import com.privirex.app.protocol.privirex.common.model.AccountInfo;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.wordbook.Wordbook;
import com.privirex.app.util.AppTheme;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.CoinUnit;
import com.privirex.app.util.FloatingMode;
import com.privirex.app.util.LocaleUtils;
import com.privirex.app.util.NewsSource;
import com.privirex.app.util.SignInUpWay;
import com.privirex.app.util.Sound;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings store: one SharedPreferences file, "privirex", shared with UserManager and the
 * older Config. Objects are kept as JSON (gson).
 */
public class AppPreferences {
    /**
     * Name of the SharedPreferences file; changing it would leave every stored value behind in the
     * old file.
     */
    private static final String PREFERENCES_NAME = "privirex";

    /**
     * 3,600,000 ms; the L on the last factor makes the final multiplication use long arithmetic.
     */
    public static final long ONE_HOUR_MILLIS = 60 * 60 * 1000L;

    /**
     * Returned by getMainHost until setMainHost stores another value.
     */
    private static final String DEFAULT_MAIN_HOST = "https://exchange-app.example/";

    // Keys that first-commit code also reads or writes directly keep their lower-case names.
    static final String KEY_FLOATING_SERVICE_ENABLED = "floating_service_enabled";
    static final String KEY_NOTIFICATION_SOUND_LENGTH = "notification_sound_length";
    static final String KEY_NEXT_UPGRADE_DATE = "next_upgrade_date";
    /**
     * Removed together with KEY_AREA_CODE by clearCurrentActivity when clearInputs is true.
     */
    static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";
    static final String KEY_AREA_CODE = "KEY_AREA_CODE";
    static final String KEY_CURRENT_ACTIVITY = "KEY_CURRENT_ACTIVITY";

    static final String KEY_MAIN_HOST = "KEY_MAIN_HOST";
    static final String KEY_USER_LOGIN = "KEY_USER_LOGIN";
    static final String KEY_USER_ID = "KEY_USER_ID";
    static final String KEY_USER_NAME = "KEY_USER_NAME";
    static final String KEY_USER_EMAIL = "KEY_USER_EMAIL";
    static final String KEY_USER_PHONE = "KEY_USER_PHONE";
    static final String KEY_USER_PASSWORD = "KEY_USER_PASSWORD";
    static final String KEY_USER_AVATAR_URL = "KEY_USER_AVATAR_URL";
    static final String KEY_USER_KYC_LEVEL = "KEY_USER_KYC_LEVEL";
    static final String KEY_SECURITY_PASSWORD_SETTED = "KEY_SECURITY_PASSWORD_SETTED";
    static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    static final String KEY_PREFERRED_CURRENCY = "KEY_PREFERRED_CURRENCY";
    static final String KEY_NEWS_SOURCE = "KEY_NEWS_SOURCE";
    static final String KEY_THEME = "KEY_THEME";
    static final String KEY_AUTO_REFRESH = "KEY_AUTO_REFRESH";
    static final String KEY_REFRESH_INTERVAL = "KEY_REFRESH_INTERVAL";
    static final String KEY_TRADE_REFRESH_INTERVAL = "KEY_TRADE_REFRESH_INTERVAL";
    static final String KEY_FLOATING_REFRESH_INTERVAL = "KEY_FLOATING_REFRESH_INTERVAL";
    static final String KEY_NEWS_CONTENT_FONT_SIZE = "KEY_NEWS_CONTENT_FONT_SIZE";
    static final String KEY_FLOATING_MODE = "KEY_FLOATING_MODE";
    static final String KEY_FLOATING_MARKET = "KEY_FLOATING_MARKET";
    static final String KEY_FLOATING_PRICE = "KEY_FLOATING_PRICE";
    static final String KEY_NOTIFICATION_SOUND_FILE = "KEY_NOTIFICATION_SOUND_FILE";
    static final String KEY_NOTIFICATION_SOUND_FILE_LENGTH = "KEY_NOTIFICATION_SOUND_FILE_LENGTH";
    static final String KEY_TIP_UNIT = "KEY_TIP_UNIT";
    static final String KEY_TIP_AMOUNT = "KEY_TIP_AMOUNT";
    static final String KEY_MARKET_CONFIGS = "KEY_MARKET_CONFIGS";
    static final String KEY_MARKET_CONFIGS_VERSION = "KEY_MARKET_CONFIGS_VERSION";
    /**
     * Prefix; the coin type's string form is appended, so each coin gets its own key.
     */
    static final String KEY_MARKET_CONFIGS_OF_COIN = "KEY_MARKET_CONFIGS_OF_COIN_";
    static final String KEY_CUSTOM_TICKERS = "KEY_CUSTOM_TICKERS";
    static final String KEY_CUSTOM_TICKERS_SORTED = "KEY_CUSTOM_TICKERS_SORTED";
    /**
     * Prefix; the coin type's string form is appended, giving one primary market per coin.
     */
    static final String KEY_PRIMARY_MARKET_ID = "KEY_PRIMARY_MARKET_ID_";
    static final String KEY_UPLOAD_MARKET_TOP = "KEY_UPLOAD_MARKET_TOP";
    static final String KEY_LAST_BRIEF_ID = "KEY_LAST_BRIEF_ID";
    static final String KEY_LAST_WEIBO_ID = "KEY_LAST_WEIBO_ID";
    static final String KEY_RELOAD_NEWS_FLAG = "KEY_RELOAD_NEWS_FLAG";
    static final String KEY_RELOAD_WEIBO_FLAG = "KEY_RELOAD_WEIBO_FLAG";
    static final String KEY_READ_NEWS_IDS = "KEY_READ_NEWS_IDS";
    static final String KEY_LAST_EXCEPTION = "KEY_LAST_EXCEPTION";
    static final String KEY_LAST_CHECK_SYSTEM_MESSAGE_TIME = "KEY_LAST_CHECK_SYSTEM_MESSAGE_TIME";
    static final String KEY_IMPORTANT_SYSTEM_MESSAGE_LAST_ID = "KEY_IMPORTANT_SYSTEM_MESSAGE_LAST_ID";
    static final String KEY_INFO_SYSTEM_MESSAGE_LAST_ID = "KEY_INFO_SYSTEM_MESSAGE_LAST_ID";
    static final String KEY_EXCHANGE_CURRENCIES = "KEY_EXCHANGE_CURRENCIES";
    static final String KEY_DISABLED_PUSH_PLATFORMS = "KEY_DISABLED_PUSH_PLATFORMS";
    static final String KEY_WORDBOOK = "KEY_WORDBOOK";
    static final String KEY_WORDBOOK_GLOBAL_VERSION = "KEY_WORDBOOK_GLOBAL_VERSION";
    static final String KEY_DOWNLOAD_ID = "KEY_DOWNLOAD_ID";
    /**
     * Prefix; the owner's class name is appended.
     */
    static final String KEY_LAST_FRAGMENT = "KEY_LAST_FRAGMENT_";
    /**
     * Prefix; the market id is appended, so each bound market has its own account key.
     */
    static final String KEY_TRADE_MARKET_ACCOUNT = "KEY_TRADE_MARKET_ACCOUNT_";
    /**
     * Prefix; the market id is appended. hasAnyTradeMarketBinding finds bindings by scanning for
     * this prefix, so no other key may start with it.
     */
    static final String KEY_TRADE_MARKET_AUTHENTICATION = "KEY_TRADE_MARKET_AUTHENTICATION_";
    static final String KEY_LOCK_SCREEN_SETUP = "KEY_LOCK_SCREEN_SETUP";
    static final String KEY_LOCK_SCREEN_PATTERN = "KEY_LOCK_SCREEN_PATTERN";
    static final String KEY_LOCK_SCREEN_LAST_TIME = "KEY_LOCK_SCREEN_LAST_TIME";

    /**
     * Created lazily by getInstance; it holds no settings itself, only the Gson instance.
     */
    private static AppPreferences sInstance;

    /**
     * The wordbook is read for every list row, so the copy parsed from sWordbookJson is kept.
     */
    private static String sWordbookJson;
    /**
     * Parsed form of sWordbookJson; both fields are read and written only inside synchronized
     * (AppPreferences.class) blocks.
     */
    private static Wordbook sWordbook;

    /**
     * Used for every JSON conversion; getObject and putObject take an explicit Type so that
     * generic lists and maps keep their element types.
     */
    protected final Gson mGson = new Gson();

    /**
     * Protected so that a subclass can swap the store through prefs(); other callers use
     * getInstance.
     */
    protected AppPreferences() {
    }

    /**
     * Synchronized so that two threads calling it for the first time still get the same instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new AppPreferences();
        }
        return sInstance;
    }

    /**
     * Looked up on each use (Android keeps the instance), so a new application context, as in
     * tests, gets its own store.
     */
    protected SharedPreferences prefs() {
        // MODE_PRIVATE limits the file to this app.
        return PrivirexApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // ---- generic values

    public boolean hasPreference(String key) {
        // True whatever type of value the key holds.
        return prefs().contains(key);
    }

    public boolean getFlagOr(String key, boolean defaultValue) {
        // SharedPreferences throws ClassCastException if the key holds a value that is not a
        // boolean.
        return prefs().getBoolean(key, defaultValue);
    }

    public void setFlag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    protected <T> T getObject(String key, Type type) {
        // Returns null when the key is absent. Otherwise Gson builds a new object on each call, so
        // changing the result does not change the store until it is put back.
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        // Malformed JSON, or JSON that does not match type, reaches the caller as a Gson
        // exception.
        return mGson.fromJson(json, type);
    }

    protected void putObject(String key, Object value, Type type) {
        // Storing null removes the key, so a later getObject returns null instead of parsing a
        // stored "null".
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, mGson.toJson(value, type)).apply();
        }
    }

    // ---- hosts

    /**
     * Always ends with '/', since requests append relative paths to it.
     */
    public String getMainHost() {
        // Falls back to DEFAULT_MAIN_HOST until a host is saved.
        return prefs().getString(KEY_MAIN_HOST, DEFAULT_MAIN_HOST);
    }

    public void setMainHost(String host) {
        // Stores the value exactly as given; the trailing-slash rule stated on getMainHost depends
        // on the caller.
        prefs().edit().putString(KEY_MAIN_HOST, host).apply();
    }

    // ---- signed-in user

    public boolean isLoggedIn() {
        // False until saveSignInInfo sets it, and false again after clearSignInInfo.
        return prefs().getBoolean(KEY_USER_LOGIN, false);
    }

    public String getUserId() {
        // An empty string, not null, when no user is signed in; the password, email and phone
        // getters behave the same way.
        return prefs().getString(KEY_USER_ID, "");
    }

    public String getPassword() {
        return prefs().getString(KEY_USER_PASSWORD, "");
    }

    public String getUserEmail() {
        return prefs().getString(KEY_USER_EMAIL, "");
    }

    public String getUserPhone() {
        return prefs().getString(KEY_USER_PHONE, "");
    }

    /**
     * Stores the account just signed in: the email or the phone number (by the way it signed in),
     * the password, and the id, name and security-password state from the server. Cached data of a
     * previous user (avatar, KYC level) is dropped.
     */
    public void saveSignInInfo(SignInUpWay way, String account, String password, AccountInfo accountInfo) {
        // Example: with way PHONE, account is stored as the phone and the email is set empty. Any
        // other way stores it as the email with an empty phone, so at most one of the two holds
        // the account.
        boolean byPhone = way == SignInUpWay.PHONE;
        // All changes go into one editor, so they are applied together and a reader never sees old
        // and new user values mixed. accountInfo must not be null.
        prefs().edit()
                .putBoolean(KEY_USER_LOGIN, true)
                .putString(KEY_USER_EMAIL, byPhone ? "" : account)
                .putString(KEY_USER_PHONE, byPhone ? account : "")
                .putString(KEY_USER_PASSWORD, password)
                .putString(KEY_USER_ID, accountInfo.id)
                .putString(KEY_USER_NAME, accountInfo.name)
                .putBoolean(KEY_SECURITY_PASSWORD_SETTED, accountInfo.isSecurityPasswordEnabled())
                .remove(KEY_USER_AVATAR_URL)
                .remove(KEY_USER_KYC_LEVEL)
                .apply();
    }

    /**
     * Signs the user out: every value of the signed-in user is removed.
     */
    public void clearSignInInfo() {
        // KEY_USER_LOGIN is set to false instead of being removed; isLoggedIn returns false in
        // both cases.
        prefs().edit()
                .putBoolean(KEY_USER_LOGIN, false)
                .remove(KEY_USER_ID)
                .remove(KEY_USER_NAME)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_USER_PHONE)
                .remove(KEY_USER_PASSWORD)
                .remove(KEY_SECURITY_PASSWORD_SETTED)
                .remove(KEY_USER_AVATAR_URL)
                .remove(KEY_USER_KYC_LEVEL)
                .apply();
    }

    public void setPassword(String password) {
        // Changes only the password; the signed-in flag and the other user values stay as they
        // are.
        prefs().edit().putString(KEY_USER_PASSWORD, password).apply();
    }

    public boolean isSecurityPasswordSetted() {
        // Set from AccountInfo at sign-in and removed at sign-out, so it reads false when no one
        // is signed in.
        return prefs().getBoolean(KEY_SECURITY_PASSWORD_SETTED, false);
    }

    public String getUserAvatarUrl() {
        // Null, not empty, when unknown, unlike the other user strings.
        return prefs().getString(KEY_USER_AVATAR_URL, null);
    }

    public void setUserAvatarUrl(String url) {
        prefs().edit().putString(KEY_USER_AVATAR_URL, url).apply();
    }

    public int getUserKycLevel() {
        // 0 when no level is stored, which includes right after sign-in, since saveSignInInfo
        // drops the previous level.
        return prefs().getInt(KEY_USER_KYC_LEVEL, 0);
    }

    public void setUserKycLevel(int level) {
        prefs().edit().putInt(KEY_USER_KYC_LEVEL, level).apply();
    }

    // ---- language, currency, news source, theme

    /**
     * Kept by constant name, so Config reads the same value as its own Language.
     */
    public LocaleUtils getLanguageOfApp() {
        // Stored as the enum constant's name, so reordering the constants does not change what a
        // saved value means.
        String name = prefs().getString(KEY_LANGUAGE, null);
        for (LocaleUtils language : LocaleUtils.values()) {
            if (language.name().equals(name)) {
                return language;
            }
        }
        // Used when nothing is stored or when the stored name matches no constant.
        return LocaleUtils.fromOrdinal(0);
    }

    public void setLanguageOfApp(LocaleUtils language) {
        prefs().edit().putString(KEY_LANGUAGE, language.name()).apply();
    }

    public Currency2 getPreferredCurrency() {
        // Defaults to the name of CNY; how an unknown stored name is mapped is left to
        // Currency2.fromString.
        return Currency2.fromString(prefs().getString(KEY_PREFERRED_CURRENCY, Currency2.CNY.name()));
    }

    public void setPreferredCurrency(Currency2 currency) {
        prefs().edit().putString(KEY_PREFERRED_CURRENCY, currency.name()).apply();
    }

    public NewsSource getNewsSource() {
        // The loop handles unknown names itself: a stored name that matches no constant falls
        // through to ALL.
        String name = prefs().getString(KEY_NEWS_SOURCE, NewsSource.ALL.name());
        for (NewsSource source : NewsSource.values()) {
            if (source.name().equals(name)) {
                return source;
            }
        }
        return NewsSource.ALL;
    }

    public void setNewsSource(NewsSource source) {
        prefs().edit().putString(KEY_NEWS_SOURCE, source.name()).apply();
    }

    public AppTheme getTheme() {
        // Stored as the theme's tag, not its ordinal; if AppTheme.from gives null for the stored
        // tag, DARK is used.
        AppTheme theme = AppTheme.from(prefs().getInt(KEY_THEME, AppTheme.DARK.getTag()));
        return theme != null ? theme : AppTheme.DARK;
    }

    public void setTheme(AppTheme theme) {
        prefs().edit().putInt(KEY_THEME, theme.getTag()).apply();
    }

    // ---- refresh and display, in milliseconds and percent

    public boolean isAutoRefresh() {
        // Defaults to true, so refreshing is on while nothing has been saved.
        return prefs().getBoolean(KEY_AUTO_REFRESH, true);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        prefs().edit().putBoolean(KEY_AUTO_REFRESH, autoRefresh).apply();
    }

    public int getRefreshInterval() {
        // In milliseconds: 10000 is a 10-second default. The trade and floating intervals below
        // default to 5 and 3 seconds.
        return prefs().getInt(KEY_REFRESH_INTERVAL, 10000);
    }

    public void setRefreshInterval(int interval) {
        prefs().edit().putInt(KEY_REFRESH_INTERVAL, interval).apply();
    }

    public int getTradeRefreshInterval() {
        return prefs().getInt(KEY_TRADE_REFRESH_INTERVAL, 5000);
    }

    public void setTradeRefreshInterval(int interval) {
        prefs().edit().putInt(KEY_TRADE_REFRESH_INTERVAL, interval).apply();
    }

    public int getFloatingRefreshInterval() {
        return prefs().getInt(KEY_FLOATING_REFRESH_INTERVAL, 3000);
    }

    public void setFloatingRefreshInterval(int interval) {
        prefs().edit().putInt(KEY_FLOATING_REFRESH_INTERVAL, interval).apply();
    }

    public int getNewsContentFontSize() {
        // A percent of the normal size; 100 means unscaled.
        return prefs().getInt(KEY_NEWS_CONTENT_FONT_SIZE, 100);
    }

    public void setNewsContentFontSize(int percent) {
        prefs().edit().putInt(KEY_NEWS_CONTENT_FONT_SIZE, percent).apply();
    }

    // ---- floating window

    public FloatingMode getFloatingModel() {
        // Stored by the mode's id; a missing value gives HIDE's id, and an id that fromId does not
        // map also falls back to HIDE.
        FloatingMode mode = FloatingMode.fromId(prefs().getInt(KEY_FLOATING_MODE, FloatingMode.HIDE.getId()));
        return mode != null ? mode : FloatingMode.HIDE;
    }

    public void setFloatingModel(FloatingMode mode) {
        prefs().edit().putInt(KEY_FLOATING_MODE, mode.getId()).apply();
    }

    /**
     * The switch of the older floating window; read by BootReceiver.
     */
    public boolean isFloatingServiceEnabled() {
        return prefs().getBoolean(KEY_FLOATING_SERVICE_ENABLED, false);
    }

    public void setFloatingServiceEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_FLOATING_SERVICE_ENABLED, enabled).apply();
    }

    /**
     * A numeric market id; FloatingService parses it.
     */
    public String getFloatingMarket() {
        // Defaults to the string "1"; the value is kept as text.
        return prefs().getString(KEY_FLOATING_MARKET, "1");
    }

    public void setFloatingMarket(String marketId) {
        prefs().edit().putString(KEY_FLOATING_MARKET, marketId).apply();
    }

    public CoinUnit getFloatingPrice() {
        // Stored by ordinal, so reordering the CoinUnit constants changes the meaning of saved
        // values; an ordinal that fromOrdinal does not map falls back to BTC.
        CoinUnit unit = CoinUnit.fromOrdinal(prefs().getInt(KEY_FLOATING_PRICE, CoinUnit.BTC.ordinal()));
        return unit != null ? unit : CoinUnit.BTC;
    }

    public void setFloatingPrice(CoinUnit unit) {
        prefs().edit().putInt(KEY_FLOATING_PRICE, unit.ordinal()).apply();
    }

    // ---- notification sound

    public String getNotificationSoundFile() {
        // The file name written by setNotificationSound; defaults to "beep".
        return prefs().getString(KEY_NOTIFICATION_SOUND_FILE, "beep");
    }

    public void setNotificationSound(Sound sound) {
        // The file name and its length in seconds are written in one edit so they stay paired; the
        // length is stored as a float.
        prefs().edit()
                .putString(KEY_NOTIFICATION_SOUND_FILE, sound.getFileName())
                .putFloat(KEY_NOTIFICATION_SOUND_FILE_LENGTH, sound.getLengthSecond())
                .apply();
    }

    /**
     * Index of the chosen play length; read directly by PushAlarm.
     */
    public int getNotificationSoundLength() {
        // A separate key from KEY_NOTIFICATION_SOUND_FILE_LENGTH, which holds the chosen sound's
        // own length in seconds.
        return prefs().getInt(KEY_NOTIFICATION_SOUND_LENGTH, 0);
    }

    public void setNotificationSoundLength(int index) {
        prefs().edit().putInt(KEY_NOTIFICATION_SOUND_LENGTH, index).apply();
    }

    // ---- tip dialog

    public Currency2 getTipUnit() {
        return Currency2.fromString(prefs().getString(KEY_TIP_UNIT, Currency2.BTC.name()));
    }

    public void setTipUnit(Currency2 unit) {
        prefs().edit().putString(KEY_TIP_UNIT, unit.name()).apply();
    }

    public String getTipAmount() {
        // Kept as text and defaults to "0", so the amount stays exactly as it was entered.
        return prefs().getString(KEY_TIP_AMOUNT, "0");
    }

    public void setTipAmount(String amount) {
        prefs().edit().putString(KEY_TIP_AMOUNT, amount).apply();
    }

    // ---- market configs and custom tickers

    /**
     * A fresh copy on every call; null until configs were saved.
     */
    public MarketConfigs getMarketConfigs() {
        return getObject(KEY_MARKET_CONFIGS, MarketConfigs.class);
    }

    public void setMarketConfigs(MarketConfigs configs) {
        // Passing null removes the saved configs, after which getMarketConfigs returns null.
        putObject(KEY_MARKET_CONFIGS, configs, MarketConfigs.class);
    }

    public String getMarketConfigsVersion() {
        // A version string, "0" until one is saved.
        return prefs().getString(KEY_MARKET_CONFIGS_VERSION, "0");
    }

    public void setMarketConfigsVersion(String version) {
        prefs().edit().putString(KEY_MARKET_CONFIGS_VERSION, version).apply();
    }

    /**
     * Null when no configs are saved or the market is not among them.
     */
    public MarketConfig findMarketConfig(String marketId) {
        // Parses the whole saved JSON on each lookup, so looking up many markets repeats that work
        // each time.
        MarketConfigs configs = getMarketConfigs();
        return configs == null ? null : configs.getItem(marketId);
    }

    public MarketConfig getMarketConfigItem(String marketId) {
        // Gives the same result as findMarketConfig.
        return findMarketConfig(marketId);
    }

    public MarketConfigs getMarketConfigForCoin(CoinType coinType) {
        // String.valueOf turns a null coin type into "null", which gives a key of its own instead
        // of an exception.
        return getObject(KEY_MARKET_CONFIGS_OF_COIN + String.valueOf(coinType), MarketConfigs.class);
    }

    public void setMarketConfigForCoin(CoinType coinType, MarketConfigs configs) {
        putObject(KEY_MARKET_CONFIGS_OF_COIN + String.valueOf(coinType), configs, MarketConfigs.class);
    }

    /**
     * Null until a list was saved.
     */
    public List<CustomTicker> getCustomTickers() {
        // The anonymous TypeToken subclass carries the full generic type, so Gson builds
        // CustomTicker elements instead of plain maps.
        return getObject(KEY_CUSTOM_TICKERS, new TypeToken<ArrayList<CustomTicker>>() {
        }.getType());
    }

    public void setCustomTickers(List<CustomTicker> tickers) {
        // Copied into an ArrayList so the stored JSON matches the ArrayList type that
        // getCustomTickers reads back; null removes the list.
        putObject(KEY_CUSTOM_TICKERS, tickers == null ? null : new ArrayList<CustomTicker>(tickers),
                new TypeToken<ArrayList<CustomTicker>>() {
                }.getType());
    }

    /**
     * True while the local order (or content) of the custom tickers still has to be sent.
     */
    public boolean isCustomTickersSorted() {
        return prefs().getBoolean(KEY_CUSTOM_TICKERS_SORTED, false);
    }

    public void setCustomTickersSorted(boolean sorted) {
        prefs().edit().putBoolean(KEY_CUSTOM_TICKERS_SORTED, sorted).apply();
    }

    public String getPrimaryMarketId(CoinType coinType) {
        // Null when no primary market has been chosen for the coin.
        return prefs().getString(KEY_PRIMARY_MARKET_ID + String.valueOf(coinType), null);
    }

    public void setPrimaryMarketId(CoinType coinType, String marketId) {
        prefs().edit().putString(KEY_PRIMARY_MARKET_ID + String.valueOf(coinType), marketId).apply();
    }

    public boolean isUploadMarketTop() {
        return prefs().getBoolean(KEY_UPLOAD_MARKET_TOP, false);
    }

    public void setUploadMarketTop(boolean uploaded) {
        prefs().edit().putBoolean(KEY_UPLOAD_MARKET_TOP, uploaded).apply();
    }

    // ---- news

    public String getLastBriefId() {
        // Kept as text and "0" until an id is saved; the same holds for the weibo id.
        return prefs().getString(KEY_LAST_BRIEF_ID, "0");
    }

    public void setLastBriefId(String id) {
        prefs().edit().putString(KEY_LAST_BRIEF_ID, id).apply();
    }

    public String getLastWeiboId() {
        return prefs().getString(KEY_LAST_WEIBO_ID, "0");
    }

    public void setLastWeiboId(String id) {
        prefs().edit().putString(KEY_LAST_WEIBO_ID, id).apply();
    }

    public boolean isReloadNewsFlag() {
        // Both reload flags default to false.
        return prefs().getBoolean(KEY_RELOAD_NEWS_FLAG, false);
    }

    public void setReloadNewsFlag(boolean reload) {
        prefs().edit().putBoolean(KEY_RELOAD_NEWS_FLAG, reload).apply();
    }

    public boolean isReloadWeiboFlag() {
        return prefs().getBoolean(KEY_RELOAD_WEIBO_FLAG, false);
    }

    public void setReloadWeiboFlag(boolean reload) {
        prefs().edit().putBoolean(KEY_RELOAD_WEIBO_FLAG, reload).apply();
    }

    public boolean hasReadNewsId(String newsId) {
        // The default set is only returned, never stored, so reading does not create the key.
        return prefs().getStringSet(KEY_READ_NEWS_IDS, new HashSet<String>()).contains(newsId);
    }

    public void addReadNewsId(String newsId) {
        // The set handed out by getStringSet must not be changed, so a copy is stored.
        Set<String> ids = new HashSet<String>(prefs().getStringSet(KEY_READ_NEWS_IDS, new HashSet<String>()));
        ids.add(newsId);
        // Adding an id that is already present leaves the set unchanged.
        prefs().edit().putStringSet(KEY_READ_NEWS_IDS, ids).apply();
    }

    // ---- interrupted flows, crash report, server notices

    public String getCurrentActivity() {
        // Null when no screen is saved or after clearCurrentActivity.
        return prefs().getString(KEY_CURRENT_ACTIVITY, null);
    }

    /**
     * Forgets the interrupted screen; with clearInputs also the phone number and area code saved
     * with it.
     */
    public void clearCurrentActivity(boolean clearInputs) {
        // A single editor, so the screen and the inputs are removed in the same apply.
        SharedPreferences.Editor editor = prefs().edit().remove(KEY_CURRENT_ACTIVITY);
        if (clearInputs) {
            editor.remove(KEY_PHONE_NUMBER).remove(KEY_AREA_CODE);
        }
        editor.apply();
    }

    /**
     * The crash report saved for upload, or null.
     */
    public Map<String, String> getLastException() {
        // Null when no report is saved.
        return getObject(KEY_LAST_EXCEPTION, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    /**
     * Written as the process dies, so it is committed at once rather than applied later.
     */
    public void setLastException(Map<String, String> report) {
        // A null report is stored as the JSON text "null" instead of being removed;
        // getLastException then parses it back to null.
        prefs().edit().putString(KEY_LAST_EXCEPTION, mGson.toJson(report)).commit();
    }

    public void clearLastException() {
        // After this, getLastException returns null.
        prefs().edit().remove(KEY_LAST_EXCEPTION).apply();
    }

    public long getLastCheckSystemMessageTime() {
        // Epoch milliseconds; 0 means no check has been stamped.
        return prefs().getLong(KEY_LAST_CHECK_SYSTEM_MESSAGE_TIME, 0);
    }

    public void updateLastCheckSystemMessageTime() {
        // Stamps the current wall-clock time in epoch milliseconds.
        prefs().edit().putLong(KEY_LAST_CHECK_SYSTEM_MESSAGE_TIME, System.currentTimeMillis()).apply();
    }

    public int getImportantSystemMessageLastId() {
        // 0 until an id is saved; the info id below works the same way.
        return prefs().getInt(KEY_IMPORTANT_SYSTEM_MESSAGE_LAST_ID, 0);
    }

    public void setImportantSystemMessageLastId(int id) {
        prefs().edit().putInt(KEY_IMPORTANT_SYSTEM_MESSAGE_LAST_ID, id).apply();
    }

    public int getInfoSystemMessageLastId() {
        return prefs().getInt(KEY_INFO_SYSTEM_MESSAGE_LAST_ID, 0);
    }

    public void setInfoSystemMessageLastId(int id) {
        prefs().edit().putInt(KEY_INFO_SYSTEM_MESSAGE_LAST_ID, id).apply();
    }

    /**
     * The server's OTC currency list as it came: {"ver": "...", "list": ["CNY", ...]}.
     */
    public void saveExchangeCurrencies(String currencies) {
        // The JSON text is stored without being parsed.
        prefs().edit().putString(KEY_EXCHANGE_CURRENCIES, currencies).apply();
    }

    public void setDisabledPushPlatforms(List<Integer> platformIds) {
        // Copied into an ArrayList so the JSON matches the declared type; null removes the key.
        putObject(KEY_DISABLED_PUSH_PLATFORMS, platformIds == null ? null : new ArrayList<Integer>(platformIds),
                new TypeToken<ArrayList<Integer>>() {
                }.getType());
    }

    // ---- wordbook

    protected Wordbook loadWordbook() {
        // Locks on the class, because the cached fields are static and shared by every instance,
        // which a lock on the instance would not cover.
        synchronized (AppPreferences.class) {
            String json = prefs().getString(KEY_WORDBOOK, null);
            if (json == null) {
                return null;
            }
            // Compares the stored text with the text parsed last; when they are equal, the cached
            // object is returned without parsing. Example: after setWordbook saves new JSON, the
            // next call sees different text and parses it once.
            if (!json.equals(sWordbookJson)) {
                sWordbook = mGson.fromJson(json, Wordbook.class);
                sWordbookJson = json;
            }
            // Every caller receives the same cached object, so a change made by one caller is seen
            // by all of them.
            return sWordbook;
        }
    }

    /**
     * The server sends only the categories that changed, so they are merged into the saved ones.
     */
    public void setWordbook(Wordbook wordbook) {
        // Uses the same lock as loadWordbook, so a read cannot fall between this read, merge and
        // write.
        synchronized (AppPreferences.class) {
            String json = prefs().getString(KEY_WORDBOOK, null);
            // A fresh copy is merged, so the cached one stays as it was until the new one is saved.
            Wordbook saved = json == null ? new Wordbook() : mGson.fromJson(json, Wordbook.class);
            // Merges the received categories into the saved copy; which entries are replaced or
            // kept is decided by Wordbook.updateFrom.
            saved.updateFrom(wordbook);
            // The version is always taken from the received wordbook, even when it carries no
            // categories.
            saved.setVersion(wordbook.getVersion());
            // The new text no longer equals sWordbookJson, so the next loadWordbook parses it
            // again. wordbook must not be null.
            putObject(KEY_WORDBOOK, saved, Wordbook.class);
        }
    }

    public void setWordbookGlobalVersion(String version) {
        prefs().edit().putString(KEY_WORDBOOK_GLOBAL_VERSION, version).apply();
    }

    public String getWord(String category, String item, String attribute, String defaultValue) {
        Wordbook wordbook = loadWordbook();
        // Returns defaultValue when no wordbook has been saved.
        return wordbook == null ? defaultValue : wordbook.getWord(category, item, attribute, defaultValue);
    }

    // ---- upgrade

    /**
     * Date(0) until a check was scheduled.
     */
    public Date getNextUpgradeDate() {
        // The default of 0 gives the epoch, which is earlier than any current date.
        return new Date(prefs().getLong(KEY_NEXT_UPGRADE_DATE, 0));
    }

    public void setNextUpgradeDate(Date date) {
        // date must not be null.
        prefs().edit().putLong(KEY_NEXT_UPGRADE_DATE, date.getTime()).apply();
    }

    /**
     * Long.MAX_VALUE while no download is pending.
     */
    public long getDownloadId() {
        return prefs().getLong(KEY_DOWNLOAD_ID, Long.MAX_VALUE);
    }

    public void setDownloadId(long downloadId) {
        prefs().edit().putLong(KEY_DOWNLOAD_ID, downloadId).apply();
    }

    // ---- last selected tab of a tab fragment, by its class name

    public String getLastFragment(String ownerName) {
        // Keyed by the owner's class name, so each tab fragment keeps its own choice; null when
        // nothing is saved.
        return prefs().getString(KEY_LAST_FRAGMENT + ownerName, null);
    }

    public void setLastFragment(String ownerName, String buttonId) {
        prefs().edit().putString(KEY_LAST_FRAGMENT + ownerName, buttonId).apply();
    }

    // ---- bound trade market accounts, by market id

    public void saveTradeMarketBinding(String marketId, String account, Map<String, String> authentication) {
        // The account and the keys go in one edit. The map is copied into a HashMap so its JSON
        // reads back with the type used by getTradeMarketAuthentication; authentication must not
        // be null.
        prefs().edit()
                .putString(KEY_TRADE_MARKET_ACCOUNT + marketId, account)
                .putString(KEY_TRADE_MARKET_AUTHENTICATION + marketId,
                        mGson.toJson(new HashMap<String, String>(authentication)))
                .apply();
    }

    public void removeTradeMarketBinding(String marketId) {
        // Removes both keys, after which hasTradeMarketBinding returns false for this market.
        prefs().edit()
                .remove(KEY_TRADE_MARKET_ACCOUNT + marketId)
                .remove(KEY_TRADE_MARKET_AUTHENTICATION + marketId)
                .apply();
    }

    public boolean hasTradeMarketBinding(String marketId) {
        // A binding counts as present when its authentication key exists, whatever the account key
        // holds.
        return prefs().contains(KEY_TRADE_MARKET_AUTHENTICATION + marketId);
    }

    public boolean hasAnyTradeMarketBinding() {
        // getAll returns every entry in the file, so this scans all keys and stops at the first
        // one with the authentication prefix.
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(KEY_TRADE_MARKET_AUTHENTICATION)) {
                return true;
            }
        }
        return false;
    }

    public String getTradeMarketAccount(String marketId) {
        // An empty string when the market is not bound.
        return prefs().getString(KEY_TRADE_MARKET_ACCOUNT + marketId, "");
    }

    /**
     * The keys saved for the market; empty when it is not bound.
     */
    public HashMap<String, String> getTradeMarketAuthentication(String marketId) {
        HashMap<String, String> authentication = getObject(KEY_TRADE_MARKET_AUTHENTICATION + marketId,
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        // A new empty map replaces null, so callers can read the result without a null check.
        return authentication != null ? authentication : new HashMap<String, String>();
    }

    // ---- lock screen

    public boolean isLockScreenSetup() {
        return prefs().getBoolean(KEY_LOCK_SCREEN_SETUP, false);
    }

    public void setLockScreenSetup(boolean setup) {
        prefs().edit().putBoolean(KEY_LOCK_SCREEN_SETUP, setup).apply();
    }

    /**
     * Null when no pattern is stored.
     */
    public List<LockPatternView.Cell> getLockScreenPattern() {
        return getObject(KEY_LOCK_SCREEN_PATTERN, new TypeToken<ArrayList<LockPatternView.Cell>>() {
        }.getType());
    }

    public long getLockScreenLastTime() {
        // Epoch milliseconds of the last stamp; 0 when none has been made.
        return prefs().getLong(KEY_LOCK_SCREEN_LAST_TIME, 0);
    }

    public void updateLockScreenLastTime() {
        prefs().edit().putLong(KEY_LOCK_SCREEN_LAST_TIME, System.currentTimeMillis()).apply();
    }
}
