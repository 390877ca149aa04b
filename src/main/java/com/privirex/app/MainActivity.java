/*
 * Runs the main tab screen and the start-up work around it. On a normal creation it adds the tab
 * fragment, registers with PushManager2, reports a saved crash, fetches server status, runs a
 * one-time SetTopTask, sets the floating window and loads share rankings, then checks permissions.
 * Deep-link extras from the start intent or a notification intent are kept in fields and handled
 * once on the next resume. Server status is fetched at creation and again on resume once the check
 * interval has passed. Activity results are routed into the nested fragments, and leaving takes
 * two Back presses within three seconds.
 */
package com.privirex.app;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.privirex.app.dialog.DontPromptDialog;
import com.privirex.app.fragment.MainTabFragment;
import com.privirex.app.fragment.TickerListFragment2;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.CrashReportRequest;
import com.privirex.app.protocol.account.SystemStatus;
import com.privirex.app.protocol.account.SystemStatusRequest;
import com.privirex.app.protocol.share.SharePayItem;
import com.privirex.app.protocol.share.SharePayNotificationTask;
import com.privirex.app.protocol.share.SharePayNotifications;
import com.privirex.app.protocol.ticker.SetTopTask;
import com.privirex.app.protocol.wordbook.WordbookResult;
import com.privirex.app.protocol.wordbook.WordbookUpdateTask;
import com.privirex.app.push.PushManager2;
import com.privirex.app.service.FloatingService;
import com.privirex.app.util.AppOpsHelper;
import com.privirex.app.util.AppUpdater;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.FloatingMode;
import com.privirex.app.util.HttpManager;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * The activity which hosts the main tabs
 */
public class MainActivity extends BaseActivity {

    /**
     * Names stored as the current activity, matched in onResume to reopen an interrupted
     * reset-password or signup flow.
     */
    private static String resetPasswordActivityName = "ResetPasswordActivity";
    private static String signupAdditionInfoActivityName = "SignupAdditionInfoActivity";
    /**
     * Time of the last Back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    long lastBackPressTime;
    /**
     * Window for the second Back press, also used as the duration of the hint toast.
     */
    final int exitIntervalMs = 3000;

    private BroadcastReceiver broadcastReceiver;
    private PrivirexApplication.AppStateListener appStateListener;

    /**
     * Deep-link extras, filled from the start intent or a notification intent and consumed once in
     * onResume.
     */
    private String actionType;
    private String actionId;
    private String pushContent;

    /**
     * Holds the items from the last successful rankings fetch.
     */
    private List<SharePayItem> shareRankings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();
        actionType = startIntent.getStringExtra("action_type");
        actionId = startIntent.getStringExtra("action_id");
        pushContent = startIntent.getStringExtra("push_content");

        // An intent that only brought an existing task to the front finishes this activity at
        // once, skipping all set-up below.
        if ((startIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_main);

            if (savedInstanceState == null) {
                // Only on first creation; after recreation the fragment manager restores the tab
                // fragment.
                getSupportFragmentManager().beginTransaction().add(R.id.container, new MainTabFragment()).commit();
            }

            AppUtils.setupToolbar(this, R.string.app_name, false);

            PushManager2.register(AppPreferences.getInstance().getUserId(), AppUtils.getAnalyticsTags(), this);

            uploadPendingStats();
            fetchServerNotices();
            fetchInitialData();
            updateFloatingWindow();

            registerAppStateListener();
            fetchShareRankings();
            // While this key is absent, both reload flags are set.
            if (!AppPreferences.getInstance().hasPreference("KEY_RELOAD_NEWS_FLAG")) {
                AppPreferences.getInstance().setReloadNewsFlag(true);
                AppPreferences.getInstance().setReloadWeiboFlag(true);
            }

            checkPermissions();
        }

    }

    private void registerAppStateListener() {
        PrivirexApplication app = (PrivirexApplication) getApplication();
        // A listener is added on each onCreate and removed in onDestroy. Coming to the foreground
        // sets `initialized` to true and cancels any pending toast.
        app.addLifecycleListener(appStateListener = new PrivirexApplication.AppStateListener() {
            @Override
            public void onEnterForeground() {
                PrivirexApplication.initialized = true;
                ToastUtil.cancelToast();
            }

            @Override
            public void onEnterBackground() {

            }
        });
    }

    /**
     * Fetches share rankings and opens each of them
     */
    private void fetchShareRankings() {
        boolean loggedIn = AppPreferences.getInstance().isLoggedIn();
        // Only logged-in users fetch; a null result opens nothing, and each returned item starts
        // its own ShareRankActivity, so three items stack three screens.
        if (loggedIn) {
            SharePayNotificationTask task = new SharePayNotificationTask();
            task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object result) {
                    if (result != null) {
                        SharePayNotifications notifications = (SharePayNotifications) result;
                        shareRankings = notifications.copyItems();
                        for (SharePayItem item : shareRankings) {
                            ShareRankActivity.start(MainActivity.this, item.sharePayId, R.string.share_ranking_list);
                        }
                    }
                }
            });
            task.execute();
        }
    }

    private void clearLocalCache() {
        // Triggers an update check through AppUpdater.
        AppUpdater.getInstance(this).checkUpdate();
    }

    private void updateFloatingWindow() {
        // An enabled flag is turned into MEDIUM mode and then cleared, so this conversion happens
        // only once.
        if (AppPreferences.getInstance().isFloatingServiceEnabled()) {
            AppPreferences.getInstance().setFloatingModel(FloatingMode.MEDIUM);
            AppPreferences.getInstance().setFloatingServiceEnabled(false);
        }
        // Mode HIDE stops the floating service; any other mode starts it.
        if (AppPreferences.getInstance().getFloatingModel().equals(FloatingMode.HIDE)) {
            FloatingService.stop(this);
        } else {
            FloatingService.start(this);
        }
    }

    private void uploadPendingStats() {
        Map<String, String> lastException = AppPreferences.getInstance().getLastException();
        // Needs both a network and a saved exception. The record is cleared right after execute,
        // before the upload's outcome is known, so it is sent at most once.
        if (HttpManager.isNetworkAvailable(this) && lastException != null) {
            CrashReportRequest request = new CrashReportRequest();
            request.execute(new Map[]{lastException});
            AppPreferences.getInstance().clearLastException();
        }
    }

    private void fetchInitialData() {
        boolean uploadMarketTop = AppPreferences.getInstance().isUploadMarketTop();
        // Runs only for logged-in users until a success is recorded; the flag is set only on a
        // successful result, so a failure is retried on the next creation.
        if (!uploadMarketTop && AppPreferences.getInstance().isLoggedIn()) {
            SetTopTask task = new SetTopTask();
            task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object result) {
                    if (result != null && ((Result) result).isSuccess()) {
                        AppPreferences.getInstance().setUploadMarketTop(true);
                    }
                }
            });
            task.execute();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored activity name resumes an interrupted flow. For signup, phone and area code come
        // from the "privirex" preferences, defaulting to empty. The name is cleared first, so the
        // flow is not reopened on the next resume.
        if (!AppUtils.isBlank(AppPreferences.getInstance().getCurrentActivity())) {
            String activityName = AppPreferences.getInstance().getCurrentActivity();
            if (activityName.equals(resetPasswordActivityName)) {
                ResetPasswordActivity.start(this);
            } else if (activityName.equals(signupAdditionInfoActivityName)) {
                SharedPreferences settings = getSharedPreferences("privirex", 0);
                String phone = settings.getString("KEY_PHONE_NUMBER", "");
                String areaCode = settings.getString("KEY_AREA_CODE", "");
                AppPreferences.getInstance().clearCurrentActivity(true);
                SignupAdditionInfoActivity.start(this, areaCode, phone);
            }
        }

        // Handled after the stored-flow check; the fields are nulled so the same link is not
        // replayed on later resumes.
        if (!AppUtils.isBlank(actionType)) {
            AppUtils.handleDeepLink(this, actionType, actionId, pushContent);
            actionType = actionId = pushContent = null;
        }

        AppUtils.stopPushAlarmSound(this);

        long lastCheck = AppPreferences.getInstance().getLastCheckSystemMessageTime();
        // Fetches again only when more than ONE_HOUR_MILLIS have passed since the last check,
        // which fetchServerNotices records.
        if (System.currentTimeMillis() - lastCheck > AppPreferences.ONE_HOUR_MILLIS) {
            fetchServerNotices();
        }

    }

    private void fetchServerNotices() {
        // Stamped before the request, so a failed request still counts as a check for the interval
        // test in onResume.
        AppPreferences.getInstance().updateLastCheckSystemMessageTime();
        SystemStatusRequest task = new SystemStatusRequest();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {

            @Override
            public void onTaskFinished(Object result) {
                if (result != null) {
                    final SystemStatus systemStatus = (SystemStatus) result;
                    if (systemStatus.isSuccess()) {
                        // A returned domain replaces the main host on any successful status,
                        // critical ones included.
                        if (systemStatus.domain != null) {
                            AppPreferences.getInstance().setMainHost(systemStatus.domain);
                        }
                        // A critical status shows a dialog that cannot be cancelled, and its OK
                        // closes this activity; notices, wordbook and the other updates are
                        // skipped.
                        if (systemStatus.hasCritical) {
                            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.prompt)
                                    .setMessage(systemStatus.criticalDesc)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .create();
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            // Each important notice opens its own non-cancellable dialog, so
                            // several can stack. Either button saves the status's importantLastId,
                            // and Details also follows the notice's deep link.
                            if (systemStatus.importantNotices.size() > 0) {
                                for (SystemStatus.Notice message : systemStatus.importantNotices) {
                                    final String description = message.description;
                                    final String type = message.type;
                                    final String id = message.id;

                                    AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                            .setTitle(R.string.prompt)
                                            .setMessage(description)
                                            .setPositiveButton(R.string.detail, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppUtils.handleDeepLink(MainActivity.this, type, id, null);
                                                    AppPreferences.getInstance().setImportantSystemMessageLastId(systemStatus.importantLastId);
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppPreferences.getInstance().setImportantSystemMessageLastId(systemStatus.importantLastId);
                                                }
                                            })
                                            .create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            }
                            if (systemStatus.infoNotices.size() > 0) {
                                // Info notices are only toasted; the same last id is saved once
                                // per notice.
                                for (SystemStatus.Notice message : systemStatus.infoNotices) {
                                    Toast.makeText(MainActivity.this, message.description, Toast.LENGTH_SHORT).show();
                                    AppPreferences.getInstance().setInfoSystemMessageLastId(systemStatus.infoLastId);
                                }

                            }

                            clearLocalCache();

                            //wordbook update
                            if (systemStatus.isWordbookUpdated()) {
                                updateWordbook();
                            }

                            //otc currencies
                            if (!AppUtils.isBlank(systemStatus.otcCurrencies)) {
                                AppPreferences.getInstance().saveExchangeCurrencies(systemStatus.otcCurrencies);
                            }

                            // Saved on every successful non-critical status, with whatever list
                            // the status carries.
                            AppPreferences.getInstance().setDisabledPushPlatforms(systemStatus.disabledPlatforms);
                        }

                    }
                }

            }
        });
        task.execute();
    }

    /**
     * Stores a fetched wordbook, and stores its version as the global version when it has one; a
     * null or failed result changes nothing.
     */
    public void updateWordbook() {
        WordbookUpdateTask task = new WordbookUpdateTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {

            @Override
            public void onTaskFinished(Object result) {
                WordbookResult wordbookResult = (WordbookResult) result;
                if (wordbookResult != null && wordbookResult.isSuccess()) {
                    AppPreferences.getInstance().setWordbook(wordbookResult.getWordbook());
                    String version = wordbookResult.getWordbook().getVersion();
                    if (version != null) {
                        AppPreferences.getInstance().setWordbookGlobalVersion(version);
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        ((PrivirexApplication) getApplication()).removeLifecycleListener(appStateListener);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: a press at 10,000 ms after one at 5,000 is outside the window, so it shows the
        // hint and records 10,000; a press at 12,000 is within 3,000 ms and exits.
        if (currentTime - lastBackPressTime > exitIntervalMs) {
            ToastUtil.showToast(getBaseContext(), R.string.msg_click_again_to_exit, exitIntervalMs);
            lastBackPressTime = currentTime;
        } else {
            super.onBackPressed();
            // Leaving marks the app as initialized and drops the hint toast that is still showing.
            PrivirexApplication.initialized = true;
            ToastUtil.cancelToast();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String intentType = intent.getStringExtra("intent_type");
            // Notification intents only store their link; onResume, which follows, handles it.
            if (!AppUtils.isBlank(intentType) && intentType.equals("notification")) {
                actionType = intent.getStringExtra("action_type");
                actionId = intent.getStringExtra("action_id");
                pushContent = intent.getStringExtra("push_content");
            } else {
                boolean restarted = intent.getBooleanExtra("restart", false);
                // On a restart request the activity is relaunched with its start intent only when
                // the stored theme differs from the one applied, so a theme change takes effect.
                if (restarted) {
                    if (!AppPreferences.getInstance().getTheme().themeNameEquals(AppUtils.resolveAttributeString(this, R.attr.theme_name))) {
                        Intent selfIntent = this.getIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        startActivity(selfIntent);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go into the container's fragment tree rather than through super.
        Fragment rootFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        dispatchActivityResult(rootFragment, requestCode, resultCode, data);
    }

    /**
     * Walks the nested child fragments and hands the result to the first {@link TickerListFragment2} found.
     */
    public void dispatchActivityResult(Fragment rootFragment, int requestCode, int resultCode, Intent data) {
        // Returns when there is no root or its child manager reports no fragment list.
        if (rootFragment == null || rootFragment.getChildFragmentManager().getFragments() == null) {
            return;
        }
        for(Fragment fragment : rootFragment.getChildFragmentManager().getFragments()){
            if(fragment != null) {
                // The break ends the scan only at the level where a match is found; levels further
                // up continue with their later children.
                if (fragment instanceof TickerListFragment2) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                    break;
                }else{
                    dispatchActivityResult(fragment, requestCode, resultCode, data);
                }
            }
        }
    }

    private void checkPermissions() {
        int floating = AppOpsHelper.checkOp(this, "OP_SYSTEM_ALERT_WINDOW");
        if (!AppPreferences.getInstance().getFloatingModel().equals(FloatingMode.HIDE)) {
            // The overlay prompt applies only when the floating window is not hidden, and
            // MODE_IGNORED counts as disabled.
            if (floating == AppOpsManager.MODE_IGNORED) {
                DontPromptDialog.showIfNeeded(this, getString(R.string.msg_floating_window_permission_disabled),
                        "KEY_BOOLEAN_PROMPT_FLOATING_PERMISSION", false);
            }
        }
        int notification = AppOpsHelper.checkOp(this, "OP_POST_NOTIFICATION");
        // The notification prompt is checked regardless of floating mode, under its own preference
        // key.
        if (notification == AppOpsManager.MODE_IGNORED) {
            DontPromptDialog.showIfNeeded(this, getString(R.string.msg_notification_permission_disabled),
                    "KEY_BOOLEAN_PROMPT_NOTIFICATION_PERMISSION", false);
        }
    }
}
