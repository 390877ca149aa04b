package com.privirex.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.privirex.app.AppPreferences;
import com.privirex.app.ExchangeOrderDetailActivity;
import com.privirex.app.LockSetupActivity;
import com.privirex.app.LoginActivity;
import com.privirex.app.MainActivity;
import com.privirex.app.MessageActivity;
import com.privirex.app.NewsDetailActivity;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;
import com.privirex.app.SetupSecurityQuestionsActivity;
import com.privirex.app.WebViewActivity;
import com.privirex.app.customview.PopupMenuAdapter;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.message.TypeParam;
import com.privirex.app.protocol.privirex.ChatRequestTask;
import com.privirex.app.protocol.privirex.CustomerServiceTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.PriceLevel;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.service.PushAlarm;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The newer generation's helpers for screens, dialogs, formatting, files, device facts, push
 * notifications and the chat and customer-service pages. Many members are the counterparts of
 * util/Misc and reuse its logic.
 */
public class AppUtils {
    /**
     * The bech32 and the base58 address forms, mainnet and testnet.
     */
    private static final Pattern BITCOIN_ADDRESS = Pattern.compile(
            "^([13mn2][a-km-zA-HJ-NP-Z1-9]{25,34}|(bc1|tb1)[a-z0-9]{8,87})$");

    private AppUtils() {
    }

    // ---- strings

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getAppString(int resId) {
        return PrivirexApplication.getResourceString(resId);
    }

    /**
     * "value(extra)", e.g. an id followed by a name; a blank extra gives the value alone.
     */
    public static String appendBracketed(String value, String extra) {
        if (isBlank(extra)) {
            return nullToEmpty(value);
        }
        return nullToEmpty(value) + "(" + extra + ")";
    }

    public static String removeWhitespace(String input) {
        return input == null ? null : Misc.trimAll(input);
    }

    @SuppressWarnings("deprecation")
    public static String stripHtml(String html) {
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }

    public static boolean isEmail(String email) {
        return !isBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isNumeric(String value) {
        if (isBlank(value)) {
            return false;
        }
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isJsonObject(String content) {
        return Misc.isJsonObject(content);
    }

    /**
     * "[]" or "null", whitespace ignored.
     */
    public static boolean isEmptyArrayString(String json) {
        return Misc.isEmptyJsonArray(json);
    }

    /**
     * "{}" or "null", whitespace ignored.
     */
    public static boolean isEmptyObjectString(String json) {
        return Misc.isEmptyJsonObject(json);
    }

    public static JSONArray concatJsonArrays(JSONArray... arrays) throws JSONException {
        return Misc.concatJSONArrays(arrays);
    }

    // ---- numbers, dates

    /**
     * Rounds half up to the given number of decimals: 0.125 at 2 gives 0.13.
     */
    public static double roundDouble(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * At most four decimals and no trailing zeros: "1.50000" gives 1.5. Unparsable input gives "".
     */
    public static String formatDecimal(String number) {
        return Misc.trimZero(number);
    }

    /**
     * "Just now", "5 minutes ago", ... "1 month ago"; a null date gives "".
     */
    public static String formatTimeAgo(Date date) {
        return date == null ? "" : Misc.getTimeDiff(date);
    }

    /**
     * Time left until date as h:mm:ss, or mm:ss under an hour; null when the date is missing or
     * has passed.
     */
    public static String formatRemainingTime(Date date) {
        if (date == null) {
            return null;
        }
        long seconds = (date.getTime() - System.currentTimeMillis()) / 1000;
        if (seconds <= 0) {
            return null;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, rest);
    }

    public static long getUnixTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The device zone's standard offset from UTC in seconds, without daylight saving: UTC+8
     * gives 28800.
     */
    public static int getTimezoneRawOffset() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

    /**
     * The amount summed over the levels up to the clicked one: for SELL from the item to the end
     * of the list, otherwise from the start to the item, both inclusive.
     */
    public static double calcCumulativeAmount(List<PriceLevel> levels, PriceLevel item, TradeType tradeType) {
        double amount = 0;
        int index = levels.indexOf(item);
        if (index >= 0) {
            if (tradeType.equals(TradeType.SELL)) {
                for (int i = levels.size() - 1; i >= index; i--) {
                    amount += levels.get(i).amount;
                }
            } else {
                for (int i = 0; i <= index; i++) {
                    amount += levels.get(i).amount;
                }
            }
        }
        return amount;
    }

    /**
     * A watcher for amount inputs: a leading "." becomes "0." and at most eight decimals are kept.
     */
    public static TextWatcher createAmountTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.startsWith(".")) {
                    s.insert(0, "0");
                    return;
                }
                int dot = text.indexOf('.');
                if (dot >= 0 && text.length() - dot - 1 > 8) {
                    s.delete(dot + 9, text.length());
                }
            }
        };
    }

    // ---- crypto, encoding, requests

    public static String md5(String input) {
        return Misc.md5(input);
    }

    /**
     * Lowercase hex HMAC-SHA256 of data, keyed with the digest of the password that sign-up sends
     * as EHUP (the server holds that digest, not the password): the request signature.
     */
    public static String signRequest(String data, String password) {
        return Misc.getSignature(Misc.SIGNATURE_ALGORITHM_HMAC_SHA256, data, SignUtil.signWithDefaultKey(md5(password)));
    }

    /**
     * Form encoding in UTF-8, so spaces become '+'.
     */
    public static String urlEncode(String value) {
        return Misc.urlEncode(value);
    }

    /**
     * Base64 of the parameter's UTF-8 bytes, on one line.
     */
    public static String encodeParam(String param) {
        try {
            return Base64.encodeToString(param.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * name=value pairs joined by '&', unencoded, in the map's order.
     */
    public static String buildQueryString(Map<String, String> parameters) {
        return Misc.createQueryString(parameters);
    }

    /**
     * Null or empty input gives null.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        return Misc.sortMapByKey(map);
    }

    public static Set<String> getQueryParameterNames(Uri uri) {
        return Misc.getQueryParameterNames(uri);
    }

    /**
     * A signed JSON-RPC POST of the btcchina trade API; the parameters come twice, as the signed
     * query text and as the JSON of the body.
     */
    public static HttpPost buildJsonRpcRequest(String url, String method, String paramsQueryString, String paramsJsonString) throws Exception {
        return Misc.makeBtcchinaHttpPost(url, method, paramsQueryString, paramsJsonString);
    }

    /**
     * The address of a "bitcoin:address?amount=…" link or of a bare address; null when no valid
     * address is found.
     */
    public static String parseBitcoinUri(String text) {
        if (isBlank(text)) {
            return null;
        }
        String address = text.trim();
        if (address.toLowerCase(Locale.US).startsWith("bitcoin:")) {
            address = address.substring("bitcoin:".length());
            if (address.startsWith("//")) {
                address = address.substring(2);
            }
        }
        int query = address.indexOf('?');
        if (query >= 0) {
            address = address.substring(0, query);
        }
        return BITCOIN_ADDRESS.matcher(address).matches() ? address : null;
    }

    // ---- files

    /**
     * Reads a file of the app's private storage; null when it is missing.
     */
    public static String readFile(String fileName) {
        return Misc.readFileAsString(fileName);
    }

    /**
     * Replaces a file of the app's private storage.
     */
    public static void writeFile(String fileName, String data) {
        Misc.writeStringAsFile(fileName, data);
    }

    /**
     * Deletes a file of the app's private storage.
     */
    public static void deleteFile2(String fileName) {
        Misc.deleteFile(fileName);
    }

    /**
     * Creates the directory when missing and returns its path.
     */
    public static String ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The file path behind a file or media content uri; null when it cannot be found.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            path = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static void clearCookies(String url) {
        Misc.clearCookieByUrl(url);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) PrivirexApplication.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, nullToEmpty(text)));
    }

    // ---- device and app

    public static String getAndroidId() {
        return Misc.getCordovaDeviceUuid();
    }

    public static String getDeviceModel() {
        return Misc.getDeviceModel();
    }

    public static String getAndroidVersion() {
        return Misc.getAndroidVersion();
    }

    public static String getVersionName(Context context) {
        return Misc.getAppVersionName(context);
    }

    public static String getVersionCode(Context context) {
        return Misc.getAppVersionCode(context);
    }

    public static boolean isDebuggable(Context context) {
        return Misc.isDebuggable(context);
    }

    /**
     * The ISO country code in upper case ("CN"), from the SIM, then the network, then the system
     * locale; "" when none is known.
     */
    public static String getCountryCode() {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) PrivirexApplication.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
                if (isBlank(country)) {
                    country = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            country = null;
        }
        if (isBlank(country)) {
            country = Locale.getDefault().getCountry();
        }
        return nullToEmpty(country).trim().toUpperCase(Locale.US);
    }

    public static boolean isMiuiDevice() {
        try {
            BuildProperties properties = BuildProperties.load();
            return properties.getProperty("ro.miui.ui.version.code", null) != null
                    || properties.getProperty("ro.miui.ui.version.name", null) != null
                    || properties.getProperty("ro.miui.internal.storage", null) != null;
        } catch (IOException e) {
            return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }

    public static boolean isHuaweiDevice() {
        return nullToEmpty(Build.MANUFACTURER).toLowerCase(Locale.US).contains("huawei")
                || nullToEmpty(Build.BRAND).toLowerCase(Locale.US).contains("huawei");
    }

    /**
     * True while the system counts this process as the foreground one, as it does from the start
     * of the first screen's onCreate.
     */
    public static boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) PrivirexApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static String getSimpleClassName(Object object) {
        return object.getClass().getSimpleName();
    }

    public static Point getScreenSize() {
        return Misc.getScreenSize();
    }

    public static int dpToPx(int dp) {
        return Misc.dpToPx(dp);
    }

    public static int pxToDp(int px) {
        return Misc.pxToDp(px);
    }

    /**
     * Tags describing this install for the push platforms: version code, login state, model,
     * language and OS version, each with only letters, digits and '_'.
     */
    public static Set<String> getAnalyticsTags() {
        Set<String> tags = new HashSet<>();
        tags.add("va_" + getVersionCode(PrivirexApplication.getAppContext()));
        tags.add("sa_" + (AppPreferences.getInstance().isLoggedIn() ? "login" : "nologin"));
        tags.add("ma_" + getDeviceModel().replaceAll("[^A-Za-z0-9]", "_").toLowerCase(Locale.US));
        tags.add("la_" + LocaleUtils.toLanguageCode(AppPreferences.getInstance().getLanguageOfApp()));
        tags.add("oa_" + getAndroidVersion().replaceAll("[^A-Za-z0-9]", "_"));
        return tags;
    }

    /**
     * Applies the language to the app's resources; AUTO goes back to the system language.
     */
    @SuppressWarnings("deprecation")
    public static void setAppLanguage(LocaleUtils language) {
        Resources res = PrivirexApplication.getAppContext().getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = language == LocaleUtils.AUTO ? Resources.getSystem().getConfiguration().locale
                : new Locale(LocaleUtils.toLanguageCode(language));
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static MediaPlayer playSound(int resId) {
        return Misc.playSound(resId);
    }

    /**
     * Asks under 11, the request code whose result ScanPermissions, the caller's helper, handles.
     */
    public static void requestPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 11);
        }
    }

    // ---- theme

    /**
     * The resource id an attribute of the context's theme points to; 0 when it holds a literal.
     */
    public static int resolveAttributeResourceId(Context context, int attr) {
        return Misc.getThemeResource(context, attr);
    }

    public static String resolveAttributeString(Context context, int attr) {
        return Misc.getThemeResourceValue(context, attr);
    }

    /**
     * "#rrggbb" of a colour resource, alpha dropped.
     */
    public static String getColorHex(int colorResId) {
        int color = ContextCompat.getColor(PrivirexApplication.getAppContext(), colorResId);
        return String.format("#%06x", color & 0xFFFFFF);
    }

    /**
     * The depth and candle chart labels, as the chart page's JSON.
     */
    public static String buildChartLabelsJson(Context context) {
        return Misc.getChartNames(context);
    }

    /**
     * The theme's chart colours, as the chart page's JSON.
     */
    public static String buildThemeColorsJson(Context context) {
        return Misc.getChartThemes(context);
    }

    public static int getNotificationIcon() {
        return Misc.getNotificationIcon();
    }

    // ---- views

    /**
     * Makes the layout's R.id.toolbar the action bar, shows the title in its R.id.title view when
     * it has one, and shows the back arrow when asked. Returns null when there is no toolbar.
     */
    public static Toolbar setupToolbar(AppCompatActivity activity, int title, boolean showBack) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar == null) {
            return null;
        }
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
            actionBar.setDisplayShowTitleEnabled(false);
        } else if (toolbar.findViewById(R.id.toolbar_content) != null) {
            // The toolbar shows its own content, such as the logo.
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            actionBar.setTitle(title);
        }
        actionBar.setDisplayHomeAsUpEnabled(showBack);
        return toolbar;
    }

    /**
     * Puts the layout in place of the view with the id, at its position and with its layout
     * parameters. Nothing happens when the activity has no such view.
     */
    public static View replaceViewWithLayout(LayoutInflater inflater, Activity activity, int viewId, int layoutId) {
        View old = activity.findViewById(viewId);
        if (old == null || !(old.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) old.getParent();
        int index = parent.indexOfChild(old);
        View view = inflater.inflate(layoutId, parent, false);
        parent.removeViewAt(index);
        parent.addView(view, index, old.getLayoutParams());
        return view;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view.getWindowToken(), activity);
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        hideKeyboard(editText.getWindowToken(), activity);
    }

    public static void hideKeyboard(IBinder windowToken, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True for a touch outside the focused text field.
     */
    public static boolean shouldHideKeyboard(View focused, MotionEvent event) {
        if (focused instanceof EditText) {
            int[] location = new int[2];
            focused.getLocationInWindow(location);
            float x = event.getX();
            float y = event.getY();
            return x < location[0] || x > location[0] + focused.getWidth()
                    || y < location[1] || y > location[1] + focused.getHeight();
        }
        return false;
    }

    /**
     * Shows or hides the password of a text field, keeping the cursor at the end.
     */
    public static void togglePasswordVisibility(EditText editText) {
        int variation = editText.getInputType() & InputType.TYPE_MASK_VARIATION;
        boolean hidden = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        int inputClass = editText.getInputType() & InputType.TYPE_MASK_CLASS;
        if (inputClass == InputType.TYPE_CLASS_NUMBER) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER
                    | (hidden ? InputType.TYPE_NUMBER_VARIATION_NORMAL : InputType.TYPE_NUMBER_VARIATION_PASSWORD));
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | (hidden ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        }
        editText.setSelection(editText.getText().length());
    }

    public static void underlineText(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @SuppressWarnings("deprecation")
    public static void setHtmlText(Context context, TextView textView, String html) {
        Spanned text = Html.fromHtml(nullToEmpty(html));
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void scrollToBottom(final ScrollView scrollView) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The row view of the position while it is on screen, else null.
     */
    public static View getListItemView(ListView listView, int position) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            return null;
        }
        return listView.getChildAt(position - first);
    }

    /**
     * The checked button of the group, or null when none is checked.
     */
    public static View getCheckedRadioButton(RadioGroup group) {
        return Misc.getRadioGroupChecked(group);
    }

    /**
     * The activity's indeterminate progress in the title bar.
     */
    @SuppressWarnings("deprecation")
    public static void setProgressVisible(Activity activity, boolean visible) {
        activity.setProgressBarIndeterminateVisibility(visible);
    }

    /**
     * The red dot of a view with a tip: a circle in the hot colour at the top right corner.
     */
    public static void drawCircleIndicator(View view, Canvas canvas, ViewDimens dimens) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dimens.hotTextColor);
        paint.setStyle(Paint.Style.FILL);
        float radius = dimens.padding;
        canvas.drawCircle(view.getWidth() - radius - dimens.padding / 2f, radius + dimens.padding / 2f, radius, paint);
    }

    /**
     * Colours the rating's stars, keeping the empty ones as they are.
     */
    public static void setRatingColor(Context context, RatingBar ratingBar, int color) {
        Drawable drawable = ratingBar.getProgressDrawable();
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() >= 3) {
            LayerDrawable stars = (LayerDrawable) drawable;
            stars.getDrawable(1).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Up, down and unchanged prices take the theme's text_up, text_down and text_normal colours.
     */
    public static void setUpDownColor(Context context, TextView textView, UpDown upDown) {
        int attr = upDown == UpDown.UP ? R.attr.text_up : upDown == UpDown.DOWN ? R.attr.text_down : R.attr.text_normal;
        textView.setTextColor(ContextCompat.getColor(context, resolveAttributeResourceId(context, attr)));
    }

    // ---- icons (Iconify tags)

    public static void setIcon(TextView view, PrivirexIcon icon, int sizeDp) {
        view.setText(icon.getTagText(sizeDp));
    }

    /**
     * The icon before the view's current text.
     */
    public static void setIconPrefix(TextView view, PrivirexIcon icon) {
        view.setText(icon.getTagText() + " " + view.getText());
    }

    public static void setIconPrefixText(TextView view, PrivirexIcon icon, String text) {
        view.setText(icon.getTagText() + " " + nullToEmpty(text));
    }

    /**
     * The icon with its description below it.
     */
    public static void setIconDescription(TextView view, PrivirexIcon icon, String description) {
        view.setText(icon.getTagText() + "\n" + nullToEmpty(description));
    }

    public static void setLoadingSpinner(TextView view) {
        view.setText("{" + PrivirexIcon.bk_refresh.key() + " spin}");
    }

    // ---- spinners and popups

    public static <T> void setSpinnerItems(Context context, Spinner spinner, List<T> items) {
        setSpinnerItems(context, spinner, items, Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public static <T> void setSpinnerItemsCenter(Context context, Spinner spinner, List<T> items) {
        setSpinnerItems(context, spinner, items, Gravity.CENTER);
    }

    public static <T> void setSpinnerItemsRight(Context context, Spinner spinner, List<T> items) {
        setSpinnerItems(context, spinner, items, Gravity.END | Gravity.CENTER_VERTICAL);
    }

    private static <T> void setSpinnerItems(Context context, Spinner spinner, List<T> items, final int gravity) {
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, R.layout.spinner_item, android.R.id.text1,
                new ArrayList<T>(items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(gravity);
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Selects the item whose currency code is the given one; nothing changes when none has it.
     */
    public static void selectCurrency(Spinner spinner, String currencyCode) {
        if (currencyCode == null) {
            return;
        }
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            if (item instanceof Currency && ((Currency) item).getCurrencyCode().equals(currencyCode)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Selects the currency of the device's country when the spinner offers it, else the first.
     */
    public static void selectDefaultCurrency(Spinner spinner) {
        String code = null;
        try {
            code = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (Exception e) {
            code = null;
        }
        if (spinner.getCount() > 0) {
            spinner.setSelection(0);
        }
        selectCurrency(spinner, code);
    }

    /**
     * A popup list of the order rows, each with a red dot when its count is above zero; the
     * width is in dp.
     */
    public static ListPopupWindow createPopupWindow(Context context, int widthDp, OrderCountItem... items) {
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAdapter(new PopupMenuAdapter(new ArrayList<>(Arrays.asList(items)), context));
        popup.setWidth(dpToPx(widthDp));
        popup.setModal(true);
        return popup;
    }

    public static void setPopupMenuItems(Context context, ListPopupWindow popup, OrderCountItem... items) {
        popup.setAdapter(new PopupMenuAdapter(new ArrayList<>(Arrays.asList(items)), context));
    }

    // ---- toasts and dialogs

    public static void showToast(Context context, String message) {
        Boast.showText(context, nullToEmpty(message), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        Boast.showText(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        Boast.showText(context, nullToEmpty(message), duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        Boast.showText(context, resId, duration);
    }

    /**
     * The server's message when there is one, else the given text.
     */
    public static void showErrorMessage(Context context, int resId, String message) {
        showToast(context, isBlank(message) ? context.getString(resId) : message);
    }

    /**
     * The result's message when there is one, else the given text; a null result gives the text.
     */
    public static void showResultError(Context context, int resId, Result result) {
        showErrorMessage(context, resId, result == null ? null : result.getMsg());
    }

    /**
     * Dismisses a dialog that may already be gone, or whose window has been detached.
     */
    public static void dismissDialog(Dialog dialog) {
        Misc.forceCloseDialog(dialog);
    }

    /**
     * Shows the busy dialog and returns it.
     */
    public static ProgressDialog showProgressDialog(Context context, boolean cancelable) {
        ProgressDialog dialog = new MyProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setIndeterminate(true);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a dialog without a title holding the layout, and returns it.
     */
    public static Dialog createDialogView(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.show();
        return dialog;
    }

    /**
     * A message with only an OK button.
     */
    public static AlertDialog showMessageDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.prompt)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * A message that cannot be cancelled, with one OK button running the listener.
     */
    public static AlertDialog showPromptDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.prompt)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, listener)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showConfirmDialog(Context context, int message, DialogInterface.OnClickListener listener) {
        return showConfirmDialog(context, context.getString(message), listener, R.string.ok);
    }

    public static AlertDialog showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        return showConfirmDialog(context, message, listener, R.string.ok);
    }

    /**
     * OK (or the given label) runs the listener; Cancel only closes.
     */
    public static AlertDialog showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener, int positiveText) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.prompt)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A dialog that cannot be cancelled, with the first button as the positive one.
     */
    public static AlertDialog showTwoButtonDialog(Context context, String title, String message,
                                                  DialogInterface.OnClickListener positiveListener, int positiveText,
                                                  DialogInterface.OnClickListener negativeListener, int negativeText) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Asks to log in with the message: "log in" opens the login screen, "cancel" closes. The
     * dialog is shown before it is returned, so its buttons can be replaced.
     */
    public static AlertDialog showLoginDialog(final Context context, int message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.prompt)
                .setMessage(message)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.start(context);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showLoginRequiredDialog(Context context) {
        return showLoginDialog(context, R.string.msg_need_login);
    }

    public static void startLogin(Context context) {
        LoginActivity.start(context);
    }

    /**
     * True when the signed-in user has a security password. Otherwise a dialog with the message
     * offers to set one up, a cancel finishes the activity when finishOnCancel is set, and false
     * is returned. Logged out, false is returned without asking.
     */
    public static boolean checkSecurityPassword(Activity activity, boolean finishOnCancel) {
        return checkSecurityPassword(activity, finishOnCancel, R.string.msg_must_set_security_password);
    }

    public static boolean checkSecurityPassword(final Activity activity, final boolean finishOnCancel, int message) {
        AppPreferences preferences = AppPreferences.getInstance();
        if (!preferences.isLoggedIn()) {
            return false;
        }
        if (preferences.isSecurityPasswordSetted()) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.prompt)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SetupSecurityQuestionsActivity.start(activity);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    }
                })
                .show();
        return false;
    }

    // ---- navigation

    /**
     * False when the url is blank or no app can open it.
     */
    public static boolean openUrlInBrowser(Context context, String url) {
        if (isBlank(url)) {
            return false;
        }
        try {
            Misc.startExternalBrowser(context, url.trim());
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Finishes the activity that shows the web view.
     */
    public static void finishHostActivity(WebView webView) {
        Misc.closeOwnerActivityByView(webView);
    }

    /**
     * Asks for the lock pattern to be set up when none is, after a trade account was bound.
     */
    public static void requireLockSetup(Context context) {
        if (!AppPreferences.getInstance().isLockScreenSetup()) {
            LockSetupActivity.startActivity(context);
        }
    }

    /**
     * Opens the target of a notice or push: "news" an article, "url" a web page, "message" the
     * inbox, "exchange_order" an order. Any other type shows the pushed text, when there is one.
     */
    public static void handleDeepLink(Activity activity, String type, String id, String content) {
        if ("news".equals(type) && !isBlank(id)) {
            NewsDetailActivity.start(activity, id, false);
        } else if ("url".equals(type) && !isBlank(id)) {
            WebViewActivity.start(activity, id);
        } else if ("message".equals(type)) {
            if (AppPreferences.getInstance().isLoggedIn()) {
                MessageActivity.start(activity);
            } else {
                showLoginRequiredDialog(activity);
            }
        } else if ("exchange_order".equals(type) && !isBlank(id)) {
            if (AppPreferences.getInstance().isLoggedIn()) {
                ExchangeOrderDetailActivity.launch(activity, id);
            } else {
                showLoginRequiredDialog(activity);
            }
        } else if (!isBlank(content)) {
            showMessageDialog(activity, content);
        }
    }

    /**
     * Requests the chat page for the purpose (ChatRequestTask) and shows the page the server
     * returns.
     */
    public static void startChat(final Context context, int purpose, String targetId, String orderId) {
        ChatRequestTask.executeForChat(purpose, targetId, orderId, new OnTaskFinishedListener<String>() {
            @Override
            public void onTaskFinished(int code, String message, String html) {
                showHtmlPage(context, code, message, html);
            }
        }, context);
    }

    /**
     * Requests the customer-service page for the purpose (CustomerServiceTask) and shows it.
     */
    public static void startCustomerService(final Context context, int purpose, List<String> parameters) {
        CustomerServiceTask.execute(purpose, parameters, new OnTaskFinishedListener<String>() {
            @Override
            public void onTaskFinished(int code, String message, String html) {
                showHtmlPage(context, code, message, html);
            }
        }, context);
    }

    /**
     * Feedback goes through customer service.
     */
    public static void openFeedback(Context context) {
        startCustomerService(context, CustomerServiceTask.PURPOSE_FEEDBACK, null);
    }

    private static void showHtmlPage(Context context, int code, String message, String html) {
        if (Result.isFail(code) || isBlank(html)) {
            showToast(context, isBlank(message) ? context.getString(R.string.msg_fail_and_retry_later) : message);
            return;
        }
        String url;
        try {
            url = "data:text/html;charset=utf-8;base64," + Base64.encodeToString(html.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return;
        }
        WebViewActivity.start(context, url);
    }

    // ---- push

    /**
     * An alert starting with "*" is silent and only stores the time under next_upgrade_date; any
     * other alert starts the alarm sound.
     */
    public static void handlePushSoundAlarm(Context context, String content) {
        if (!isEmpty(content) && content.startsWith("*")) {
            SharedPreferences.Editor editor = context.getSharedPreferences("privirex", 0).edit();
            editor.putLong("next_upgrade_date", System.currentTimeMillis());
            editor.apply();
        } else {
            Intent startIntent = new Intent(context, PushAlarm.class);
            startIntent.setAction(PushAlarm.ACTION_START_SOUND);
            context.startService(startIntent);
        }
    }

    public static void stopPushAlarmSound(Context context) {
        Intent stopIntent = new Intent(context, PushAlarm.class);
        stopIntent.setAction(PushAlarm.ACTION_STOP_SOUND);
        context.startService(stopIntent);
    }

    /**
     * A tap opens MainActivity with the push's deep link (action_type, action_id, push_content);
     * dismissing the notification stops the alarm sound. A null or invalid param leaves the link
     * out.
     */
    public static void showPushNotification(Context context, int notifyId, String title, String content, TypeParam param) {
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("intent_type", "notification");
        if (param != null && param.isValid()) {
            resultIntent.putExtra("action_type", param.type);
            resultIntent.putExtra("action_id", param.paramId);
        }
        resultIntent.putExtra("push_content", content);
        // Each notification has its own request code, so each keeps its own link.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent deleteIntent = new Intent(context, PushAlarm.class);
        deleteIntent.setAction(PushAlarm.ACTION_STOP_SOUND);
        PendingIntent dismissIntent = PendingIntent.getService(context.getApplicationContext(),
                UUID.randomUUID().toString().hashCode(), deleteIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(contentIntent)
                .setDeleteIntent(dismissIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, builder.build());
    }
}
