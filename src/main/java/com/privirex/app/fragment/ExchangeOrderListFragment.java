/*
 * Shows a refreshable, paged list of exchange orders for one trade type and one status, both taken
 * from the fragment arguments. loadData clears the list and fetches the first page. Scrolling
 * fetches the next page, counted from the last shown order's id, and appends it. loadGeneration
 * ties each next-page request to the full load that was current when it was sent, so late pages
 * from an older load are dropped. A successful first page also sends the order and message counts
 * to the parent ExchangeOrderTabsFragment.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privirex.app.ExchangeOrderDetailActivity;
import com.privirex.app.R;
import com.privirex.app.customview.ExchangeOrderListAdaptor;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeOrdersTask;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderBasic;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderStatus;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.EndlessScrollListener;

import java.util.Collections;
import java.util.List;

public class ExchangeOrderListFragment extends BaseRefreshFragment {
    public static final String STATE_KEY = "state";
    public static final String TRADE_TYPE_KEY = "trade_type";
    private ListView orderListView;
    /**
     * Starts empty. It is replaced by the list from the first page, and later pages are appended
     * to that list.
     */
    private List<ExchangeOrderBasic> orders = Collections.emptyList();
    private ExchangeOrderListAdaptor orderAdapter;
    private ExchangeOrderStatus orderStatus;
    private TradeType tradeType;
    /**
     * Number of orders asked for in each request, for both the first page and later pages.
     */
    private int pageSize = 20;
    /**
     * Raised on every full load, so a later page requested before it is not appended afterwards.
     */
    private int loadGeneration = 0;

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[]{R.id.list};
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderStatus = ExchangeOrderStatus.fromId(getArguments().getInt(STATE_KEY));
            tradeType = TradeType.fromCode(getArguments().getInt(TRADE_TYPE_KEY));
        }
        // 10 * 60 * 1000 ms is 600000 ms, or ten minutes, passed to the base class as its minimum
        // interval.
        setMinInterval(10 * 60 * 1000);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_exchange_order_list, container, false);

        // The adapter flag is true only for the UNFINISHED status. orderStatus must already have
        // been set from the arguments, or this line throws.
        orderAdapter = new ExchangeOrderListAdaptor(getActivity(), orderStatus.equals(ExchangeOrderStatus.UNFINISHED));

        orderListView = (ListView) fragmentView.findViewById(R.id.list);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnScrollListener(scrollListener);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExchangeOrderBasic order = (ExchangeOrderBasic) orderAdapter.getItem(position);
                // A null item at the clicked position opens nothing.
                if (order != null) {
                    ExchangeOrderDetailActivity.launch(getActivity(), order.getId());
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void loadData() {
        // The scroll listener is removed while the list is emptied and reloaded, so no next-page
        // request fires against an empty list. handleOrders puts it back when the reply arrives,
        // whether or not it succeeded.
        orderListView.setOnScrollListener(null);
        loadGeneration++;
        orders.clear();
        orderAdapter.setOrders(orders);

        // Trade type is sent as 0 for BUY and 1 otherwise. The null order id asks for the first
        // page, while onLoadMore passes the last shown order's id here.
        ExchangeOrdersTask.execute(tradeType.equals(TradeType.BUY) ? 0 : 1, null, null, pageSize, orderStatus.getTag(), new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int code, String message, Object data) {
                handleOrders(code, message, (ExchangeOrdersTask.ExchangeOrders) data);
            }

            public void handleOrders(int code, String message, ExchangeOrdersTask.ExchangeOrders orderList) {
                orderListView.setOnScrollListener(scrollListener);
                // Stops the refresh indicator before the isAdded check, so it stops even when the
                // result itself is ignored.
                stopRefreshing();
                if (isAdded()) {
                    if (Result.isFail(code)) {
                        AppUtils.showToast(getActivity(), message);
                    } else {
                        orders = orderList.getOrders();
                        orderAdapter.setOrders(orders);

                        // The counts are passed to the parent fragment after a cast, so this
                        // fragment must be hosted inside an ExchangeOrderTabsFragment.
                        int orderCount = orderList.getOrderCount();
                        int messageCount = orderList.getMessageCount();

                        ((ExchangeOrderTabsFragment) getParentFragment()).updateBadgeCounts(orderCount, messageCount);
                    }
                }
            }
        }, null);
    }

    private AbsListView.OnScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public boolean onLoadMore(int page, int totalItemsCount) {
            // With no orders yet there is no last id to page from, so no request is made.
            if (orders.size() > 0) {
                String id = orders.get(orders.size() - 1).getId();
                // For example, a page request is sent while the generation is 3, then a
                // pull-to-refresh raises it to 4. When the late page arrives, 3 ≠ 4, so it is not
                // appended to the new list.
                final int generation = loadGeneration;
                ExchangeOrdersTask.execute(tradeType.equals(TradeType.BUY) ? 0 : 1, id, null, pageSize, orderStatus.getTag(), new OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(int code, String message, Object data) {
                        handleOrders(code, message, (ExchangeOrdersTask.ExchangeOrders) data);
                    }

                    public void handleOrders(int code, String message, ExchangeOrdersTask.ExchangeOrders orderList) {
                        if (isAdded() && generation == loadGeneration) {
                            if (Result.isFail(code)) {
                                AppUtils.showToast(getActivity(), message);
                            } else {
                                orders.addAll(orderList.getOrders());
                                orderAdapter.setOrders(orders);
                            }
                        }
                    }
                }, null);
            }

            return true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is the tracker prefix followed by the status enum name, such as
        // UNFINISHED or CLOSED.
        AnalyticsTracker.sendScreenView(AnalyticsTracker.exchangeOrderList + orderStatus.name());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any trade type other than BUY or SELL gets the arbitration list title.
        if (tradeType.equals(TradeType.BUY)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_exchange_buy_order_list);
        } else if (tradeType.equals(TradeType.SELL)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_exchange_sell_order_list);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_exchange_arbitration_list);
        }
    }
}
