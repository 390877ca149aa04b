/*
 * Lets the user create or edit a price alert for one coin. The static launchers put the edit mode,
 * the coin, and either a market id or an existing notification into the intent, and the hosted
 * fragment reads them back in onCreateView. The fragment fills both market spinners from one
 * shared adapter. It takes market configs from the UserManager cache, or fetches them with
 * GetMarketConfigTask and receives the result in onActivityResult. The form is then laid out for a
 * one-market alert (higher and lower thresholds) or a two-market alert (sign and difference), and
 * prefilled from the notification when editing. Saving builds one or two Notification objects and
 * submits each through SaveNotificationTask, and a successful result finishes the activity.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.marketconfig.GetMarketConfigTask;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.marketconfig.MarketConfigs;
import com.privirex.app.protocol.pricealert.Currency2;
import com.privirex.app.protocol.pricealert.Direction;
import com.privirex.app.protocol.pricealert.EditMode;
import com.privirex.app.protocol.pricealert.MarketMode;
import com.privirex.app.protocol.pricealert.Notification;
import com.privirex.app.protocol.pricealert.PriceType;
import com.privirex.app.protocol.pricealert.SaveNotificationTask;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.TaskFragment;

/**
 * Hosts NotificationEditorFragment and sets up the toolbar; the form, loading and saving all live
 * in the fragment.
 */
public class NotificationEditorActivity extends BaseActivity {
    private Toolbar toolbar;

    /**
     * Opens the editor in ADD mode; marketId may be null, and when set it preselects the matching
     * first-market entry in showOneMarketLayout.
     */
    public static void startAdd(Context context, CoinType coin, String marketId) {
        launch(context, EditMode.ADD, coin, null, marketId);
    }

    /**
     * Opens the editor in EDIT mode; the notification's id is later written into every alert built
     * on save.
     */
    public static void startEdit(Context context, CoinType coin, Notification notification) {
        launch(context, EditMode.EDIT, coin, notification, null);
    }

    /**
     * Only the extra that matches the mode is written: ADD carries market_id and EDIT carries
     * notification. The fragment reads both, so the other one comes back null.
     */
    private static void launch(Context context, EditMode type, CoinType coin, Notification notification, String marketId) {
        Intent intent = new Intent(context, NotificationEditorActivity.class);
        intent.putExtra("edit_type", type);
        intent.putExtra("coin", coin);

        if (type.equals(EditMode.ADD)) {
            intent.putExtra("market_id", marketId);
        } else if (type.equals(EditMode.EDIT)) {
            intent.putExtra("notification", notification);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_editor);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a second editor in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new NotificationEditorFragment())
                    .commit();
        }

        toolbar = AppUtils.setupToolbar(this, R.string.notification_setting, true);
    }

    public static class NotificationEditorFragment extends Fragment {
        /**
         * Request code that ties the market-config fetch shown through TaskFragment to the branch
         * in onActivityResult.
         */
        static final int REQUEST_MARKET_CONFIGS = 0;
        static final String TASK_TAG = "task";

        private LinearLayout market1HigherGroup;
        private LinearLayout market1LowerGroup;
        private LinearLayout differenceGroup;
        private LinearLayout differenceTypeGroup;
        private LinearLayout signGroup;
        private LinearLayout market2AttrGroup;
        private LinearLayout market2InfoGroup;
        private LinearLayout market1InfoGroup;
        private LinearLayout market1AttrGroup;

        private Spinner typeSpinner;
        private Spinner market1Spinner;
        private Spinner attr1Spinner;
        private Spinner market2Spinner;
        private Spinner attr2Spinner;
        private Spinner signSpinner;
        private EditText differenceEdit;
        private Spinner differenceTypeSpinner;
        private CheckBox emailCheck;
        private EditText higherEdit;
        private EditText lowerEdit;
        private Button saveButton;

        private CoinType coinType;
        private EditMode editType;
        private Notification notification;
        private String marketId;
        private ArrayAdapter<MarketConfig> marketAdapter;

        public NotificationEditorFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registers with TaskFragment using the same tag and request code that
            // loadMarketConfigs passes when it shows the fetch task, so both sides agree on where
            // the result is delivered.
            TaskFragment.attach(this, TASK_TAG, REQUEST_MARKET_CONFIGS);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_notification_editor, container, false);

            // Extras written by launch; notification is null in ADD mode and market_id is null in
            // EDIT mode.
            editType = (EditMode) getActivity().getIntent().getSerializableExtra("edit_type");
            coinType = (CoinType) getActivity().getIntent().getSerializableExtra("coin");
            notification = (Notification) getActivity().getIntent().getSerializableExtra("notification");
            marketId = (String) getActivity().getIntent().getSerializableExtra("market_id");

            typeSpinner = (Spinner) view.findViewById(R.id.notification_type);
            market1Spinner = (Spinner) view.findViewById(R.id.notification_market1);
            attr1Spinner = (Spinner) view.findViewById(R.id.notification_attr1);
            market2Spinner = (Spinner) view.findViewById(R.id.notification_market2);
            attr2Spinner = (Spinner) view.findViewById(R.id.notification_attr2);
            signSpinner = (Spinner) view.findViewById(R.id.notification_sign);
            differenceTypeSpinner = (Spinner) view.findViewById(R.id.notification_difference_type);
            differenceEdit = (EditText) view.findViewById(R.id.notification_difference);
            emailCheck = (CheckBox) view.findViewById(R.id.notification_email);
            saveButton = (Button) view.findViewById(R.id.save);
            higherEdit = (EditText) view.findViewById(R.id.higher_value);
            lowerEdit = (EditText) view.findViewById(R.id.lower_value);

            market1InfoGroup = (LinearLayout) view.findViewById(R.id.market1_info_group);
            market1AttrGroup = (LinearLayout) view.findViewById(R.id.market1_attr_group);
            market2InfoGroup = (LinearLayout) view.findViewById(R.id.market2_info_group);
            market2AttrGroup = (LinearLayout) view.findViewById(R.id.market2_attr_group);
            signGroup = (LinearLayout) view.findViewById(R.id.sign_group);
            differenceGroup = (LinearLayout) view.findViewById(R.id.difference_group);
            market1HigherGroup = (LinearLayout) view.findViewById(R.id.market1_higher_group);
            market1LowerGroup = (LinearLayout) view.findViewById(R.id.market1_lower_group);
            differenceTypeGroup = (LinearLayout) view.findViewById(R.id.difference_type_group);

            getActivity().setTitle(getString(R.string.title_activity_notification_editor) +
                    "(" + CoinType.getDisplayName(coinType) + ")");

            // Must run after all views are bound, because showMarketConfigs sets adapters,
            // selections and visibility on them, and it does so right away when the configs are
            // already cached.
            loadMarketConfigs();

            // In EDIT mode the existing id is captured once here and copied into each notification
            // the save button builds, so EDIT mode needs the notification extra to be present; in
            // ADD mode the id stays null.
            String notificationId = editType == EditMode.EDIT ? notification.id : null;
            setupListeners(notificationId);

            return view;
        }

        /**
         * Uses the per-coin configs cached in UserManager when present; otherwise it starts
         * GetMarketConfigTask behind a TaskFragment, and the form is filled later from
         * onActivityResult.
         */
        private void loadMarketConfigs() {
            UserManager userManager = UserManager.getInstance();

            MarketConfigs marketConfigs = userManager.getMarketConfigForCoin(coinType);
            if (marketConfigs == null) {
                GetMarketConfigTask task = new GetMarketConfigTask();
                TaskFragment.newInstance().setTask(task).show(this, TASK_TAG, REQUEST_MARKET_CONFIGS);
                task.execute(coinType);
            } else {
                showMarketConfigs(marketConfigs);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the market-config request is handled; a non-OK result or null data leaves the
            // market spinners without an adapter.
            if (requestCode == REQUEST_MARKET_CONFIGS) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    MarketConfigs configs = (MarketConfigs) data.getSerializableExtra("result");
                    UserManager userManager = UserManager.getInstance();
                    // Caching the fetched configs lets a later editor for the same coin skip the
                    // fetch.
                    userManager.setMarketConfigForCoin(coinType, configs);

                    showMarketConfigs(configs);
                }
            }
        }

        /**
         * Wires the type switch, save, difference-type guard and amount watchers. notificationId
         * is captured by the save listener and reused for every alert it builds.
         */
        private void setupListeners(final String notificationId) {
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    // In EDIT mode the type spinner is disabled and positioned by the restore
                    // methods. Ignoring its selection events stops a layout reset from clearing
                    // the values just restored.
                    if (!editType.equals(EditMode.EDIT)) {
                        // Spinner position maps to MarketMode by ordinal, so the type entries must
                        // follow the enum order; a position with no mode is ignored.
                        MarketMode type = MarketMode.fromOrdinal(pos);
                        if (type != null) {
                            if (type.equals(MarketMode.ONE_MARKET)) {
                                showOneMarketLayout();
                            } else if (type.equals(MarketMode.TWO_MARKETS)) {
                                showTwoMarketsLayout();
                            }
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two-market alerts need a difference value; one-market alerts are checked
                    // against the higher and lower fields further down.
                    if (typeSpinner.getSelectedItemPosition() != MarketMode.ONE_MARKET.ordinal()
                            && AppUtils.isBlank(differenceEdit.getText().toString())) {
                        AppUtils.showToast(getActivity(), R.string.msg_price_field_can_not_null);
                        return;
                    }

                    String higherStr = higherEdit.getText().toString();
                    String lowerStr = lowerEdit.getText().toString();

                    // Blank or unparseable thresholds become 0. It is whether the raw strings are
                    // blank, not the parsed values, that decides which alerts are built below.
                    double higherValue = FormatHelper.parseDoubleOrDefault(higherStr, 0);
                    double lowerValue = FormatHelper.parseDoubleOrDefault(lowerStr, 0);

                    Notification notification = new Notification();
                    notification.coin = coinType;
                    notification.id = notificationId;
                    notification.market1 = ((MarketConfig) market1Spinner.getSelectedItem()).market_id;
                    // Attribute, difference type and, for two markets, sign are all taken from
                    // spinner positions by enum ordinal, so each spinner's entries must follow its
                    // enum's order.
                    notification.market1Attribute = PriceType.fromOrdinal(attr1Spinner.getSelectedItemPosition());
                    notification.differenceType = Currency2.fromOrdinal(differenceTypeSpinner.getSelectedItemPosition());
                    notification.emailNotify = emailCheck.isChecked();

                    Notification anotherNotification = null;
                    if (typeSpinner.getSelectedItemPosition() == MarketMode.ONE_MARKET.ordinal()) {
                        // One-market alerts still fill the second-market fields, with market id
                        // "-1" and ASK_PRICE.
                        notification.market2 = "-1";
                        notification.market2Attribute = PriceType.ASK_PRICE;

                        // Example: higher "100" with lower blank gives one HIGHER alert with
                        // difference 100. Higher "100" with lower "80" gives a HIGHER alert at 100
                        // plus a LOWER alert at 80. Both blank aborts with a message that depends
                        // on the mode.
                        if (AppUtils.isBlank(higherStr) && AppUtils.isBlank(lowerStr)) {
                            if (editType.equals(EditMode.ADD))
                                AppUtils.showToast(getActivity(), R.string.msg_need_fill_one_price);
                            else if (editType.equals(EditMode.EDIT))
                                AppUtils.showToast(getActivity(), R.string.msg_price_field_can_not_null);
                            return;
                        } else if (!AppUtils.isBlank(higherStr) && AppUtils.isBlank(lowerStr)) {
                            notification.sign = Direction.HIGHER;
                            notification.difference = higherValue;
                        } else if (AppUtils.isBlank(higherStr) && !AppUtils.isBlank(lowerStr)) {
                            notification.sign = Direction.LOWER;
                            notification.difference = lowerValue;
                        } else {
                            notification.sign = Direction.HIGHER;
                            notification.difference = higherValue;

                            // Only sign and difference are overwritten on the copy; every other
                            // field comes from what notification.copy() carries over.
                            anotherNotification = notification.copy();
                            anotherNotification.sign = Direction.LOWER;
                            anotherNotification.difference = lowerValue;
                        }
                    } else {
                        notification.market2 = ((MarketConfig) market2Spinner.getSelectedItem()).market_id;
                        notification.market2Attribute = PriceType.fromOrdinal(attr2Spinner.getSelectedItemPosition());
                        notification.sign = Direction.fromOrdinal(signSpinner.getSelectedItemPosition());

                        try {
                            // Unlike the one-market thresholds, the difference is parsed strictly,
                            // and input that fails to parse aborts the save with a message.
                            notification.difference = FormatHelper.parseNumber(differenceEdit.getText().toString());
                        } catch (Exception e) {
                            AppUtils.showToast(getActivity(), R.string.msg_input_is_not_valid_number);
                            return;
                        }
                    }

                    // Each submission runs as its own task. Any one that succeeds finishes the
                    // activity, and each failure shows its own error.
                    submitNotification(notification);

                    if (anotherNotification != null) {
                        submitNotification(anotherNotification);
                    }
                }
            });

            differenceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int mode = typeSpinner.getSelectedItemPosition();
                    // Position 1 of the difference type is refused for one-market alerts and reset
                    // to position 0.
                    if (mode == MarketMode.ONE_MARKET.ordinal() && position == 1) {
                        AppUtils.showToast(getActivity(), R.string.msg_one_market_not_support_percent);
                        differenceTypeSpinner.setSelection(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Each field gets its own watcher from createAmountTextWatcher rather than sharing one
            // instance.
            differenceEdit.addTextChangedListener(AppUtils.createAmountTextWatcher());
            higherEdit.addTextChangedListener(AppUtils.createAmountTextWatcher());
            lowerEdit.addTextChangedListener(AppUtils.createAmountTextWatcher());
        }

        /**
         * Saves one alert on a background task. The callback checks isAdded because the fragment
         * may be detached before the task returns, and a null result is handled like a failure.
         */
        private void submitNotification(Notification notification) {
            SaveNotificationTask task = new SaveNotificationTask();
            task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object result) {
                    if (isAdded()) {
                        Result r = (Result) result;
                        if (r == null || r.isFail()) {
                            AppUtils.showResultError(getActivity(), R.string.msg_edit_notification_fail, r);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            });
            task.execute(notification);
        }

        /**
         * The shared adapter is set before any layout or restore call, because those select
         * entries from it. ADD starts from a reset one-market form; EDIT restores from the
         * notification according to its mode.
         */
        private void showMarketConfigs(MarketConfigs marketConfigs) {
            this.marketAdapter = createMarketAdapter(marketConfigs);

            if (editType == EditMode.ADD) {
                showOneMarketLayout();
            } else if (editType == EditMode.EDIT && notification != null) {
                if (notification.getMode().equals(MarketMode.ONE_MARKET)) {
                    restoreOneMarketEdit();
                } else if (notification.getMode().equals(MarketMode.TWO_MARKETS)) {
                    restoreTwoMarketsEdit();
                }
            }
        }

        @NonNull
        private ArrayAdapter<MarketConfig> createMarketAdapter(MarketConfigs marketConfigs) {
            // One adapter backs both market spinners, so both list the same configs in
            // getSortedMarketConfigs order.
            ArrayAdapter<MarketConfig> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            market1Spinner.setAdapter(adapter);
            market2Spinner.setAdapter(adapter);

            for (MarketConfig config : marketConfigs.getSortedMarketConfigs()) {
                adapter.add(config);
            }

            adapter.notifyDataSetChanged();
            return adapter;
        }

        /**
         * Linear search over trimmed ids, so " 12" matches "12"; returns -1 when no entry matches.
         */
        private int indexOfMarket(ArrayAdapter<MarketConfig> adapter, String marketId) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).market_id.trim().equals(marketId.trim())) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Resets the form to a one-market alert: shows the market-1, threshold and difference-type
         * groups, hides the second market, sign and difference, and resets selections and the
         * email box.
         */
        private void showOneMarketLayout() {
            market1InfoGroup.setVisibility(View.VISIBLE);
            market1AttrGroup.setVisibility(View.VISIBLE);
            market2InfoGroup.setVisibility(View.GONE);
            market2AttrGroup.setVisibility(View.GONE);
            signGroup.setVisibility(View.GONE);
            differenceGroup.setVisibility(View.GONE);

            market1HigherGroup.setVisibility(View.VISIBLE);
            market1LowerGroup.setVisibility(View.VISIBLE);
            differenceTypeGroup.setVisibility(View.VISIBLE);

            if (differenceTypeSpinner.getSelectedItemPosition() == 1) {
                differenceTypeSpinner.setSelection(0);
            }

            typeSpinner.setEnabled(true);

            // fill select market by marketId
            if (marketId != null) {
                // Scans from the end without breaking, so when several entries share marketId the
                // lowest index is selected last and wins. With no match the current selection is
                // kept. The match is exact and untrimmed, unlike indexOfMarket.
                for (int i=market1Spinner.getAdapter().getCount()-1; i>=0; i--) {
                    if (((MarketConfig) market1Spinner.getAdapter().getItem(i)).market_id.equals(marketId)) {
                        market1Spinner.setSelection(i);
                    }
                }
            } else {
                market1Spinner.setSelection(0);
            }

            attr1Spinner.setSelection(0);
            differenceTypeSpinner.setSelection(0);
            emailCheck.setChecked(false);
        }

        private void restoreOneMarketEdit() {
            if (notification != null) {
                // The generic reset runs first and its values are then overwritten. The type
                // spinner is disabled afterwards so the alert's mode can't be switched.
                showOneMarketLayout();

                typeSpinner.setSelection(notification.getMode().ordinal());
                typeSpinner.setEnabled(false);

                market1Spinner.setSelection(indexOfMarket(marketAdapter, notification.market1));
                attr1Spinner.setSelection(notification.market1Attribute.ordinal());

                // A saved one-market alert holds a single threshold, so only the field for its
                // sign stays visible; any sign other than HIGHER shows the lower field.
                if (notification.sign == Direction.HIGHER) {
                    market1HigherGroup.setVisibility(View.VISIBLE);
                    market1LowerGroup.setVisibility(View.GONE);

                    higherEdit.setText(AmountFormatter.formatCoinLongAmount(coinType, notification.difference));
                } else {
                    market1HigherGroup.setVisibility(View.GONE);
                    market1LowerGroup.setVisibility(View.VISIBLE);

                    lowerEdit.setText(AmountFormatter.formatCoinLongAmount(coinType, notification.difference));
                }

                differenceTypeSpinner.setSelection(notification.differenceType.ordinal());
                emailCheck.setChecked(notification.emailNotify);
            }
        }

        /**
         * Resets the form to a two-market alert: every group is shown except the threshold fields,
         * the first entries are selected, and the difference is set to "0.0".
         */
        private void showTwoMarketsLayout() {
            market1InfoGroup.setVisibility(View.VISIBLE);
            market1AttrGroup.setVisibility(View.VISIBLE);
            market2InfoGroup.setVisibility(View.VISIBLE);
            market2AttrGroup.setVisibility(View.VISIBLE);
            signGroup.setVisibility(View.VISIBLE);
            differenceGroup.setVisibility(View.VISIBLE);

            market1HigherGroup.setVisibility(View.GONE);
            market1LowerGroup.setVisibility(View.GONE);
            differenceTypeGroup.setVisibility(View.VISIBLE);

            typeSpinner.setEnabled(true);

            market1Spinner.setSelection(0);
            attr1Spinner.setSelection(0);

            market2Spinner.setSelection(0);
            attr2Spinner.setSelection(0);

            signSpinner.setSelection(0);
            differenceEdit.setText("0.0");
            differenceTypeSpinner.setSelection(0);
            emailCheck.setChecked(false);
        }

        private void restoreTwoMarketsEdit() {
            if (notification != null) {
                showTwoMarketsLayout();

                typeSpinner.setSelection(notification.getMode().ordinal());
                typeSpinner.setEnabled(false);

                market1Spinner.setSelection(indexOfMarket(marketAdapter, notification.market1));
                attr1Spinner.setSelection(notification.market1Attribute.ordinal());

                // Both markets are looked up by id in the same shared adapter.
                market2Spinner.setSelection(indexOfMarket(marketAdapter, notification.market2));
                attr2Spinner.setSelection(notification.market2Attribute.ordinal());
                signSpinner.setSelection(notification.sign.ordinal());
                differenceEdit.setText(AmountFormatter.formatCoinLongAmount(coinType, notification.difference));
                differenceTypeSpinner.setSelection(notification.differenceType.ordinal());
                emailCheck.setChecked(notification.emailNotify);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The screen name carries the coin in lower case after an underscore.
            AnalyticsTracker.sendScreenView(AnalyticsTracker.notificationDetail + "_" + coinType.toString().toLowerCase());
        }
    }
}
