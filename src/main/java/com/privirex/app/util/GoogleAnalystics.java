/*
 * Holds the string names used for analytics and sends screen views and events through the
 * application's shared Google Analytics tracker. sendScreen first sets the screen name on the
 * tracker and then sends an app-view hit. The sendEvent overloads build an event hit from a
 * category, an action, a label and an optional value.
 */
package com.privirex.app.util;

import com.privirex.app.PrivirexApplication;
import com.google.analytics.tracking.android.MapBuilder;

public class GoogleAnalystics {
    /**
     * These fields are public and not final, so any assignment to them elsewhere changes the text
     * that is reported from then on.
     */
    public static String PRICE_CUSTOM = "price_custom";
    public static String ADD_CUSTOM_MARKET = "add_custom_market";
    public static String PRICE_SUMMARY = "price_summary";
    public static String PRICE_DETAIL = "price_detail";
    public static String NEWS_SUMMARY = "news_summary";
    public static String NEWS_DETAIL = "news_detail";
    public static String WEIBO = "weibo";
    public static String MINER_SUMMARY = "miner_summary";
    public static String MINER_DETAIL = "miner_detail";
    public static String NOTIFICATION_SUMMARY = "notification_summary";
    public static String NOTIFICATION_DETAIL = "notification_detail";
    public static String TRADE_MARKET_LIST = "trade_setting_bind_list";
    public static String LOGIN = "login";
    public static String SIGNUP = "signup";
    public static String SETTING = "setting";
    public static String MESSAGE = "message";
    public static String UPGRADE = "upgrade";
    public static String FEEDBACK = "feedback";
    public static String ABOUT = "about";
    public static String PICTURE = "picture";
    public static String BROWSER = "browser";
    public static String SHARE_LIST = "share_list";
    public static String SHARE_RANK = "share_rank";
    public static String MY_ASSET = "my_asset";
    public static String WITHDRAW = "withdraw";
    public static String TRADE_BIND = "trade_bind";
    public static String BIND_PHONE = "bind_phone";
    public static String UNBIND_PHONE = "unbind_phone";
    public static String QR_CODE_SCAN = "qr_code_scan";
    public static String TRAD_BIND_QR_CODE = "trade_bind_qr_code";
    public static String VERIFY_CODE = "verify_code";
    public static String USER_PANEL = "user_panel";

    /**
     * The CATEGORY_ and ACTION_ strings are meant for the category and action arguments of
     * sendEvent.
     */
    public static String CATEGORY_UI = "ui";
    public static String ACTION_SELECT = "select";
    public static String ACTION_CLICK_AD = "click_ad";
    public static String ACTION_CLICK_AD_PRICE_DETAIL_CONTENT = "click_ad_price_detail_content";
    public static String ACTION_CLICK_AD_PRICE_DETAIL_HEADER = "click_ad_price_detail_header";
    public static String ACTION_PRESS = "press";
    public static String ACTION_LONG_PRESS = "long_press";
    public static String ACTION_SWIPE = "swipe";
    public static String ACTION_SET_TOP = "set_top";

    /**
     * Each prefix ends in an underscore, so appending a name such as "btc" gives a complete string
     * like "trade_bind_success_btc".
     */
    public static String TRADE_BIND_SUCCESS_PREFIX = "trade_bind_success_";
    public static String TRADE_BIND_REMOVE_PREFIX = "trade_bind_remove_";
    public static String TRADE_BIND_ATTEMPT_PREFIX= "trade_bind_attempt_";

	/**
	 * Setting "&cd" on the shared tracker keeps that screen name on the tracker for later hits
	 * until it is set again, not only for this app view.
	 */
	public static void sendScreen(String screenName) {
		PrivirexApplication.getGaTracker().set("&cd", screenName);
		PrivirexApplication.getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	/**
	 * Sends a single event hit that carries a numeric value.
	 */
	public static void sendEvent(String category, String action, String label, long value) {
		PrivirexApplication.getGaTracker().send(MapBuilder.createEvent(category, action, label, value)
		        .build());
	}

	/**
	 * Passing null as the value makes MapBuilder send the event without a value field.
	 */
	public static void sendEvent(String category, String action, String label) {
		PrivirexApplication.getGaTracker().send(MapBuilder.createEvent(category, action, label, null)
		        .build());
	}
}
