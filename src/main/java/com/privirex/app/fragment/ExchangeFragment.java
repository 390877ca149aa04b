/*
 * Shows four trading pages (fast buy, fast sell, request buy, request sell) in a pager. It puts a
 * currency spinner and a balance view into the host activity's toolbar, and adds order and chat
 * menu items that carry count badges. Choosing a currency updates selectedCurrency and passes the
 * currency to every child page that implements OnCurrencySelectedListener. On each resume with a
 * currency set, loadExchangeMain fetches summary data for that currency and fills the badges, the
 * order popup counts and the balance text.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.privirex.app.ChatListActivity;
import com.privirex.app.ExchangeOrderListActivity;
import com.privirex.app.R;
import com.privirex.app.UserManager;
import com.privirex.app.WalletActivity;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeMainTask;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderStatus;
import com.privirex.app.protocol.privirex.common.model.ExchangeTodoCategory;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.PrivirexIcon;
import com.privirex.app.util.CompletionCallback;
import com.privirex.app.util.OrderCountItem;
import com.privirex.app.util.ViewPagerFragment;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.widget.IconTextView;
import com.mikepenz.actionitembadge.library.ActionItemBadge;

import java.util.Currency;

public class ExchangeFragment extends ViewPagerFragment implements CompletionCallback {
    /**
     * Shared by getInstance.
     */
    private static ExchangeFragment instance = null;
    /**
     * Created in onCreateOptionsMenu with zero counts; loadExchangeMain only refreshes it inside
     * the ordersMenuItem check, and both are set in that same method, so the popup exists whenever
     * it is updated.
     */
    public ListPopupWindow orderPopup;
    public Spinner priceUnitSpinner;
    public IconTextView balanceView;
    public View toolbarView;

    public MenuItem chatMenuItem;

    public MenuItem ordersMenuItem;

    /**
     * Set from the spinner in onCreate and on each selection; it stays null if the toolbar or
     * spinner could not be set up, and onResume then skips loading.
     */
    public Currency selectedCurrency;
    /**
     * Holds the result of AppUtils.getCountryCode() from onCreate and is sent as the user argument
     * of every ExchangeMainTask call.
     */
    private String userId;

    /**
     * Creates the fragment on the first call and returns that same object on every later call, so
     * field values carry over between uses of it.
     */
    public static ExchangeFragment getInstance() {
        if (instance == null) {
            instance = new ExchangeFragment();
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exchange;
    }

    @Override
    protected int[] getPageTitleIds() {
        return new int[]{
                R.string.fragment_fast_buy,
                R.string.fragment_fast_sell,
                R.string.fragment_request_buy,
                R.string.fragment_request_sell
        };
    }

    @Override
    protected Fragment[] getFragments2() {
        return new Fragment[]{
                ExchangeMainFragment.newInstance(TradeType.BUY, selectedCurrency),
                ExchangeMainFragment.newInstance(TradeType.SELL, selectedCurrency),
                ExchangeNegotiationFragment.newInstance(TradeType.BUY, selectedCurrency),
                ExchangeNegotiationFragment.newInstance(TradeType.SELL, selectedCurrency)
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swaps the activity's toolbar content for the exchange toolbar layout. When this returns
        // null, the spinner, the balance view and selectedCurrency are all left unset.
        toolbarView = AppUtils.replaceViewWithLayout(getActivity().getLayoutInflater(), getActivity(), R.id.toolbar_content, R.layout.toolbar_content_exchange);
        if(toolbarView != null) {
            priceUnitSpinner = (Spinner) toolbarView.findViewById(R.id.price_unit);
            balanceView = (IconTextView) toolbarView.findViewById(R.id.balance);
            balanceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!UserManager.getInstance().isLoggedIn()){
                        AppUtils.showLoginRequiredDialog(getActivity());
                    } else {
                        WalletActivity.start(getContext());
                    }
                }
            });
            if (priceUnitSpinner != null) {
                // The spinner is filled and given its default before its selection is read, so
                // selectedCurrency is already set by the first onResume.
                AppUtils.setSpinnerItemsRight(getActivity(), priceUnitSpinner, UserManager.getInstance().getExchangeCurrencies());
                AppUtils.selectDefaultCurrency(priceUnitSpinner);
                selectedCurrency = (Currency) priceUnitSpinner.getSelectedItem();
                priceUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        Currency currency = (Currency) priceUnitSpinner.getSelectedItem();
                        selectedCurrency = currency;
                        // Walks the pages from last to first. A null page or one without the
                        // listener fails the instanceof test and is skipped.
                        for (int i = getPageCount() - 1; i >= 0; i--) {
                            Fragment fragment = getFragment(i);

                            if (fragment instanceof OnCurrencySelectedListener) {
                                ((OnCurrencySelectedListener) fragment).onCurrencySelected(currency);
                                // This runs once per listening page, so with four listening pages
                                // the same code is saved four times. If no page listens, the
                                // currency is not saved at all.
                                UserManager.getInstance().setExchangeLastCurrencyCode(currency.getCurrencyCode());
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

            }
        }
        userId = AppUtils.getCountryCode();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exchange_main, menu);

        // Both rows start at zero. Row 0 is the buy list and row 1 is the sell list, which is the
        // order the click handler below depends on.
        orderPopup = AppUtils.createPopupWindow(getContext(),
                150,
                new OrderCountItem(getString(R.string.title_activity_exchange_buy_order_list), 0),
                new OrderCountItem(getString(R.string.title_activity_exchange_sell_order_list), 0));

        ordersMenuItem = menu.findItem(R.id.orders);
        IconDrawable icon = new IconDrawable(getActivity(), PrivirexIcon.bk_order)
                .colorRes(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.actionbar_text))
                .actionBarSize();

        // Integer.MIN_VALUE is the value loadExchangeMain passes when there is nothing to count,
        // so the badge starts in that state until data arrives.
        ActionItemBadge.update(getActivity(), ordersMenuItem, icon, ActionItemBadge.BadgeStyles.RED, Integer.MIN_VALUE);

        final View actionView = ordersMenuItem.getActionView();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                orderPopup.setAnchorView(actionView);
                orderPopup.show();
            }
        });

        orderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the login check, so it is dismissed even when the user
                // is sent to the login dialog instead.
                orderPopup.dismiss();
                if(!UserManager.getInstance().isLoggedIn()){
                    AppUtils.showLoginRequiredDialog(getActivity());
                } else if (position == 0) {
                    ExchangeOrderListActivity.start(getActivity(), TradeType.BUY, ExchangeOrderStatus.MY_TODO);
                } else if (position == 1) {
                    ExchangeOrderListActivity.start(getActivity(), TradeType.SELL, ExchangeOrderStatus.MY_TODO);
                }
            }
        });

        chatMenuItem = menu.findItem(R.id.chat);
        IconDrawable chatIcon = new IconDrawable(getActivity(), PrivirexIcon.bk_chat)
                .colorRes(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.actionbar_text))
                .actionBarSize();

        // Starts in the same no-count state as the orders badge; loadExchangeMain sets the unread
        // message count later.
        ActionItemBadge.update(getActivity(), chatMenuItem, chatIcon, ActionItemBadge.BadgeStyles.RED, Integer.MIN_VALUE);

        final View chatActionView = chatMenuItem.getActionView();


        chatActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatListActivity.start(getContext());
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Fetches summary data for the given currency and sends the stored last transaction id with
     * it. The currency must not be null, since its code is read before the request is sent.
     */
    public void loadExchangeMain(Currency currency) {
        String lastTransactionId = UserManager.getInstance().getExchangeLastTransactionId();

        ExchangeMainTask.execute(0.0, 0.0, userId, currency.getCurrencyCode(), lastTransactionId, new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int code, String message, Object data) {
                handleResult(code, message, (ExchangeMainTask.ExchangeMain) data);
            }

            public void handleResult(int code, String message, ExchangeMainTask.ExchangeMain exchangeMain) {
                // The reply can arrive after the fragment has been detached; isAdded skips all UI
                // work in that case.
                if (isAdded()) {
                    if (Result.isFail(code)) {
                        AppUtils.showToast(getActivity(), message);
                    } else {
                        if (ordersMenuItem != null) {
                            int buyOrderCount = exchangeMain.getTodoOrderCount(ExchangeTodoCategory.BUY);
                            int sellOrderCount = exchangeMain.getTodoOrderCount(ExchangeTodoCategory.SELL);
                            int orderCount = buyOrderCount + sellOrderCount;
                            // The badge shows the sum of buy and sell to-do orders. For example, 2
                            // buy and 3 sell give 5, while 0 and 0 give Integer.MIN_VALUE, the
                            // no-count state.
                            ActionItemBadge.update(ordersMenuItem, orderCount <= 0 ? Integer.MIN_VALUE : orderCount);
                            AppUtils.setPopupMenuItems(getContext(),
                                    orderPopup,
                                    new OrderCountItem(getString(R.string.title_activity_exchange_buy_order_list), buyOrderCount),
                                    new OrderCountItem(getString(R.string.title_activity_exchange_sell_order_list), sellOrderCount));
                        }

                        if (chatMenuItem != null) {
                            int messageCount = exchangeMain.getUnreadMessageCount();
                            // A positive unread count is shown as is; zero or less falls back to
                            // Integer.MIN_VALUE.
                            ActionItemBadge.update(chatMenuItem, messageCount > 0 ? messageCount : Integer.MIN_VALUE);
                        }

                        // A blank balance is shown as "--" next to the coin icon rather than as
                        // empty text.
                        if (AppUtils.isBlank(exchangeMain.getBalance())) {
                            AppUtils.setIconPrefixText(balanceView, PrivirexIcon.bk_bitcoin, "--");
                        } else {
                            AppUtils.setIconPrefixText(balanceView, PrivirexIcon.bk_bitcoin, exchangeMain.getBalance());
                        }

                        // The stored id is reset to "0" only after a successful reply, so a failed
                        // load sends the same id again on the next resume.
                        UserManager.getInstance().setExchangeLastTransactionId("0");
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so badges and the balance refresh each time the screen returns
        // to the foreground.
        if (selectedCurrency != null) {
            loadExchangeMain(selectedCurrency);
        }
    }

    /**
     * Implemented by child pages that need to react when the user picks another currency in the
     * toolbar spinner.
     */
    public interface OnCurrencySelectedListener {
        void onCurrencySelected(Currency currency);
    }
}
