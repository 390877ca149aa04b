/*
 * Static helpers used across the app: date parsing and relative-time text, number formatting for
 * prices and amounts, private file I/O, hashing and HMAC signing, query-string building, cookie
 * clearing, push registration, lock-screen gating, and view and dialog shortcuts. Most helpers
 * reach the app through PrivirexApplication.getAppContext() and read or write persisted state
 * through Config.getInstance(). The number formatters share one static DecimalFormat whose
 * fraction-digit limits are changed right before each format call, so each result depends on the
 * limits that call applied. Push registration is gated by a saved success flag and a last-attempt
 * time in Config. reRegisterJpush clears both before it calls registerJPush again.
 */
package com.privirex.app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.Config;
import com.privirex.app.LockActivity;
import com.privirex.app.LockSetupActivity;
import com.privirex.app.LoginActivity;
import com.privirex.app.MainActivity;
import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.PriceAmount;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.protocol.thirdparty.btcchina.Authentication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Misc {
    /**
     * Private so the class is only a holder of static helpers and is never instantiated.
     */
    private Misc() {

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as a UTC+8 wall-clock time. Because every exception is
     * swallowed, unparseable or null input returns null.
     */
    public static Date privirexStringToDate(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            date = sdf.parse(dateString);

        } catch (Exception e) {

        }
        return date;
    }

    /**
     * The pattern ends in a zone field, so the offset written in the string fixes the instant and
     * no set zone is needed. Unparseable input yields null.
     */
    public static Date yunbiStringToDate(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
            date = sdf.parse(dateString);
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Reads month, day and time only, in UTC+8. With no year field, the result carries
     * SimpleDateFormat's default year rather than the current one. Any parse failure gives null.
     */
    public static Date bterStringToDate(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd' 'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            date = sdf.parse(dateString);

        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Formats date and time in the device locale and default zone, using the SHORT style for both
     * parts.
     */
    public static String dateToLocalString(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    public static String dateToMySqlString(Date date) {
        // Formats in the device's default zone, so it is the inverse of privirexStringToDate only on
        // a UTC+8 device.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Html.fromHtml drops the tags and turns entities into characters, e.g. "a &amp; <b>b</b>"
     * gives "a & b".
     */
    @SuppressWarnings("deprecation")
    public static String removeHtmlTags(String input) {
        return Html.fromHtml(input).toString();
    }

    /**
     * Picks the coarsest bucket the elapsed time exceeds, comparing strictly, so exactly one day
     * (86,400,000 ms) falls through to the hours branch and reads 24. Example: 12,000,000 ms ago
     * is above 3,600,000, so floor(12,000,000 / 3,600,000) = 3 is put before hours_before. A
     * future date gives a negative difference and ends in just_now.
     */
    public static String getTimeDiff(Date date) {
        String time_diff;
        Calendar cal = Calendar.getInstance();
        Date dnow = cal.getTime();
        long diff = dnow.getTime() - date.getTime();
        // The L suffix makes the 30-day product a long. 30 × 86,400,000 = 2,592,000,000 would
        // overflow int, while the 21-day product of 1,814,400,000 below still fits.
        if (diff > 30 * 86400000L) {
            time_diff = getStringAnyWhere(R.string.one_month_before);

        } else if (diff > 21 * 86400000) {
            time_diff = getStringAnyWhere(R.string.three_weeks_before);

        } else if (diff > 14 * 86400000) {
            time_diff = getStringAnyWhere(R.string.two_weeks_before);

        } else if (diff > 7 * 86400000) {
            time_diff = getStringAnyWhere(R.string.one_week_before);

        } else if (diff > 1 * 86400000) {
            time_diff = (int) Math.floor(diff / 86400000f) + getStringAnyWhere(R.string.days_before);

        } else if (diff > 1 * 3600000) {
            time_diff = (int) Math.floor(diff / 3600000f) + getStringAnyWhere(R.string.hours_before);

        } else if (diff > 1 * 60000) {
            // diff is a long, so this division is already integral and floor changes nothing.
            time_diff = (int) Math.floor(diff / 60000) + getStringAnyWhere(R.string.minutes_before);

        } else {
            time_diff = getStringAnyWhere(R.string.just_now);
        }
        return time_diff;
    }

    /**
     * True for null, empty and whitespace-only strings such as "  ".
     */
    public static boolean isEmptyOrNull(String value) {
        return !(value != null && value.trim().length() > 0);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns the dialog already showing and indeterminate. The caller keeps it to dismiss later,
     * for example through forceCloseDialog.
     */
    public static ProgressDialog showProgressDialog(Context context, boolean cancellable) {
        ProgressDialog dlg = new MyProgressDialog(context);
        dlg.setCancelable(cancellable);
        dlg.setIndeterminate(true);
        dlg.show();
        return dlg;
    }

    /**
     * Each showToast overload hands its arguments to Boast. The two-argument forms pass
     * LENGTH_LONG.
     */
    public static void showToast(Context context, int msg) {
        Boast.showText(context, msg, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String msg) {
        Boast.showText(context, msg, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String msg, int duration) {
        Boast.showText(context, msg, duration);
    }

    public static void showToast(Context context, int msg, int duration) {
        Boast.showText(context, msg, duration);
    }

    public static void showShortToast(Context context, String msg) {
        Misc.showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Resolves the resource id to text first so it can reuse the String overload with
     * LENGTH_SHORT.
     */
    public static void showShortToast(Context context, int msg) {
        Misc.showToast(context, context.getString(msg), Toast.LENGTH_SHORT);
    }

    /**
     * Only a trimmed "0" maps to false. "1", "2" or any other text is true.
     */
    public static boolean stringIntToBool(String value) {
        return !value.trim().equals("0");
    }

    /**
     * Looks in the app's private files directory, where a missing file has length 0 and so returns
     * false. The result reports the size test, not whether delete succeeded.
     */
    public static boolean deleteFileIfSizeGreaterThan(String fileName, int sizeByte) {
        File file = new File(PrivirexApplication.getAppContext().getFilesDir(), fileName);
        if (file.length() > sizeByte) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * MODE_PRIVATE replaces any earlier content, and the text is written in the platform default
     * charset. The finally block closes the writer even when write throws. I/O errors are only
     * logged, so the caller gets no signal that the write failed.
     */
    public static void writeStringAsFile(String fileName, String data) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    PrivirexApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE));
            try {
                outputStreamWriter.write(data);
            } finally {
                outputStreamWriter.close();
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Counterpart of writeStringAsFile: returns the whole private file as text, or null when the
     * file is missing or cannot be read.
     */
    public static String readFileAsString(String fileName) {
        String ret = null;
        try {
            InputStream inputStream = PrivirexApplication.getAppContext().openFileInput(fileName);

            if (inputStream != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8064];
                int rd;

                // Copies in 8064-byte chunks until read returns -1, so the whole file collects in
                // memory whatever its length.
                while ((rd = inputStream.read(buffer)) != -1) {
                    stream.write(buffer, 0, rd);
                }

                stream.flush();
                buffer = stream.toByteArray();
                // Decodes with the default charset, the same one the writer uses, so a write
                // followed by a read returns the same string.
                ret = new String(buffer);
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            Log.e("Exception", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("Exception", "Can not read file: " + e.toString());
        }

        return ret;
    }

    public static void deleteFile(String filename) {
        try {
            PrivirexApplication.getAppContext().deleteFile(filename);
        } catch (Exception e) {
            Log.e("Exception", "Can not delete file: " + e.toString());
        }
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex digits. If
     * the MD5 algorithm cannot be obtained, it returns an empty string.
     */
    public static String md5(String input) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops negative bytes from sign-extending. The padding loop
                // turns a single digit into two, e.g. 10 becomes "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Names a file by the URI's hash code in decimal, which carries a minus sign for negative
     * hashes, e.g. "-1234".
     */
    public static String UriToFilename(URI uri) {
        return String.valueOf(uri.hashCode());
    }

    /**
     * Gives an empty string when the package has no versionName or the lookup throws. The
     * exception is only logged.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionDesc", "Exception", e);
        }
        return versionName;
    }

    /**
     * Returns the integer versionCode as text, or an empty string if the own package is not found.
     * getJpushTags builds its version tag from this value.
     */
    public static String getAppVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionCode = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context
                    .getPackageName(), 0);
            versionCode = String.valueOf(packInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Joins the public external directory path and filename with no separator between them, so
     * filename has to start with its own separator, e.g. "/a.png".
     */
    public static boolean isFileExists(String folder, String filename) {
        File folder1 = new File(Environment.getExternalStoragePublicDirectory(folder)
                .getAbsolutePath() + filename);
        return folder1.exists();
    }

    /**
     * Uses the same path rule as isFileExists and returns File.delete's result, which is false
     * when nothing was removed.
     */
    public static boolean deleteFile(String folder, String filename) {
        File folder1 = new File(Environment.getExternalStoragePublicDirectory(folder)
                .getAbsolutePath() + filename);
        return folder1.delete();
    }

    /**
     * Copies the elements of each array, in argument order, into a new array. The inputs are only
     * read, and no arguments give an empty array.
     */
    public static JSONArray concatJSONArrays(JSONArray... arrs) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONArray arr : arrs) {
            for (int i = 0; i < arr.length(); i++) {
                result.put(arr.get(i));
            }
        }
        return result;
    }

    /**
     * Only the exact text "<br />" is replaced; "<br>" and "<br/>" stay as they are. The
     * replacement is the separator of the running system.
     */
    public static String removeBr(String input) {
        String lineSep = System.getProperty("line.separator");
        return input.replaceAll("<br />", lineSep);
    }

    /**
     * Turns char 12288 into a space and shifts each char from 65281 to 65374 down by 65248 onto 33
     * to 126. For example, 65281 becomes 33, which is '!'. Every other char is kept.
     */
    public static String stringToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c [i] == 12288) {
                c [i] = (char) 32;
                continue;
            }
            if (c [i] > 65280 && c [i]< 65375) {
                c [i] = (char) (c [i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * Replaces the listed bracket, exclamation and colon characters with their ASCII forms, then
     * deletes 『 and 』 and trims both ends.
     */
    public static String stringFilter(String input) {
        String replaced = input.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!").replaceAll("：", ":");//替换中文标号
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        return p.matcher(replaced).replaceAll("").trim();
    }

    /**
     * Stops the current load, loads an empty URL and reloads. A null view is ignored.
     */
    public static void stopWebView(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("");
            webView.reload();
        }
    }

    /**
     * The bound check runs inside the runnable 500 ms later, so it compares against the item count
     * at that moment. A position past the end is ignored rather than selected.
     */
    public static void listViewScrollToItem(final ListView listView, final int position) {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position < listView.getCount()) {
                    listView.setSelection(position);
                }
            }
        }, 500L);
    }

    /**
     * Builds a full-width divider one pixel tall. Its colour comes from the resource that the
     * theme's divider_default attribute points to, resolved by getThemeResource.
     */
    public static View getLineView(Context context) {
        View line = new View(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(layoutParams);
        line.setBackgroundColor(context.getResources().getColor(getThemeResource(context, R.attr.divider_default)));
        return line;
    }

    /**
     * Uses editText's window token, so the call acts on the window that contains that view.
     */
    public static void hidSoftInputKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static AlertDialog showLoginPromptDialog(final Context context) {
        return showLoginPromptDialog(context, R.string.msg_need_login);
    }

    /**
     * Builds, shows and returns a prompt whose positive button opens LoginActivity with the same
     * context. The negative listener is empty because an AlertDialog closes itself on any button
     * press.
     */
    public static AlertDialog showLoginPromptDialog(final Context context, int msg) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.prompt)
                .setMessage(msg)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LoginActivity.start(context);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Returns JSON holding the Wi-Fi MAC and a device_id. The device_id falls back from the
     * telephony device id to the MAC and then to ANDROID_ID, each taken only when the one before
     * is empty. Any exception, including a null system service, makes the result null.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * readLine strips line terminators and the lines are joined with nothing between them, so
     * "a\nb" becomes "ab". The reader is not closed, so closing the stream is left to the caller.
     */
    public static String inputStreamToString(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        InputStreamReader is = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(is);
        String read = br.readLine();
        while (read != null) {
            sb.append(read);
            read = br.readLine();
        }

        return sb.toString();
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either gives defaultValue,
     * e.g. {"k":null} returns the default. A present value of the wrong type still reaches
     * getString, getInt or getDouble, which may throw.
     */
    public static String getNullableJsonString(JSONObject jsonObject, String key, String defaultValue) throws Exception {
        return !jsonObject.isNull(key) ? jsonObject.getString(key) : defaultValue;
    }

    public static int getNullableJsonInt(JSONObject jsonObject, String key, int defaultValue) throws Exception {
        return !jsonObject.isNull(key) ? jsonObject.getInt(key) : defaultValue;
    }

    public static double getNullableJsonDouble(JSONObject jsonObject, String key, double defaultValue) throws Exception {
        return !jsonObject.isNull(key) ? jsonObject.getDouble(key) : defaultValue;
    }

    /**
     * Schedules MainActivity through AlarmManager 100 ms ahead, then ends the process with
     * System.exit. The system holds the alarm, so it fires after this process is gone.
     */
    public static void restartApp() {
        Context context = PrivirexApplication.getAppContext();
        Intent mStartActivity = new Intent(context, MainActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code before
        // this one is created.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,    mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100L, mPendingIntent);
        System.exit(0);

    }

    /**
     * Lets code without a Context fetch a string by delegating to PrivirexApplication. getTimeDiff
     * builds its labels this way.
     */
    public static String getStringAnyWhere(int resourceId) {
        return PrivirexApplication.getResourceString(resourceId);
    }

    /**
     * DeviceInfo
     **/

    public static String getCordovaDeviceUuid() {
        // Returns Settings.Secure.ANDROID_ID, the same value getDeviceInfo uses as its last
        // fallback.
        return Settings.Secure.getString(PrivirexApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Joins manufacturer and model with one space. getJpushTags turns each non-alphanumeric
     * character of the result into an underscore.
     */
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns only the lower-cased language part of the default locale, without the country.
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    /**
     * AUTO resolves to the current system language. Any other constant uses its enum name in lower
     * case as the language code.
     */
    public static void changeLanguage(Language language) {
        if (language.equals(Language.AUTO)) {
            changeLanguage(getSystemLanguage());
        } else {
            changeLanguage(language.name().toLowerCase());
        }
    }

    /**
     * Edits the application Resources' own Configuration object in place and pushes it back with
     * updateConfiguration, so later lookups through those Resources use the new locale. Only the
     * language is set; country and variant stay empty.
     */
    public static void changeLanguage(String languageCode) {
        Resources res = PrivirexApplication.getAppContext().getResources();
// Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(languageCode.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    /**
     * Unlike changeLanguage(AUTO), an AUTO setting here changes nothing and keeps the locale
     * already in force.
     */
    public static void setLanguageByConfig() {
        Language lan = Config.getInstance().getLanguage();
        if (lan == Language.AUTO) {
            return;
        }
        changeLanguage(lan);
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity. Without a handler
     * for the URL, startActivity throws ActivityNotFoundException.
     */
    public static void startExternalBrowser(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    /**
     * For a POST, reads the body and URL-decodes it as UTF-8, e.g. "a=1%262" gives "a=1&2". Any
     * other request type, or a POST without an entity, gives "". Reading consumes the entity, so
     * only a repeatable one such as a StringEntity can still be sent afterwards.
     */
    public static String getHttpEntityString(HttpUriRequest request) throws IOException {
        if (request instanceof HttpPost) {
            HttpEntity entity = ((HttpPost) request).getEntity();
            return entity == null ? "" : URLDecoder.decode(EntityUtils.toString(entity), "UTF-8");
        } else {
            return "";
        }
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the app's own ApplicationInfo.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
			/*debuggable variable will remain false*/
        }
        return debuggable;
    }

    /**
     * Shared by every numeric formatter below. Each call sets its fraction-digit limits just
     * before formatting, so those settings persist into whichever call comes next.
     */
    public static DecimalFormat formater;

    /**
     * Separators that createQueryString puts between a name and its value and between pairs.
     */
    private static final char PARAMETER_EQUALS_CHAR = '=';
    private static final char PARAMETER_DELIMITER = '&';

    static {
        // Fixes the decimal separator to '.' in every locale, so the output parses again with
        // stringToDouble. Grouping size 0 keeps the digits unseparated. FLOOR truncates toward
        // negative infinity, e.g. at two digits 1.239 gives 1.23 and -1.231 gives -1.24.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        formater = new DecimalFormat("0.00000000000", symbols);
        formater.setGroupingSize(0);
        formater.setRoundingMode(RoundingMode.FLOOR);
    }

    /**
     * Truncates by scaling up, casting to int and scaling back, then String.format prints exactly
     * `decimal` digits. Example: 1.2399 with decimal 2 gives 123.99, which is cast to 123, scaled
     * back to 1.23 and printed "1.23".
     */
    public static String formatToFixDecimalString(double d, int decimal) {
        double factor = Math.pow(10, decimal);
        return String.format("%." + decimal + "f", (((int)(d * factor)) / factor));
    }

    /**
     * Sets only the maximum fraction digits, to 1, which pulls the higher minimum left by the
     * other formatters down to 1, so the result shows one FLOOR-truncated decimal. For the "zh"
     * code, 12345 is divided by ten thousand and gives "1.2万". For other languages, 12345 is
     * divided by a thousand and gives "12.3k".
     */
    public static String formatToBriefString(double d) {
        formater.setMaximumFractionDigits(1);
        Language lan = Config.getInstance().getLanguage();
        if (Language.toLanguageCode(lan).equals("zh")) {
            if (d > 10000000) {
                return formater.format(d / 100000000.0) + "亿";
            } else if (d > 10000) {
                return formater.format(d / 10000.0) + "万";
            }
        } else {
            if (d > 1000000000) {
                return formater.format(d / 1000000000.0) + "b";
            } else if (d > 1000000) {
                return formater.format(d / 1000000.0) + "m";
            } else if (d > 1000) {
                return formater.format(d / 1000.0) + "k";
            }
        }

        return formater.format(d);
    }

    /**
     * Formats with exactly `decimal` fraction digits, FLOOR-truncated, then keeps at most length +
     * 1 characters, the extra one allowing for the point. A point left dangling at the end is
     * dropped, and a minus sign also counts toward the limit. Example with length 6 and decimal 5:
     * 1234.5 formats as "1234.50000" and is cut to "1234.50". With decimal 2, 123456.5 gives
     * "123456.50", which is cut to "123456." and returned as "123456".
     */
    public static String formatToFixLengthString(double d, int length, int decimal) {
        formater.setMaximumFractionDigits(decimal);
        formater.setMinimumFractionDigits(decimal);
        String strD = formater.format(d);
        if (length + 1 < strD.length()) {
            strD = strD.substring(0, length + 1);
        }
        return (strD.length() > 0) && (strD.charAt(strD.length() - 1) == '.') ?
                strD.substring(0, strD.length() - 1) : strD;
    }

    // price
    public static String formatPrice(CoinType coinType, double d) {
        // Every coin type gets six characters plus the point. BTC keeps two decimals, LTC three
        // and any other type five, e.g. BTC 4321.5 gives "4321.50" and another type 0.5 gives
        // "0.50000".
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d, 6, 2);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 6, 3);
        } else {
            return Misc.formatToFixLengthString(d, 6, 5);
        }
    }

    // price
    public static String formatPrice(Coin coin, double d) {
        // Uses the same widths and decimals as the CoinType overload, keyed by the Coin enum
        // instead.
        if (coin == Coin.BTC) {
            return Misc.formatToFixLengthString(d, 6, 2);
        } else if (coin == Coin.LTC) {
            return Misc.formatToFixLengthString(d, 6, 3);
        } else {
            return Misc.formatToFixLengthString(d, 6, 5);
        }
    }

    // stock price (股票价格)
    public static String formatStockPrice(double d) {
        // Six characters plus the point with three decimals, e.g. 12.5 gives "12.500".
        return Misc.formatToFixLengthString(d, 6, 3);
    }

    // income (实时收益)
    public static String formatIncome(CoinType coinType, double d) {
        // All three branches use width 7 and two decimals, so the coin type does not change the
        // output.
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d, 7, 2);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 7, 2);
        } else {
            return Misc.formatToFixLengthString(d, 7, 2);
        }
    }

    // income_paid_unpaid (已支付/未支付)
    public static String formatIncomePaidUnpaid(CoinType coinType, double d) {
        // Every branch uses width 12 with five decimals, e.g. 1.5 gives "1.50000".
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d, 12, 5);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 12, 5);
        } else {
            return Misc.formatToFixLengthString(d, 12, 5);
        }
    }

    // hash_rate (算力)
    public static String formatHashRate(CoinType coinType, double d) {
        // BTC input is divided by one million and gets the t_per_second label, e.g. 2,500,000
        // gives "2.500" plus the label. LTC is shown as given with m_per_second, and other types
        // get no unit.
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d / 1000.0 / 1000.0, 7, 3) + PrivirexApplication.getResourceString(R.string.t_per_second);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 7, 3) + PrivirexApplication.getResourceString(R.string.m_per_second);
        } else {
            return Misc.formatToFixLengthString(d, 7, 3);
        }
    }

    // income_amount
    public static String formatIncomeAmount(CoinType coinType, double d) {
        // Width 6 and four decimals for every type, e.g. 0.12345 gives "0.1234".
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d, 6, 4);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 6, 4);
        } else {
            return Misc.formatToFixLengthString(d, 6, 4);
        }
    }
    
    // amount
    public static String formatAmount(CoinType coinType, double d) {
        // Width 7 and four decimals whatever the coin type.
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d, 7, 4);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 7, 4);
        } else {
            return Misc.formatToFixLengthString(d, 7, 4);
        }
    }

    // bonus
    public static String formatBonus(CoinType coinType, double d) {
        // BTC and LTC keep four decimals and other types two, all within width 6.
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d, 6, 4);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 6, 4);
        } else {
            return Misc.formatToFixLengthString(d, 6, 2);
        }
    }

    /**
     * At width 20, ordinary values are never cut, so only the decimal count shapes the text: 2 for
     * BTC, 3 for LTC and 5 for other types.
     */
    public static String formatNotificationDifference(CoinType coinType, double d) {
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d, 20, 2);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 20, 3);
        } else {
            return Misc.formatToFixLengthString(d, 20, 5);
        }
    }

    // ticker_change
    public static String formatPercent(double d) {
        // Scales a fraction to percent and truncates to two places, e.g. 0.012345 gives "1.23%".
        return Misc.formatToFixDecimalString(d * 100.0, 2) + "%";
    }

    /**
     * Null or blank input gives 0.0, and commas become points, so "1,5" parses as 1.5. A string
     * holding both, such as "1,234.5", turns into "1.234.5" and Double.valueOf throws
     * NumberFormatException.
     */
    public static Double stringToDouble(String value) {
        if (isEmptyOrNull(value)) {
            return 0.0;
        }
        return Double.valueOf(value.replace(",", "."));
    }

    /**
     * Each tag is a short prefix plus a value: the version code, login state, sanitised model, a
     * group number, the language code and the sanitised OS release. The group is the registration
     * ID's hash code modulo 100, which keeps the sign in Java, so it ranges from -99 to 99.
     */
    public static Set<String> getJpushTags() {
        Set<String> tags = new HashSet<>();
        // version (versionCode)
        tags.add("va_" + getAppVersionCode(PrivirexApplication.getAppContext()));
        // login status
        tags.add("sa_" + (Config.getInstance().getUserIsLogin() ? "login" : "nologin"));
        // Model
        tags.add("ma_" + Misc.getDeviceModel().replaceAll("[^A-Za-z0-9]", "_").toLowerCase());
        // JPush message group
        tags.add("ga_" + String.valueOf(JPushInterface.getRegistrationID(PrivirexApplication.getAppContext()).hashCode() % 100));
        // 语言
        tags.add("la_" + Language.toLanguageCode(Config.getInstance().getLanguage()));
        // OS version
        tags.add("oa_" + Misc.getAndroidVersion().replaceAll("[^A-Za-z0-9]", "_"));
        return tags;
    }

    /**
     * Signs the parameter string with Authentication.getSignature and sends the access key and
     * signature as HTTP Basic credentials. The string is built from tonce, access key, request
     * method, id 1, method and the query-form params. The Json-Rpc-Tonce header and the JSON-RPC
     * body repeat the same tonce, method and id, so they must match the signed string.
     * paramsJsonString is pasted between the brackets as it is, so it must already be valid
     * comma-separated JSON values.
     */
    public static HttpPost makeBtcchinaHttpPost(String url, String method, String paramsQueryString, String paramsJsonString) throws Exception {
        // Milliseconds times 1000, a microsecond-scale number that grows from one call to the
        // next.
        String tonce = "" + (System.currentTimeMillis() * 1000);
        String paramsStr ="tonce=" + tonce +
                "&accesskey=" + Authentication.getAccessKey() +
                "&requestmethod=post" +
                "&id=1" +
                "&method=" + method +
                "&params=" + paramsQueryString;
// compute signature:
        String hash = Authentication.getSignature(paramsStr, Authentication.getSecretKey());
// build authorization:
        String userpass = Authentication.getAccessKey() + ":" + hash;
        // NO_WRAP stops Base64 from adding a line break, which would end up inside the header
        // value.
        String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Json-Rpc-Tonce", tonce);
        httpPost.setHeader("Authorization", basicAuth);
        String postStr = "{\"method\": \"" + method + "\", \"params\":[" + paramsJsonString +"], \"id\": 1}";
        httpPost.setEntity(new StringEntity(postStr));
        return httpPost;
    }

    /**
     * Uses Display.getSize from API 13 up and the older width and height getters below it. Both
     * read the default display of the application context.
     */
    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) PrivirexApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    /**
     * Round-trips the text through Double and BigDecimal and prints at most four decimals without
     * trailing zeros, e.g. "1.50000" gives "1.5" and "2.000" gives "2". Null or unparsable text
     * returns the empty string, since every exception is swallowed.
     */
    public static String trimZero(String num) {
        String result = "";
        try {
            BigDecimal bd = new BigDecimal(Double.valueOf(num));
            DecimalFormat df = new DecimalFormat("0.####");
            result = df.format(bd);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Takes seconds since the epoch and multiplies them by 1000 for the millisecond Date
     * constructor.
     */
    public static Date timeStampToDate(long timestamp) {
        return new Date(timestamp * 1000);
    }

    // trade_fee
    public static String formatTradeFee(CoinType coinType, double d) {
        // Width 8 with seven decimals for every coin type, e.g. 0.5 gives "0.5000000".
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d, 8, 7);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 8, 7);
        } else {
            return Misc.formatToFixLengthString(d, 8, 7);
        }
    }

    // daily_limit
    public static String formatDailyLimit(CoinType coinType, double d) {
        // Width 8 and two decimals regardless of coin type.
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d, 8, 2);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 8, 2);
        } else {
            return Misc.formatToFixLengthString(d, 8, 2);
        }
    }

    /**
     * Width 9 with four decimals, e.g. 6.25 gives "6.2500".
     */
    public static String formatCny(double d) {
        return Misc.formatToFixLengthString(d, 9, 4);
    }

    /**
     * Two gates run before any push call. A saved success flag ends the call, and so does an
     * attempt within Config.CHECK_REGISTER_JPUSH of the last saved attempt. The attempt time is
     * saved before calling out, so a failed registration waits out the full period before the next
     * try.
     */
    public static void registerJPush() {
        Log.d("JPush", "try to register");

        if (Config.getInstance().getJpushRegisterFlag()) {
            Log.d("JPush", "no register because you have registered");
            return;
        }

        Log.d("JPush", "check if exceed register period");
        long lastCheckTime = Config.getInstance().getLastRegisterJpushTime();
        if (System.currentTimeMillis() - lastCheckTime <= Config.CHECK_REGISTER_JPUSH) {
            Log.d("JPush", "no register because no beyond register period");
            return;
        } else {
            Log.d("JPush", "start register");

            Config.getInstance().saveLastRegisterJpushTime();

            // Shared by the alias and tag calls. Any callback with code 0 marks registration done,
            // so one success is enough to stop later attempts.
            TagAliasCallback mTagAliasCallback = new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    if (code == 0) {
                        Log.d("JPush", "register OK");
                        Config.getInstance().saveJpushRegisterFlag(true);
                    }
                }
            };
            Context context = PrivirexApplication.getAppContext();
            // alias: user id when logged in, otherwise empty
            if (Config.getInstance().getUserIsLogin()) {
                Log.d("JPush", "set alias (logged in)");
                JPushInterface.setAlias(context, Config.getInstance().getUserId(), mTagAliasCallback);
            } else {
                Log.d("JPush", "set alias (not logged in)");
                JPushInterface.setAlias(context, "", mTagAliasCallback);
            }

            Log.d("JPush", "set tags");
            Set<String> tags = Misc.getJpushTags();
            JPushInterface.setTags(context, JPushInterface.filterValidTags(tags), mTagAliasCallback);
        }
    }

    /**
     * Short date only, in the default locale and zone.
     */
    public static String dateToLocalStringOnlyDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    /**
     * Uses a translucent, title-less theme and sizes the window to full width and height after the
     * content is set, so the layout fills the screen. The dialog is already showing when returned.
     */
    public static Dialog createShowDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(layoutId);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        return dialog;
    }

    /**
     * Multiplies by the display density and rounds, e.g. 10 dp at density 1.5 gives 15 px.
     */
    public static int dpToPx(int dp) {
        float density = PrivirexApplication.getAppContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Divides by the density and rounds, e.g. 15 px at density 2 gives round(7.5) = 8.
     */
    public static int pxToDp(int pixel) {
        float density = PrivirexApplication.getAppContext().getResources().getDisplayMetrics().density;
        return Math.round(pixel / density);
    }

    /**
     * Edits the view's existing layout params, so the WebView must already have them, for example
     * from being inflated into a parent. The width becomes MATCH_PARENT.
     */
    public static void setWebViewHeightDp(WebView webView, int dp) {
        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = dpToPx(dp);
        webView.setLayoutParams(lp);
    }

    /**
     * Returns true after starting LockSetupActivity when no lock screen has been set up yet, and
     * false when setup is already done.
     */
    public static boolean checkLockScreenSetup(Context context) {
        if (!Config.getInstance().getLockScreenSetupFlag()) {
            LockSetupActivity.startActivity(context);
            return true;
        }
        return false;
    }

    // trade CNY
    public static String formatTradeCny(double d) {
        // Width 8 with two decimals.
        return Misc.formatToFixLengthString(d, 8, 2);
    }

    /**
     * Width 7 and four decimals whatever the coin type.
     */
    public static String formatTradeCoin(CoinType coinType, double d) {
        if (coinType == CoinType.BTC) {
            return Misc.formatToFixLengthString(d, 7, 4);
        } else if (coinType == CoinType.LTC) {
            return Misc.formatToFixLengthString(d, 7, 4);
        } else {
            return Misc.formatToFixLengthString(d, 7, 4);
        }
    }

    /**
     * Returns true when the caller may go on. Locking is skipped until a lock is set up and at
     * least one trade market is bound. After that, once more than Config.LOCK_SCREEN_INTERVAL has
     * passed since the last saved lock time, LockActivity starts and the result is false;
     * resetLockScreenTimer refreshes that time.
     */
    public static boolean checkLockScreen(Context context) {
        if (!Config.getInstance().getLockScreenSetupFlag() || !Config.getInstance().getTradeMarketBoundAtLeastOne()) {
            return true;
        }
        long lastLockScreenTime = Config.getInstance().getLastLockScreenTime();
        if (System.currentTimeMillis() - lastLockScreenTime > Config.LOCK_SCREEN_INTERVAL) {
            LockActivity.start(context);
            return false;
        }
        return true;
    }

    public static void resetLockScreenTimer() {
        Config.getInstance().saveLastLockScreenTime();
    }

    /**
     * Logs only when PrivirexApplication reports a debug build.
     */
    public static void logDebug(String tag, String msg) {
        if (PrivirexApplication.isDebug()) {
            Log.d(tag, msg);
        }
    }

    /**
     * Sums the item's own amount with every entry on one side of it: for SELL from the end of the
     * list back to the item, otherwise from the start up to it. With amounts [1, 2, 3] and the
     * item at index 1, SELL gives 3 + 2 = 5 and the other case gives 1 + 2 = 3. indexOf compares
     * with equals, and an item not in the list gives 0.
     */
    public static double getAccumulativeAmount(List<PriceAmount> list, PriceAmount item, TradeType tradeType) {
        double accumulativeAmount = 0;
        int index = list.indexOf(item);
        if (index >= 0) {
            if (tradeType.equals(TradeType.SELL)) {
                for (int i = list.size() - 1; i >= index; i--) {
                    PriceAmount priceAmount = list.get(i);
                    accumulativeAmount += priceAmount.amount;
                }
            } else {
                for (int i = 0; i <= index; i ++) {
                    PriceAmount priceAmount = list.get(i);
                    accumulativeAmount += priceAmount.amount;
                }
            }
        }
        return accumulativeAmount;
    }

    /**
     * Lower-case digit table indexed by nibble value.
     */
    protected static final char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Writes two lower-case hex characters per byte, high nibble first. Masking with 0xFF turns
     * the byte -1 into 255, which prints as "ff".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Algorithm names accepted by javax.crypto.Mac.getInstance, for passing to getSignature.
     */
    public static final String SIGNATURE_ALGORITHM_HMAC_SHA1 = "HmacSHA1";
    public static final String SIGNATURE_ALGORITHM_HMAC_SHA256 = "HmacSHA256";
    public static final String SIGNATURE_ALGORITHM_HMAC_SHA384 = "HmacSHA384";
    public static final String SIGNATURE_ALGORITHM_HMAC_SHA512 = "HmacSHA512";

    /**
     * Computes an HMAC of data under key with the given algorithm, taking both strings as
     * default-charset bytes, and hex-encodes it through bytesToHex. Any failure, such as an
     * unknown algorithm name, returns an empty string instead of throwing.
     */
    public static String getSignature(String algorithm, String data, String key) {
        String signature = "";
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), algorithm);
            Mac mac = Mac.getInstance(algorithm);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes());
            signature = bytesToHex(rawHmac);
        } catch (Exception ex) {

        }
        return signature;
    }

    /**
     * Encodes in form-urlencoded style, so a space becomes "+" and "&" becomes "%26". The checked
     * exception cannot occur for UTF-8 and is rethrown unchecked.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("***", "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    /**
     * Joins name=value pairs with '&' in the map's own iteration order and encodes nothing, so
     * values must be escaped first, e.g. with urlEncode. A map iterating a=1 then b=2 gives
     * "a=1&b=2". A null or empty map gives "", which also covers the null that sortMapByKey
     * returns.
     */
    public static String createQueryString(Map<String, String> parameters) {
        StringBuilder parametersAsQueryString = new StringBuilder();
        if (parameters != null) {

            boolean firstParameter = true;

            for (String parameterName : parameters.keySet()) {
                if (!firstParameter) {
                    parametersAsQueryString.append(PARAMETER_DELIMITER);
                }

                parametersAsQueryString.append(parameterName)
                        .append(PARAMETER_EQUALS_CHAR)
                        .append(parameters.get(parameterName));

                firstParameter = false;
            }
        }
        return parametersAsQueryString.toString();
    }

    /**
     * Copies the entries into a TreeMap ordered by MapKeyComparator, so later iteration, for
     * instance in createQueryString, follows that order. Keys the comparator treats as equal
     * collapse into one entry. Null or empty input gives null, not an empty map.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        Map<String, String> sortMap = new TreeMap<String, String>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Looks only at the first non-whitespace character. An empty or blank string throws
     * StringIndexOutOfBoundsException from charAt.
     */
    public static boolean isJsonObject(String content) {
        return content.trim().charAt(0) == '{';
    }

    // Expires the cookies of the url and of its host's domain in both schemes
    public static void clearCookieByUrl(String url) {
        CookieManager pCookieManager = CookieManager.getInstance();
        CookieSyncManager pCookieSyncManager = CookieSyncManager.createInstance(PrivirexApplication.getAppContext());
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        clearCookieByUrlInternal(url, pCookieManager, pCookieSyncManager);
        clearCookieByUrlInternal("http://." + host, pCookieManager, pCookieSyncManager);
        clearCookieByUrlInternal("https://." + host, pCookieManager, pCookieSyncManager);
    }

    /**
     * Reads the cookie header for url and, for each name found, writes that name with value -1
     * back to the same url, then syncs once after the loop. An empty url, or a header with no
     * named cookies, returns without a sync.
     */
    private static void clearCookieByUrlInternal(String url, CookieManager pCookieManager,
            CookieSyncManager pCookieSyncManager) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String cookieString = pCookieManager.getCookie(url);
        Vector<String> cookie = getCookieNamesByUrl(cookieString);
        if (cookie == null || cookie.isEmpty()) {
            return;
        }
        int len = cookie.size();
        for (int i = 0; i < len; i++) {
            pCookieManager.setCookie(url, cookie.get(i) + "=-1");
        }
        pCookieSyncManager.sync();
    }

    /**
     * Splits the header on ';', trims each part and keeps the text before the first '=' of each
     * part that has one, so "a=1; b=2; c" gives [a, b]. When nothing qualifies it returns null
     * rather than an empty vector.
     */
    private static Vector<String> getCookieNamesByUrl(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        String[] cookieField = cookie.split(";");
        int len = cookieField.length;
        for (int i = 0; i < len; i++) {
            cookieField[i] = cookieField[i].trim();
        }
        Vector<String> allCookieField = new Vector<>();
        for (int i = 0; i < len; i++) {
            if (!TextUtils.isEmpty(cookieField[i]) && cookieField[i].contains("=")) {
                allCookieField.add(cookieField[i].split("=")[0]);
            }
        }
        if (allCookieField.isEmpty()) {
            return null;
        }
        return allCookieField;
    }

    /**
     * Dismisses only a dialog that is showing and swallows any exception from dismiss, so teardown
     * code can call it with a dialog that may already be gone.
     */
    public static void forceCloseDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    // Decoded names of the query parameters, in order of appearance
    public static Set<String> getQueryParameterNames(Uri uri) {
        if (uri.isOpaque()) {
            return Collections.emptySet();
        }

        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }

        // The LinkedHashSet keeps first-appearance order and drops repeats, so "a=1&b&a=2" gives
        // {a, b}. The do-while runs at least once, so a present but empty query yields one empty
        // name.
        Set<String> names = new LinkedHashSet<>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            // An '=' found beyond this pair's '&' belongs to a later pair, so the name runs to the
            // end of its own pair instead, as for "b" in "b&c=1".
            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));

            // Moving past the '&' ends the loop after the last pair. A trailing '&' leaves start
            // equal to the length, which stops the loop too.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

    /**
     * Finishes the activity only when the view's context is the Activity itself. A view whose
     * context is a wrapper leaves the activity open.
     */
    public static void closeOwnerActivityByView(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * With nothing checked, the id is -1 (View.NO_ID) and the lookup returns null.
     */
    public static View getRadioGroupChecked(RadioGroup group) {
        int radioButtonID = group.getCheckedRadioButtonId();
        return group.findViewById(radioButtonID);
    }

    /**
     * Compares trimmed toString values and selects the first match. When nothing matches, position
     * 0 is selected.
     */
    public static void selectSpinnerItemByValue(Spinner spinner, String value) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().trim().equals(value.trim())) {
                index =  i;
                break;
            }
        }
        spinner.setSelection(index);
    }

    /**
     * MediaPlayer.create prepares the player before start. The caller owns the returned, playing
     * player and must release it.
     */
    public static MediaPlayer playSound(int resource) {
        MediaPlayer mp = MediaPlayer.create(PrivirexApplication.getAppContext(), resource);
        mp.start();
        return mp;
    }

    /**
     * Looks up the resource by name, with folder as the resource type, in the app package.
     * getIdentifier returns 0 when the name is unknown.
     */
    public static MediaPlayer playSound(String folder, String fileName) {
        int id = PrivirexApplication.getAppContext().getResources().getIdentifier(
                fileName, folder, PrivirexApplication.getAppContext().getPackageName());
        return playSound(id);
    }

    /**
     * Resolves the theme attribute through any references to the resource id it finally points at.
     * The id is 0 when the attribute holds a literal value rather than a resource.
     */
    public static int getThemeResource(Context context, int reference) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(reference, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Resolves the attribute the same way and returns its string data, so the resolved value has
     * to carry a string.
     */
    public static String getThemeResourceValue(Context context, int reference) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(reference, typedValue, true);
        return typedValue.string.toString();
    }

    /**
     * Needs a view with id toolbar in the activity and returns null without one. The title goes
     * into the toolbar's child with id title when that child exists. setSupportActionBar must run
     * first, because getSupportActionBar has no bar for the back arrow until then.
     */
    public static Toolbar initToolbar(AppCompatActivity activity, int activityTitle, boolean showBack) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar == null) {
            return null;
        }
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        if (title != null) {
            title.setText(activityTitle);
        }
        activity.setSupportActionBar(toolbar);
        if (showBack) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return toolbar;
    }

    /**
     * Current offset of the default zone in seconds, including any daylight saving in effect now,
     * e.g. 28800 for UTC+8.
     */
    public static int getTimeZoneForSecondsFromGMT() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        return tz.getOffset(now.getTime()) / 1000;
    }

    /**
     * Builds a JSON object by string concatenation, mapping fixed chart keys to strings localised
     * through the given context.
     */
    public static String getChartNames(Context context) {
        return "{\"candle_stick_chart\":\"" + context.getString(R.string.candle_stick_chart) +
                "\",\"ma10\":\"" + context.getString(R.string.ma10) +
                "\",\"ma30\":\"" + context.getString(R.string.ma30) +
                "\",\"volume\":\"" + context.getString(R.string.volume) +
                "\",\"depth_chart\":\"" + context.getString(R.string.depth_chart) +
                "\",\"price\":\"" + context.getString(R.string.price) +
                "\",\"bid\":\"" + context.getString(R.string.bid) +
                "\",\"ask\":\"" + context.getString(R.string.ask) +
                "\",\"low\":\"" + context.getString(R.string.low) +
                "\",\"high\":\"" + context.getString(R.string.high) +
                "\",\"last\":\"" + context.getString(R.string.last_price) + "\"}";
    }

    /**
     * Resolves each theme attribute to a colour resource id and turns it into #RRGGBB text with
     * getColorString, giving a JSON map of chart colours.
     */
    public static String getChartThemes(Context context) {
        return "{\"background_color\":\"" + getColorString(getThemeResource(context, R.attr.background1)) +
                "\",\"title_color\":\"" + getColorString(getThemeResource(context, R.attr.text_normal)) +
                "\",\"label_color\":\"" + getColorString(getThemeResource(context, R.attr.text_secondary)) +
                "\",\"price_up\":\"" + getColorString(getThemeResource(context, R.attr.text_up)) +
                "\",\"price_down\":\"" + getColorString(getThemeResource(context, R.attr.text_down)) + "\"}";

    }

    /**
     * Reads the colour resource as text and normalises it. Seven characters are returned
     * unchanged. Nine are taken as #AARRGGBB and lose the alpha pair, e.g. "#ff112233" gives
     * "#112233". Any other length falls back to "#cccccc".
     */
    public static String getColorString(int colorId) {
        String color = PrivirexApplication.getAppContext().getResources().getString(colorId);
        if (color.length() == 7) {
            return color;

        } else if (color.length() == 9) {
            return "#" + color.substring(3);

        } else {
            return "#cccccc";
        }
    }

    // 清除已记录时间后重新注册JPush
    public static void reRegisterJpush() {
        // Clearing both the success flag and the last-attempt time lets registerJPush pass both of
        // its gates on this call.
        Config.getInstance().clearJpushRegisterFlag();
        Config.getInstance().clearRegisterJpushTime();
        registerJPush();
    }

    /**
     * mutate gives this drawable its own state, so the filter does not spread to other drawables
     * loaded from the same resource. MULTIPLY multiplies each channel by the given colour value.
     */
    public static void tintDrawable(Drawable drawable, int colorResourceId) {
        drawable.mutate();
        drawable.setColorFilter(colorResourceId, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Removes every whitespace run, inner ones included, e.g. "a b\n c" gives "abc".
     */
    public static String trimAll(String input) {
        return input.replaceAll("\\s+","");
    }

    /**
     * After all whitespace is removed, "null" in any case or "[]" counts as empty, so " [ ] " is
     * true. isEmptyJsonObject applies the same test with "{}".
     */
    public static boolean isEmptyJsonArray(String json) {
        return trimAll(json).toLowerCase().equals("null") ?
                true : trimAll(json).equals("[]");
    }

    public static boolean isEmptyJsonObject(String json) {
        return trimAll(json).toLowerCase().equals("null") ?
                true : trimAll(json).equals("{}");
    }

    /**
     * whiteIcon is true from API 21 (LOLLIPOP), which selects ic_logo; older releases get
     * ic_launcher.
     */
    public static int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.ic_logo : R.drawable.ic_launcher;
    }
}
