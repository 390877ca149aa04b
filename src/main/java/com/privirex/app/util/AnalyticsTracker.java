package com.privirex.app.util;

import com.google.analytics.tracking.android.MapBuilder;
import com.privirex.app.PrivirexApplication;

/**
 * Screen views and UI events sent to analytics through the application's tracker; the newer
 * generation's GoogleAnalystics. The names below are what reaches the reports, so changing one
 * starts a new name there.
 */
public class AnalyticsTracker {
    // screens
    public static final String priceCustom = "price_custom";
    public static final String addCustomMarket = "add_custom_market";
    public static final String priceSummary = "price_summary";
    public static final String priceDetail = "price_detail";
    public static final String newsSummary = "news_summary";
    public static final String newsDetail = "news_detail";
    public static final String minerSummary = "miner_summary";
    public static final String minerDetail = "miner_detail";
    public static final String notificationSummary = "notification_summary";
    public static final String notificationDetail = "notification_detail";
    public static final String login = "login";
    public static final String setting = "setting";
    public static final String message = "message";
    public static final String upgrade = "upgrade";
    public static final String picture = "picture";
    public static final String shareList = "share_list";
    public static final String shareRank = "share_rank";
    public static final String myAsset = "my_asset";
    public static final String withdraw = "withdraw";
    public static final String tradeBind = "trade_bind";
    public static final String tradeBindQrCode = "trade_bind_qr_code";
    public static final String verifyCode = "verify_code";
    public static final String userPanel = "user_panel";
    public static final String exchange = "exchange";
    public static final String negotiation = "negotiation";
    /**
     * Ends in an underscore so the order status joins it directly.
     */
    public static final String exchangeOrderList = "exchange_order_list_";

    // category and actions
    public static final String ui = "ui";
    public static final String select = "select";
    public static final String press = "press";
    public static final String clickAd = "click_ad";
    public static final String clickAdPriceDetailContent = "click_ad_price_detail_content";
    public static final String setTop = "set_top";

    // labels
    public static final String tradeByBest = "trade_by_best";
    public static final String tradeByDetail = "trade_by_detail";
    /**
     * These end in an underscore so a suffix joins them directly.
     */
    public static final String tradeBindSuccessPrefix = "trade_bind_success_";
    public static final String tradeBindRemovePrefix = "trade_bind_remove_";
    public static final String tradeBindAttemptPrefix = "trade_bind_attempt_";

    private AnalyticsTracker() {
    }

    public static void sendScreenView(String screenName) {
        // The screen name is set on the tracker first, so the view is recorded under it.
        PrivirexApplication.getGaTracker().set("&cd", screenName);
        PrivirexApplication.getGaTracker().send(MapBuilder.createAppView().build());
    }

    /**
     * The event goes without a value.
     */
    public static void sendEvent(String category, String action, String label) {
        PrivirexApplication.getGaTracker().send(MapBuilder.createEvent(category, action, label, null).build());
    }
}
