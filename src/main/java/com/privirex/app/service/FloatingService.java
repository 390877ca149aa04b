/*
 * Keeps a draggable overlay window on screen that shows live ticker prices. In SMALL mode it shows
 * one market fetched with TickerTask; in MEDIUM mode it shows the user's custom list from
 * GetCustomTickerTask, cycled through a ViewFlipper. onCreate builds the views and starts a
 * self-rescheduling refresh loop plus a screen on/off receiver. onStartCommand then places the
 * window at the saved position and adds it. Touches drag the window, save its position, and treat
 * a short tap as a request to open MainActivity. onDestroy removes the window and stops the loop
 * and the receiver.
 */
package com.privirex.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.MainActivity;
import com.privirex.app.R;
import com.privirex.app.UserManager;
import com.privirex.app.protocol.customticker.CustomTicker;
import com.privirex.app.protocol.customticker.CustomTickers;
import com.privirex.app.protocol.customticker.GetCustomTickerTask;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.ticker.FiatPrices;
import com.privirex.app.protocol.ticker.TickerTask;
import com.privirex.app.util.AppOpsHelper;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FloatingMode;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.HttpManager;
import com.privirex.app.util.SimpleAsyncTask;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

public class FloatingService extends Service implements View.OnTouchListener {
    /**
     * Milliseconds each ticker stays visible in the flipper; getRefreshInterval also uses it to
     * derive the refresh period.
     */
    public static int flipInterval = 3000;
    /**
     * Raw screen coordinates at ACTION_DOWN, used on ACTION_UP to tell a tap from a drag.
     */
    float[] rawDownPos = new float[]{0, 0};
    /**
     * Touch offset inside the view at ACTION_DOWN, subtracted while dragging so the window does
     * not jump to put its corner under the finger.
     */
    float[] downPos = new float[]{0, 0};
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    private TextView messageView;
    private ViewFlipper flipper;
    private List<CustomTicker> tickers;
    private FloatingMode displayMode;
    private int statusBarHeight;
    /**
     * Tracks whether the view is attached to the WindowManager, choosing between addView and
     * updateViewLayout.
     */
    private boolean added = false;
    /**
     * Written by the screen receiver and read by refreshRunnable; while false, the loop keeps
     * rescheduling but fetches nothing.
     */
    private volatile boolean screenOn = true;
    private GetCustomTickerTask customTickerTask;
    private TickerTask tickerTask;
    private GoogleAnalytics analytics;
    private Tracker tracker;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turning the screen on refreshes at once with a "refreshing" message instead of
            // waiting for the next scheduled run.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                FloatingService.this.showMessage(R.string.refreshing);
                FloatingService.this.refresh();
                screenOn = true;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
            }
        }
    };
    private Handler handler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts a fetch only when the screen is on and either no task has been created yet or
            // a previous task has finished. This keeps requests from overlapping.
            if (screenOn && ((customTickerTask == null && tickerTask == null) ||
                    (customTickerTask != null && customTickerTask.getStatus() == AsyncTask.Status.FINISHED) ||
                    (tickerTask != null && tickerTask.getStatus() == AsyncTask.Status.FINISHED))) {
                refresh();
            }

            // Always reschedules, so the loop continues until onDestroy removes the callback.
            handler.postDelayed(refreshRunnable, getRefreshInterval());
        }
    };

    public FloatingService() {

    }

    public static void restart(Context context) {
        stop(context);
        start(context);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FloatingService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, FloatingService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without overlay permission the service stops itself and leaves its fields unset.
        // onDestroy's windowManager null check then skips the cleanup.
        if (!hasOverlayPermission()) {
            stop(PrivirexApplication.getAppContext());
        } else {
            displayMode = UserManager.getInstance().getFloatingModel();

            view = LayoutInflater.from(this).inflate(R.layout.floating, null);
            messageView = (TextView) view.findViewById(R.id.text);
            flipper = (ViewFlipper) view.findViewById(R.id.flipper);

            if (displayMode.equals(FloatingMode.SMALL)) {
                // Placeholder for the chosen market, marked unavailable so bindTickerView shows
                // "---" until the first TickerTask result arrives.
                final CustomTicker ticker = new CustomTicker(Integer.valueOf(UserManager.getInstance().getFloatingMarket()));
                ticker.isAvailable = false;
                ticker.lastCny = 0;
                ticker.lastUsd = 0;

                showTickers(new ArrayList<CustomTicker>() {{
                        add(ticker);
                    }});
            } else if (displayMode.equals(FloatingMode.MEDIUM)) {
                // MEDIUM shows the cached custom tickers right away; refresh() below replaces them
                // with fresh data.
                showTickers(UserManager.getInstance().getCustomTickers());
            }

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            // A TYPE_SYSTEM_ERROR window that draws over other apps; FLAG_NOT_FOCUSABLE lets key
            // input go to the app underneath.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            view.setOnTouchListener(this);

            // Both screen actions go to the same receiver, which onDestroy unregisters with a
            // single call.
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            handler.postDelayed(refreshRunnable, getRefreshInterval());

            analytics = GoogleAnalytics.getInstance(getApplicationContext());
            tracker = analytics.getTracker("UA-00000000-0");

            refresh();
        }
    }

    private boolean hasOverlayPermission() {
        // Any result from AppOpsHelper.checkOp other than 1 is taken as permission to draw the
        // overlay.
        return AppOpsHelper.checkOp(
                getApplicationContext(), "OP_SYSTEM_ALERT_WINDOW") != 1;
    }

    /**
     * Rebuilds the flipper from scratch, with one inflated view per ticker tagged with its id so
     * updateTickers can find it later. A null list leaves the current display unchanged.
     */
    private void showTickers(List<CustomTicker> tickers) {
        if (tickers != null) {
            showMessage(R.string.refreshing);

            this.tickers = tickers;

            flipper.removeAllViews();

            for (CustomTicker ticker : this.tickers) {
                View view = LayoutInflater.from(this).inflate(R.layout.float_flipper_content, null);
                bindTickerView(view, ticker);
                view.setTag(ticker.id);

                flipper.addView(view);
            }

            flipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    android.R.anim.slide_out_right));

            flipper.setFlipInterval(FloatingService.flipInterval);

            // Flipping a single page would only replay the animation, so it runs only with two or
            // more tickers.
            if (this.tickers.size() <= 1) {
                flipper.stopFlipping();
            } else {
                flipper.startFlipping();
            }

            showFlipper();
        }
    }

    /**
     * Fills one flipper page. The price comes from lastCny when CNY is the preferred currency,
     * otherwise from lastUsd. The page is left untouched when the view, ticker or market config is
     * missing.
     */
    private void bindTickerView(View view, CustomTicker ticker) {
        if (view != null && ticker != null) {
            MarketConfig marketConfig = UserManager.getInstance().findMarketConfig(ticker.id);

            if (marketConfig != null) {
                double price = UserManager.getInstance().getPreferredCurrency().equals(Currency2.CNY) ? ticker.lastCny : ticker.lastUsd;

                TextView priceView = (TextView) view.findViewById(R.id.price);

                if (priceView != null) {
                    if (ticker.isAvailable) {
                        double lastPrice = 0d;
                        
						// The text currently shown is the previous price. If it does not parse
						// (for example "---"), the previous price stays 0, so the first real price
						// shows as a rise.
						try {
                            lastPrice = FormatHelper.parseNumber(priceView.getText().toString());
                        } catch (Exception e) {
                        }

                        double newPrice = AmountFormatter.roundCoinAmount(marketConfig.getCoinType(), price);
                        lastPrice = AmountFormatter.roundCoinAmount(marketConfig.getCoinType(), lastPrice);

                        priceView.setText(AmountFormatter.formatCoinAmount(marketConfig.getCoinType(),
                                newPrice));

						// Both prices are rounded to the coin's precision before comparing, and
						// 1e-15 absorbs floating-point noise. For example, 1.23 shown and 1.25 new
						// picks the up color, while equal rounded values keep the neutral color.
						if(newPrice - lastPrice > 0.000000000000001d) {
                            priceView.setTextColor(getResources().getColor(R.color.floating_window_text_up));
                        } else if(lastPrice - newPrice > 0.000000000000001d) {
                            priceView.setTextColor(getResources().getColor(R.color.floating_window_text_down));
                        } else {
                            priceView.setTextColor(getResources().getColor(R.color.floating_window_text));
                        }
                    } else {
                        priceView.setText("---");
                        priceView.setTextColor(getResources().getColor(R.color.floating_window_text));
                    }

                    TextView infoView = (TextView) view.findViewById(R.id.info);

                    // SMALL mode shows only the price; other modes add "[COIN]name" from the
                    // market config.
                    if (displayMode.equals(FloatingMode.SMALL)) {
                        infoView.setVisibility(View.GONE);
                    } else {
                        infoView.setVisibility(View.VISIBLE);
                        infoView.setText("[" + marketConfig.coinType.trim().toUpperCase() + "]" + marketConfig.name);
                    }
                }
            }
        }
    }

    private void refreshTickers() {
        if (displayMode.equals(FloatingMode.SMALL)) {
            final String marketId = UserManager.getInstance().getFloatingMarket();
            // Replaces the previous task reference, which refreshRunnable then checks for
            // FINISHED.
            tickerTask = new TickerTask();
            tickerTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object o) {
                    if (o != null) {
                        FiatPrices prices = (FiatPrices) o;
                        CustomTicker ticker = new CustomTicker(Integer.valueOf(marketId));
                        ticker.isAvailable = true;
                        ticker.lastCny = prices.cny;
                        ticker.lastUsd = prices.usd;

                        List<CustomTicker> tickers = new ArrayList<CustomTicker>();
                        tickers.add(ticker);
                        updateTickers(tickers);
                    }
                }
            });
            tickerTask.setShowToast(false);
            tickerTask.execute(marketId);
        } else if (displayMode.equals(FloatingMode.MEDIUM)) {
            customTickerTask = new GetCustomTickerTask();
            customTickerTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object o) {
                    if (o != null) {
                        CustomTickers resp = (CustomTickers) o;

                        if (resp.isSuccess()) {
                            List<CustomTicker> tickers = resp.getTickers();

                            // The existing comment says isSameTickers returns true when the lists
                            // differ. In that case the flipper is rebuilt, because pages must be
                            // added or removed. Otherwise the existing pages are rebound in place,
                            // keeping their color comparison against the shown price.
                            if (isSameTickers(tickers, FloatingService.this.tickers)) {
                                showTickers(tickers);
                            } else {
                                updateTickers(tickers);
                            }
                        }
                    }
                }
            });
            customTickerTask.setShowToast(false);
            customTickerTask.execute();
        }
    }

    /**
     * Rebinds existing pages by their id tag. A ticker with no matching page gets a null view,
     * which bindTickerView skips.
     */
    private void updateTickers(List<CustomTicker> tickers) {
        showFlipper();

        this.tickers = tickers;

        if (this.tickers.size() <= 1) {
            flipper.stopFlipping();
        } else {
            flipper.startFlipping();
        }

        for (CustomTicker ticker : this.tickers) {
            View viewToBind = flipper.findViewWithTag(ticker.id);
            bindTickerView(viewToBind, ticker);
        }
    }

    // returns true when the two lists differ in size or in the tickers they hold
    private boolean isSameTickers(List<CustomTicker> one, List<CustomTicker> two) {
        // Lists of different size differ. For equal sizes, one missing id is enough to return
        // true; duplicates within a list are not detected.
        if (one.size() != two.size()) {
            return true;
        }

        for (CustomTicker ticker : one) {
            if (!containsTicker(two, ticker.id)) {
                return true;
            }
        }

        return false;
    }

    private boolean containsTicker(List<CustomTicker> list, String tickerId) {
        boolean isContained = false;

        for (CustomTicker iter : list) {
            if (iter.id.equals(tickerId)) {
                isContained = true;
                break;
            }
        }

        return isContained;
    }

    /**
     * The message and the flipper share the window: one of them is always gone while the other is
     * visible.
     */
    private void showMessage(int resId) {
        flipper.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(resId);
    }

    private void showFlipper() {
        flipper.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        messageView.setText("");
    }

    private void refresh() {
        trackScreen();

        if (!HttpManager.isNetworkAvailable(this)) {
            showMessage(R.string.no_network);
        } else {
            refreshTickers();
        }
    }

    /**
     * The status bar height is read once from the visible display frame and subtracted from y to
     * convert a raw screen y into window coordinates. If the frame's top is 0, it is read again on
     * the next call.
     */
    public void moveWindow(int x, int y) {
        if (statusBarHeight == 0) {
            View rootView = view.getRootView();
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            statusBarHeight = rect.top;
        }

        layoutParams.x = (int) x;
        layoutParams.y = (int) y - statusBarHeight;

        updateWindow();
    }

    private void updateWindow() {
        if (added) {
            windowManager.updateViewLayout(view, layoutParams);
        } else {
            windowManager.addView(view, layoutParams);
            added = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!hasOverlayPermission()) {
            return Service.START_NOT_STICKY;
        } else {
            // Each start command places the window at the saved position, if there is one, and
            // then adds it or updates its layout.
            float[] lastPoint = loadPosition();

            if (lastPoint != null) {
                moveWindow((int) lastPoint[0], (int) lastPoint[1]);
            }

            updateWindow();

            // START_STICKY asks the system to recreate the service if it is killed.
            return Service.START_STICKY;
        }
    }

    public void hide() {
        if (added) {
            windowManager.removeView(view);
            added = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (windowManager != null) {
            hide();

            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }

            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Set on every touch so layoutParams.x and y always count from the top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPos[0] = event.getX();
                downPos[1] = event.getY();

                rawDownPos[0] = event.getRawX();
                rawDownPos[1] = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveWindow((int) (event.getRawX() - downPos[0]), (int) (event.getRawY() - downPos[1]));
                break;
            case MotionEvent.ACTION_UP:
                int padding = AppUtils.dpToPx(5);

                // Movement under 5dp on both axes between down and up counts as a tap, which opens
                // the app. The position is saved in either case.
                if (Math.abs(event.getRawX() - rawDownPos[0]) < padding &&
                        Math.abs(event.getRawY() - rawDownPos[1]) < padding) {
                    openMainActivity();
                }

                savePosition(layoutParams.x, layoutParams.y);
                break;
        }

        return true;
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private float[] loadPosition() {
        SharedPreferences prefs = getSharedPreferences("privirex", Context.MODE_PRIVATE);

        // -1 marks a value that was never saved; if either coordinate is missing, null is returned
        // and the window keeps its default place.
        float x = prefs.getFloat("floating_last_pos_x", -1.0F);
        float y = prefs.getFloat("floating_last_pos_y", -1.0F);

        float[] pos = new float[]{x, y};

        if (pos[0] == -1.0F || pos[1] == -1.0F) {
            return null;
        }

        return pos;
    }

    private void savePosition(float x, float y) {
        SharedPreferences prefs = getSharedPreferences("privirex", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();

        ed.putFloat("floating_last_pos_x", x);
        ed.putFloat("floating_last_pos_y", y);

        ed.apply();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is swiped away, an alarm restarts this service about 10 seconds
        // later. ELAPSED_REALTIME does not wake the device, so a sleeping device delivers it late.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 10000,
                restartServicePendingIntent);
    }

    private int getRefreshInterval() {
        int interval = 30000;

        // Without tickers the loop retries every second. Otherwise the period is long enough for
        // one full flip cycle, with a 30 s floor. For example, 5 tickers give 5×3000−1000 = 14000,
        // which is raised to 30000, while 12 tickers give 35000.
        if (tickers != null && tickers.size() > 0) {
            int intervalByFlip = tickers.size() * flipInterval - 1000;

            if (intervalByFlip >= 30000) {
                interval = intervalByFlip;
            }
        } else {
            interval = 1000;
        }

        return interval;
    }

    private void trackScreen() {
        if (analytics != null && tracker != null) {
            tracker.set("&cd", "floating");
            tracker.send(MapBuilder.createAppView().build());
        }
    }
}
