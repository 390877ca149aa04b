/*
 * Keeps the older settings API as a lazily created singleton that holds no values of its own.
 * Every instance method forwards to one call on the UserManager captured at construction, so reads
 * always show what the store currently holds. Language and currency are converted between enum
 * types by constant name. The JPush registration flag and last-attempt time are the only entries
 * this class stores under keys it names itself.
 */
package com.privirex.app;

import com.privirex.app.protocol.customticker.CustomTicker;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.marketconfig.MarketConfigs;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.util.Language;
import com.privirex.app.util.NewsSource;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The settings as the older code sees them. Every value lives in the one "privirex" store of
 * AppPreferences/UserManager, under the same keys, so both generations read what the other wrote.
 */
public class Config {
    /**
     * Key of the HMAC signature that SimpleHttpTask puts on POST requests.
     */
    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * Least time between two JPush registration attempts.
     */
    public static final long CHECK_REGISTER_JPUSH = UserManager.ONE_MINUTE_MILLIS;

    /**
     * Time after the last unlock before trading asks for the lock pattern again.
     */
    public static final long LOCK_SCREEN_INTERVAL = 5 * 60 * 1000L;

    // The keys JPushPlatform uses for the same registration.
    private static final String KEY_JPUSH_REGISTER_FLAG = "jpush_register_flag";
    /**
     * Holds a timestamp: written by setTimestampNow, read by getLastTimestamp and removed by
     * removeKey, while the flag key above is removed through removePreference.
     */
    private static final String KEY_LAST_REGISTER_JPUSH = "KEY_LAST_REGISTER_JPUSH";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Config sInstance;

    /**
     * Taken once in the constructor; every accessor goes through this reference.
     */
    private final UserManager mStore;

    private Config() {
        mStore = UserManager.getInstance();
    }

    /**
     * Synchronized so that two threads making the first call still share one instance.
     */
    public static synchronized Config getInstance() {
        if (sInstance == null) {
            sInstance = new Config();
        }
        return sInstance;
    }

    public String getHost() {
        return mStore.getMainHost();
    }

    // ---- signed-in user

    public boolean getUserIsLogin() {
        return mStore.isLoggedIn();
    }

    public String getUserId() {
        return mStore.getUserId();
    }

    public String getUserEmail() {
        return mStore.getUserEmail();
    }

    public String getUserPassword() {
        return mStore.getPassword();
    }

    public void clearUserLogin() {
        mStore.clearSignInInfo();
    }

    // ---- language, news source, currency

    /**
     * The app language, by the same constant name the newer LocaleUtils stores.
     */
    public Language getLanguage() {
        // Converts by constant name, so Language needs a constant with the same name as each value
        // getLanguageOfApp can return.
        return Language.fromString(mStore.getLanguageOfApp().name());
    }

    public NewsSource getNewsSource() {
        return mStore.getNewsSource();
    }

    public CurrencyType getPreferredCurrency() {
        // Same by-name conversion as getLanguage, here from the stored preferred currency to
        // CurrencyType.
        return CurrencyType.fromString(mStore.getPreferredCurrency().name());
    }

    // ---- refresh

    public boolean getAutoRefresh() {
        return mStore.isAutoRefresh();
    }

    public int getRefreshInterval() {
        return mStore.getRefreshInterval();
    }

    public int getTradeRefreshInterval() {
        return mStore.getTradeRefreshInterval();
    }

    public String getLastFragment(String ownerName) {
        // Keyed by ownerName, so each owner keeps its own last button id as written by
        // saveLastFragment.
        return mStore.getLastFragment(ownerName);
    }

    public void saveLastFragment(String ownerName, String buttonId) {
        mStore.setLastFragment(ownerName, buttonId);
    }

    // ---- upgrade

    public Date getNextUpgradeCheckDate() {
        return mStore.getNextUpgradeDate();
    }

    public void saveNextUpgradeCheckDate(Date date) {
        mStore.setNextUpgradeDate(date);
    }

    public void saveDownloadId(long downloadId) {
        mStore.setDownloadId(downloadId);
    }

    // ---- news

    public boolean getReloadWeiboFlag() {
        return mStore.isReloadWeiboFlag();
    }

    public void saveReloadWeiboFlag(boolean reload) {
        mStore.setReloadWeiboFlag(reload);
    }

    public String getLastBriefId() {
        return mStore.getLastBriefId();
    }

    public void saveLastBriefId(String id) {
        mStore.setLastBriefId(id);
    }

    public String getLastWeiboId() {
        return mStore.getLastWeiboId();
    }

    public void saveLastWeiboId(String id) {
        mStore.setLastWeiboId(id);
    }

    public int getImportantSystemMessageLastId() {
        return mStore.getImportantSystemMessageLastId();
    }

    public int getInfoSystemMessageLastId() {
        return mStore.getInfoSystemMessageLastId();
    }

    // ---- market configs and custom tickers

    public MarketConfigs getAllMarketsConfig() {
        return mStore.getMarketConfigs();
    }

    public MarketConfig getOneFromAllMarketsConfig(String marketId) {
        // Makes the same store call as getMarketConfigById, so both return the same config for a
        // given market id.
        return mStore.findMarketConfig(marketId);
    }

    public MarketConfig getMarketConfigById(String marketId) {
        return mStore.findMarketConfig(marketId);
    }

    public List<CustomTicker> getCustomTickers() {
        return mStore.getCustomTickers();
    }

    public void saveCustomTickers(List<CustomTicker> tickers) {
        mStore.setCustomTickers(tickers);
    }

    public void saveIsCustomMarketsTickerOrderChanged(boolean changed) {
        // The "order changed" flag is written through setCustomTickersSorted.
        mStore.setCustomTickersSorted(changed);
    }

    // ---- JPush registration

    public boolean getJpushRegisterFlag() {
        // Reads the flag kept under the JPushPlatform key, so both sides see one registration
        // state.
        return mStore.getFlag(KEY_JPUSH_REGISTER_FLAG);
    }

    public void saveJpushRegisterFlag(boolean registered) {
        mStore.setFlagValue(KEY_JPUSH_REGISTER_FLAG, registered);
    }

    public void clearJpushRegisterFlag() {
        mStore.removePreference(KEY_JPUSH_REGISTER_FLAG);
    }

    public long getLastRegisterJpushTime() {
        return mStore.getLastTimestamp(KEY_LAST_REGISTER_JPUSH);
    }

    public void saveLastRegisterJpushTime() {
        // Takes no argument: the store stamps the current time under the key.
        mStore.setTimestampNow(KEY_LAST_REGISTER_JPUSH);
    }

    public void clearRegisterJpushTime() {
        mStore.removeKey(KEY_LAST_REGISTER_JPUSH);
    }

    // ---- lock screen

    public boolean getLockScreenSetupFlag() {
        return mStore.isLockScreenSetup();
    }

    public long getLastLockScreenTime() {
        // Returns the time last written by updateLockScreenLastTime through
        // saveLastLockScreenTime.
        return mStore.getLockScreenLastTime();
    }

    public void saveLastLockScreenTime() {
        mStore.updateLockScreenLastTime();
    }

    // ---- bound trade market accounts

    public boolean getTradeMarketBoundAtLeastOne() {
        // True when the store holds a binding for any market; isTradeMarketBound checks just one
        // market id.
        return mStore.hasAnyTradeMarketBinding();
    }

    public boolean isTradeMarketBound(String marketId) {
        return mStore.hasTradeMarketBinding(marketId);
    }

    public void saveTradeMarketBoundAccount(String marketId, String accountName, Map<String, String> authentication) {
        // The account name and authentication map are saved together under the market id, and are
        // read back separately by the two getters below.
        mStore.saveTradeMarketBinding(marketId, accountName, authentication);
    }

    public Map<String, String> getTradeMarketBoundAuthenticationData(String marketId) {
        return mStore.getTradeMarketAuthentication(marketId);
    }

    public String getTradeMarketBoundAccountName(String marketId) {
        return mStore.getTradeMarketAccount(marketId);
    }

    public void clearTradeMarketBoundAccount(String marketId) {
        // Removes that market's binding as a whole, through one store call.
        mStore.removeTradeMarketBinding(marketId);
    }
}
