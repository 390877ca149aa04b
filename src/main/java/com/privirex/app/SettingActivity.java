/*
 * Hosts the settings screen. The activity adds one SettingFragment on first creation, passes
 * activity results to it, and on back or toolbar home reopens MainActivity with a "restart" extra.
 * The fragment reads each setting from the AppPreferences singleton to set the starting state of
 * its spinners and toggle groups, then adds listeners that write changes straight back. Rate
 * settings load only for logged-in users, through a RateTask shown by TaskFragment, and return
 * through onActivityResult under RATE_REQUEST_CODE. Once a rate result is held, onDetach submits
 * the rate type and text with ChangeRateTask; the sound-preview MediaPlayer is stopped on pause
 * and released on destroy or on the next selection.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.privirex.app.dialog.DontPromptDialog;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.marketconfig.MarketConfigs;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.ticker.ChangeRateTask;
import com.privirex.app.protocol.ticker.CoinApiPriceTask;
import com.privirex.app.protocol.ticker.RateInfo;
import com.privirex.app.protocol.ticker.RateTask;
import com.privirex.app.service.FloatingService;
import com.privirex.app.util.Sound;
import com.privirex.app.util.AppOpsHelper;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppTheme;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.FloatingMode;
import com.privirex.app.util.NewsSource;
import com.privirex.app.util.LocaleUtils;
import com.privirex.app.util.MessageSource;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.SoundList;
import com.privirex.app.util.TaskFragment;
import com.privirex.app.util.ToggleButtonGroup;
import com.privirex.app.util.CoinUnit;
import com.privirex.app.util.AmountFormatter;

public class SettingActivity extends BaseActivity {
    /**
     * Plain launcher that starts the settings screen without asking for a result.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The fragment is added only on a fresh start. After a configuration change the fragment
        // manager restores the existing fragment, so adding it again would put a second
        // SettingFragment in the container.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = new SettingFragment();
            manager.beginTransaction().add(R.id.container, fragment).commit();
        }

        AppUtils.setupToolbar(this, R.string.setting, true);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this screen. It goes through returnToMain, so MainActivity is
        // started again with the restart extra.
        returnToMain();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            returnToMain();
        }

        // Returns true for every item, including ones other than home, so no item reaches default
        // handling.
        return true;
    }

    /**
     * Finishes this screen and opens MainActivity with the boolean extra "restart" set to true.
     * The extra is put before startActivity because the intent is handed over at that call.
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        intent.putExtra("restart", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for requests started on the activity, such as the market picker launched with
        // getActivity(), arrive here with their own request codes. They are handed unchanged to
        // whatever fragment is in the container.
        FragmentManager manager = this.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds every setting control from stored preferences and writes each change back at once;
     * only the rate is sent on detach.
     */
    public static class SettingFragment extends Fragment {
        /**
         * onActivityResult compares against these two codes to tell a rate-task result from a
         * market-picker result, so they must stay distinct. TASK_TAG is the tag used in both
         * TaskFragment.attach and show.
         */
        static final int RATE_REQUEST_CODE = 0;
        static final int MARKET_REQUEST_CODE = 1;
        static final String TASK_TAG = "task";

        /**
         * Set only after a successful rate load. While non-null, applyRateSource fills the text
         * with the stored system or user rate, and onDetach saves the rate.
         */
        private RateInfo rateResult;

        /**
         * Preview player for the chosen notification sound; null when none has been created or
         * after release.
         */
        private MediaPlayer player;
        private SoundList soundManager;

        private TextView floatingMarketText;
        private Spinner newsSourceSpinner;
        private Spinner currencySpinner;
        private Spinner languageSpinner;
        private Spinner floatingPriceSpinner;
        private Spinner rateTypeSpinner;
        private Spinner soundLengthSpinner;
        private Spinner soundSpinner;

        private EditText rateEditText;

        private ToggleButtonGroup themeGroup;
        private ToggleButtonGroup fontSizeGroup;
        private ToggleButtonGroup autoRefreshGroup;
        private ToggleButtonGroup tradeRefreshGroup;
        private ToggleButtonGroup floatingRefreshGroup;
        private ToggleButtonGroup floatingModeGroup;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Called before any views exist, with the same tag and request code that loadRate
            // passes to show, so both calls refer to one task fragment.
            TaskFragment.attach(this, TASK_TAG, RATE_REQUEST_CODE);

            View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

            soundManager = SoundList.createNotificationSoundList();
            soundSpinner = (Spinner) rootView.findViewById(R.id.notification_sound);
            ArrayAdapter<Sound> soundAdapter = soundManager.createArrayAdapter(
                    getActivity(), android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item);
            soundSpinner.setAdapter(soundAdapter);
            soundAdapter.notifyDataSetChanged();
            // Starts on the position of the stored sound file; the listener below compares against
            // that same file, so this starting selection neither plays nor saves.
            soundSpinner.setSelection(soundManager.getPosition(AppPreferences.getInstance().getNotificationSoundFile()));

            soundLengthSpinner = (Spinner) rootView.findViewById(R.id.notification_sound_length);
            rateTypeSpinner = (Spinner) rootView.findViewById(R.id.exchange_rate_type);
            languageSpinner = (Spinner) rootView.findViewById(R.id.language);
            floatingPriceSpinner = (Spinner) rootView.findViewById(R.id.floating_price);
            rateEditText = (EditText) rootView.findViewById(R.id.exchange_rate);
            autoRefreshGroup = (ToggleButtonGroup) rootView.findViewById(R.id.auto_refresh_group);
            tradeRefreshGroup = (ToggleButtonGroup) rootView.findViewById(R.id.trade_refresh_group);
            fontSizeGroup = (ToggleButtonGroup) rootView.findViewById(R.id.news_content_font_size);
            floatingRefreshGroup = (ToggleButtonGroup) rootView.findViewById(R.id.floating_refresh_group);
            currencySpinner = (Spinner) rootView.findViewById(R.id.preferred_currency);
            newsSourceSpinner = (Spinner) rootView.findViewById(R.id.news_source);
            themeGroup = (ToggleButtonGroup) rootView.findViewById(R.id.theme_group);
            floatingModeGroup = (ToggleButtonGroup) rootView.findViewById(R.id.floating_mode_group);
            floatingMarketText = (TextView) rootView.findViewById(R.id.floating_market);

            soundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Any earlier preview is stopped and released first, so at most one player is
                    // held at a time.
                    if (player != null) {
                        player.stop();
                        player.release();
                        player = null;
                    }

                    Sound sound = (Sound) soundSpinner.getSelectedItem();
                    // Only a sound whose file differs from the stored one is played and saved. The
                    // first callback for the restored position therefore does nothing.
                    if (!sound.getFileName().equals(AppPreferences.getInstance().getNotificationSoundFile())) {
                        player = AppUtils.playSound(sound.getResourceId());
                        AppPreferences.getInstance().setNotificationSound(sound);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            soundLengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position itself is stored, so the items in the length spinner must stay
                    // in the order the stored value indexes.
                    AppPreferences.getInstance().setNotificationSoundLength(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The selection is restored after the listener is set, so the first callback writes
            // the same stored position back.
            soundLengthSpinner.setSelection(AppPreferences.getInstance().getNotificationSoundLength());

            // Captured once per view creation. Spinner positions must follow LocaleUtils ordinal
            // order, and the initial callback is ignored because it equals the stored value.
            final LocaleUtils currentLanguage = AppPreferences.getInstance().getLanguageOfApp();
            languageSpinner.setSelection(currentLanguage.ordinal());
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!LocaleUtils.fromOrdinal(position).equals(AppPreferences.getInstance().getLanguageOfApp())) {
                        // The language is saved before it is applied to the running app, and the
                        // price caches are dropped after the toast.
                        AppPreferences.getInstance().setLanguageOfApp(LocaleUtils.fromOrdinal(position));
                        AppUtils.setAppLanguage(LocaleUtils.fromOrdinal(position));
                        AppUtils.showToast(getActivity(), R.string.msg_restart_to_take_effect);
                        CoinApiPriceTask.clearAllCaches();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Positions follow CoinUnit ordinals. Every callback, including the first one for the
            // restored position, writes the value back.
            floatingPriceSpinner.setSelection(AppPreferences.getInstance().getFloatingPrice().ordinal());
            floatingPriceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    AppPreferences.getInstance().setFloatingPrice(CoinUnit.fromOrdinal(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The spinner maps only two currencies: position 1 for CNY and position 0 for
            // everything else. For example, a stored USD selects 0. Because the first callback
            // then stores USD for any position other than 1, a stored currency that is neither CNY
            // nor USD becomes USD when this screen opens.
            if (AppPreferences.getInstance().getPreferredCurrency() == Currency2.CNY) {
                currencySpinner.setSelection(1);
            } else {
                currencySpinner.setSelection(0);
            }
            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 1) {
                        AppPreferences.getInstance().setPreferredCurrency(Currency2.CNY);
                    } else {
                        AppPreferences.getInstance().setPreferredCurrency(Currency2.USD);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            NewsSource newsSource = AppPreferences.getInstance().getNewsSource();
            newsSourceSpinner.setSelection(newsSource.ordinal());
            newsSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a real change of source saves it and raises both setReloadNewsFlag and
                    // setReloadWeiboFlag. The first callback for the restored position changes
                    // nothing.
                    if (AppPreferences.getInstance().getNewsSource() != NewsSource.fromInt(position)) {
                        AppPreferences.getInstance().setNewsSource(NewsSource.fromInt(position));
                        AppPreferences.getInstance().setReloadNewsFlag(true);
                        AppPreferences.getInstance().setReloadWeiboFlag(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // -1 selects the manual refresh button
            int refreshInterval = AppPreferences.getInstance().isAutoRefresh() ?
                    AppPreferences.getInstance().getRefreshInterval() : -1;
            // Buttons are matched by tag string, and clicks parse the tag with Integer.parseInt.
            // Every button other than manual needs a numeric tag equal to its interval.
            autoRefreshGroup.selectTag(String.valueOf(refreshInterval));
            autoRefreshGroup.setOnClickListenerForAllButtons(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Manual turns auto refresh off and leaves the stored interval as it is.
                    // second1 defers the change to a confirmation dialog. Any other button turns
                    // auto refresh on with its tag as the interval, so a tag of "30" stores 30.
                    if (view.getId() == R.id.manual) {
                        AppPreferences.getInstance().setAutoRefresh(false);
                    } else if (view.getId() == R.id.second1) {
                        showRefreshWarning(view, R.string.warning_for_refresh_too_fast);
                    } else {
                        AppPreferences.getInstance().setAutoRefresh(true);
                        AppPreferences.getInstance().setRefreshInterval(Integer.parseInt(view.getTag().toString()));
                    }
                }
            });

            // Same tag convention; each click stores the parsed tag without comparing it to the
            // current value.
            tradeRefreshGroup.selectTag(String.valueOf(AppPreferences.getInstance().getTradeRefreshInterval()));
            tradeRefreshGroup.setOnClickListenerForAllButtons(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance().setTradeRefreshInterval(Integer.parseInt(v.getTag().toString()));
                }
            });

            // The font size button tags are the font sizes themselves, parsed as integers on
            // click.
            fontSizeGroup.selectTag(String.valueOf(AppPreferences.getInstance().getNewsContentFontSize()));
            fontSizeGroup.setOnClickListenerForAllButtons(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance().setNewsContentFontSize(Integer.parseInt(v.getTag().toString()));
                }
            });

            floatingRefreshGroup.selectTag(String.valueOf(AppPreferences.getInstance().getFloatingRefreshInterval()));
            floatingRefreshGroup.setOnClickListenerForAllButtons(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance().setFloatingRefreshInterval(Integer.parseInt(v.getTag().toString()));
                }
            });

            // Theme buttons are tagged with AppTheme tag values, and AppTheme.from turns a clicked
            // tag back into a theme.
            themeGroup.selectTag(String.valueOf(AppPreferences.getInstance().getTheme().getTag()));
            themeGroup.setOnClickListenerForAllButtons(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppTheme theme = AppTheme.from(Integer.valueOf(v.getTag().toString()));

                    // Only a different theme causes a restart. The activity's own intent is
                    // relaunched with NEW_TASK and CLEAR_TASK, which removes every activity in the
                    // task, so the screen is rebuilt with the stored theme. getActivity() still
                    // returns the finishing activity, so startActivity after finish works.
                    if (theme.getTag() != AppPreferences.getInstance().getTheme().getTag()) {
                        AppPreferences.getInstance().setTheme(theme);

                        Intent intent = getActivity().getIntent();
                        getActivity().finish();

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().startActivity(intent);
                    }
                }
            });

            // A set floating-service flag is turned into FloatingMode.MEDIUM and then cleared, so
            // this conversion runs once and the group below shows MEDIUM.
            if (AppPreferences.getInstance().isFloatingServiceEnabled()) {
                AppPreferences.getInstance().setFloatingModel(FloatingMode.MEDIUM);
                AppPreferences.getInstance().setFloatingServiceEnabled(false);
            }
            floatingModeGroup.selectTag(String.valueOf(AppPreferences.getInstance().getFloatingModel().getId()));
            floatingModeGroup.setOnClickListenerForAllButtons(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FloatingMode mode = FloatingMode.fromId(Integer.valueOf(v.getTag().toString()));

                    // Clicking the mode already stored does nothing. HIDE stops the service before
                    // saving; every other mode first checks the overlay permission.
                    if (mode.getId() != AppPreferences.getInstance().getFloatingModel().getId()) {
                        if (mode.equals(FloatingMode.HIDE)) {
                            FloatingService.stop(getActivity());
                            AppPreferences.getInstance().setFloatingModel(mode);
                        } else {
                            // op mode 1 means the overlay permission is denied
                            if (AppOpsHelper.checkOp(getActivity(), "OP_SYSTEM_ALERT_WINDOW") == 1) {
                                // When permission is denied, the message goes through
                                // DontPromptDialog under its own key. The group is set back to the
                                // hide button and HIDE is stored instead of the clicked mode.
                                DontPromptDialog.showIfNeeded(getActivity(),
                                        getString(R.string.msg_floating_window_permission_disabled),
                                        "KEY_BOOLEAN_PROMPT_FLOATING_PERMISSION", true);
                                floatingModeGroup.check(R.id.floating_hide);
                                AppPreferences.getInstance().setFloatingModel(FloatingMode.HIDE);
                            } else {
                                // The mode is saved first, then the service is restarted.
                                AppPreferences.getInstance().setFloatingModel(mode);
                                FloatingService.restart(getActivity());
                            }
                        }
                    }
                }
            });

            // The label becomes the market name plus "  >" only when both the configs and the
            // entry for the stored id exist; otherwise the layout's text stays.
            String marketId = AppPreferences.getInstance().getFloatingMarket();
            MarketConfigs marketConfigs = AppPreferences.getInstance().getMarketConfigs();
            if (marketConfigs != null) {
                MarketConfig config = marketConfigs.getItem(marketId);
                if (config != null) {
                    floatingMarketText.setText(config.name + "  >");
                }
            }
            floatingMarketText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Market picking opens only in SMALL mode, and clicks in any other mode are
                    // ignored. The single-choice picker's result comes back under
                    // MARKET_REQUEST_CODE.
                    if (AppPreferences.getInstance().getFloatingModel().equals(FloatingMode.SMALL)) {
                        MarketSearchActivity.start(getActivity(), MarketSearchActivity.SELECT_MODE_SINGLE, MARKET_REQUEST_CODE);
                    }
                }
            });

            // The rate type spinner gets no listener here; setupRateInfo adds one only after a
            // successful load.
            loadRate();

            rateEditText.addTextChangedListener(AppUtils.createAmountTextWatcher());
            return rootView;
        }

        /**
         * OK stores the interval from the clicked button's tag and turns auto refresh on. Cancel
         * stores nothing and selects the button for the stored setting again. For example, stored
         * auto refresh at 5 selects tag "5", and stored manual selects "-1".
         */
        private void showRefreshWarning(final View anchor, int messageId) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.prompt)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPreferences.getInstance().setAutoRefresh(true);
                            AppPreferences.getInstance().setRefreshInterval(Integer.parseInt(anchor.getTag().toString()));
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int refreshInterval = AppPreferences.getInstance().isAutoRefresh() ?
                                    AppPreferences.getInstance().getRefreshInterval() : -1;
                            autoRefreshGroup.selectTag(String.valueOf(refreshInterval));
                        }
                    })
                    .create().show();
        }

        /**
         * When logged out, both rate controls are disabled and no request is made. When logged in,
         * the controls are enabled and the RateTask is registered with a TaskFragment under
         * TASK_TAG and RATE_REQUEST_CODE before execute; its result is handled in onActivityResult
         * under that code.
         */
        private void loadRate() {
            if (!AppPreferences.getInstance().isLoggedIn()) {
                rateTypeSpinner.setEnabled(false);
                rateEditText.setEnabled(false);
            } else {
                rateTypeSpinner.setEnabled(true);
                rateEditText.setEnabled(true);
                RateTask rateTask = new RateTask();
                TaskFragment.newInstance().setTask(rateTask).show(this, TASK_TAG, RATE_REQUEST_CODE);
                rateTask.execute();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the first id in "market_id_list" is used. A missing or empty array leaves
            // everything as it was. The label gets the plain name without the "  >" suffix, and
            // the service restarts only in SMALL mode.
            if (requestCode == MARKET_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String[] symbols = data.getStringArrayExtra("market_id_list");
                    if (symbols != null && symbols.length > 0) {
                        AppPreferences.getInstance().setFloatingMarket(symbols[0]);
                        MarketConfigs configs = AppPreferences.getInstance().getMarketConfigs();
                        MarketConfig config = configs != null ? configs.getItem(symbols[0]) : null;
                        if (config != null) {
                            floatingMarketText.setText(config.name);
                        }

                        if (AppPreferences.getInstance().getFloatingModel().equals(FloatingMode.SMALL)) {
                            FloatingService.restart(getActivity());
                        }
                    }
                }
            }

            // For the rate request, null data shows the unknown-reason toast and stops.
            if (requestCode == RATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    AppUtils.showToast(getActivity(), R.string.msg_get_rate_fail_unknown_reason);
                    return;
                }

                RateInfo rateInfo = (RateInfo) data.getSerializableExtra("result");
                // setupRateInfo runs before rateResult is assigned, so on the first load
                // applyRateSource inside it still sees null and keeps the 3-digit current rate in
                // the text. Assigning rateResult also arms the save in onDetach; a failed result
                // arms nothing.
                if (rateInfo.isSuccess()) {
                    setupRateInfo(rateInfo);
                    rateResult = rateInfo;
                } else {
                    AppUtils.showToast(getActivity(), R.string.msg_get_rate_fail_session_reason);
                }
            }
        }

        /**
         * Because the listener is set only here, choosing a rate type before a successful load has
         * no effect. The text first shows the current rate truncated to 3 digits, and then the
         * spinner and edit state follow rate.rateSource.
         */
        private void setupRateInfo(RateInfo rate) {
            rateTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    applyRateSource(MessageSource.fromOrdinal(i));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            rateEditText.setText(AmountFormatter.formatTruncatedDigits(rate.getCurrentRate(), 3));
            applyRateSource(rate.rateSource);
        }

        private void applyRateSource(MessageSource rateSource) {
            // Spinner positions must equal MessageSource ordinals. SYSTEM locks the text and USER
            // unlocks it with everything selected for quick editing. While rateResult is null, the
            // text is left as it was; once it is set, the matching stored rate replaces the text,
            // truncated to 4 digits.
            switch (rateSource) {
                case SYSTEM:
                    rateTypeSpinner.setSelection(MessageSource.SYSTEM.ordinal());

                    if (rateResult != null) {
                        rateEditText.setText(AmountFormatter.formatTruncatedDigits(rateResult.systemRate, 4));
                    }
                    rateEditText.setEnabled(false);
                    break;
                case USER:
                    rateTypeSpinner.setSelection(MessageSource.USER.ordinal());

                    if (rateResult != null) {
                        rateEditText.setText(AmountFormatter.formatTruncatedDigits(rateResult.userRate, 4));
                    }
                    rateEditText.setEnabled(true);
                    rateEditText.selectAll();
                    break;
            }
        }

        /**
         * Runs only when logged in. It sends two strings: the selected type's ordinal in decimal,
         * and the raw text of the rate field.
         */
        public void saveRate() {
            if (AppPreferences.getInstance().isLoggedIn()) {
                ChangeRateTask task = new ChangeRateTask();
                task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        if (result == null) {
                            // The application context is used because this listener can run after
                            // onDetach has already detached the fragment. A null result means
                            // unknown failure, an unsuccessful RateInfo means a session failure,
                            // and success shows nothing.
                            AppUtils.showToast(PrivirexApplication.getAppContext(), R.string.msg_set_rate_fail_unknown_reason);
                        } else {
                            RateInfo rateInfo = (RateInfo) result;
                            if (!rateInfo.isSuccess()) {
                                AppUtils.showToast(PrivirexApplication.getAppContext(), R.string.msg_set_rate_fail_session_reason);
                            }
                        }
                    }
                });

                task.execute(
                        String.valueOf(MessageSource.fromOrdinal(rateTypeSpinner.getSelectedItemPosition()).ordinal()),
                        rateEditText.getText().toString());
            }
        }

        @Override
        public void onDetach() {
            // Runs on every detach once the rate has loaded, whether or not it was edited.
            if (rateResult != null) {
                saveRate();
            }
            super.onDetach();
        }

        @Override
        public void onResume() {
            super.onResume();
            AnalyticsTracker.sendScreenView(AnalyticsTracker.setting);
        }

        @Override
        public void onPause() {
            // The player is only stopped here, not released. It stays held until onDestroy or the
            // next sound selection releases it.
            super.onPause();
            if (player != null) {
                player.stop();
            }
        }

        @Override
        public void onDestroy() {
            if (player != null) {
                player.release();
                player = null;
            }
            super.onDestroy();
        }
    }
}
