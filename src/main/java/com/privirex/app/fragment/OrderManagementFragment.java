/*
 * Shows the unfilled orders of one trade market in a list and lets the user cancel them. onCreate
 * looks the market up from the "market_id" argument. onRefresh asks the market for unfilled
 * orders, and refreshOrderList turns each IOrder into a map of formatted strings that the
 * SimpleAdapter binds to the row layout, keeping the order itself under "obj". A row's cancel
 * button opens a confirm dialog whose OK button starts the market's cancel task with the "task"
 * tag and request code 0. The outcome arrives in onActivityResult, which shows a toast and, on
 * success, schedules a new refresh.
 */
package com.privirex.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.IFormatter;
import com.privirex.app.protocol.thirdparty.IOrder;
import com.privirex.app.protocol.thirdparty.IResult;
import com.privirex.app.protocol.thirdparty.ITradeMarket;
import com.privirex.app.protocol.thirdparty.OnTradeTaskFinished;
import com.privirex.app.protocol.thirdparty.OrderStatus;
import com.privirex.app.protocol.thirdparty.TradeMarketFactory;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.Coin;
import com.privirex.app.util.Misc;
import com.privirex.app.util.TaskFragment;
import com.privirex.app.util.ViewPagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderManagementFragment extends RefreshableFragment implements ViewPagerFragment.OnPrimaryFragmentListener{

    /**
     * Request code for the cancel task; the same value is given to TaskFragment.attach and to
     * executeCancelOrderTask.
     */
    static final int CODE_CANCEL_ORDER = 0;

    static final String TASK_FRAGMENT_TAG = "task";

    private ITradeMarket mMarket;

    private Coin mCoin;

    private ListView mOrderListView;
    private SimpleAdapter mOrderListAdapter;
    private List<Map<String, Object>> mOrderListItems;

    /**
     * The market id goes into the arguments bundle, where onCreate reads it back; the framework
     * keeps arguments when it recreates the fragment.
     */
    public static OrderManagementFragment newInstance(String marketId) {
        OrderManagementFragment fragment = new OrderManagementFragment();

        Bundle args = new Bundle();
        args.putString("market_id", marketId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mMarket and mCoin are set only when arguments exist, and the rest of the class uses
        // mMarket without a null check, so the fragment must be created through newInstance.
        if (getArguments() != null) {
            String marketId = getArguments().getString("market_id");
            mMarket = TradeMarketFactory.getInstance(marketId);
            mCoin = mMarket.getCoin();
        }

        // The adapter keeps a reference to this list, so refreshOrderList changes it in place and
        // calls notifyDataSetChanged rather than replacing it.
        mOrderListItems = new ArrayList<Map<String, Object>>();
        // Keys and view ids pair up by position, so "type" fills R.id.type and "date" fills
        // R.id.date; the "obj" entry has no view and is read back in getView.
        mOrderListAdapter = new SimpleAdapter(
                getActivity(),
                mOrderListItems,
                R.layout.list_item_order,
                new String[]{"type", "order_price", "filled_price", "unfilled_amount", "order_amount", "filled_amount", "date"},
                new int[]{R.id.type, R.id.order_price, R.id.filled_price, R.id.unfilled_amount, R.id.order_amount, R.id.filled_amount, R.id.date}
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // Maps built by refreshOrderList always carry the IOrder under "obj"; the null
                // check leaves any row without one unstyled and its button untouched.
                final IOrder order = (IOrder)((Map)getItem(position)).get("obj");
                if (order != null) {
                    TextView typeView = (TextView)view.findViewById(R.id.type);
                    if (order.getTradeType().equals(TradeType.SELL)) {
                        typeView.setTextColor(getResources().
                                getColor(Misc.getThemeResource(getActivity(), R.attr.text_sell)));
                    } else {
                        typeView.setTextColor(getResources().
                                getColor(Misc.getThemeResource(getActivity(), R.attr.text_buy)));
                    }

                    // Rows are recycled, so both visibility branches are set explicitly, and the
                    // listener is replaced each time so that it captures this row's order.
                    Button button = (Button)view.findViewById(R.id.cancel_order);
                    OrderStatus status = order.getStatus();
                    // Cancelled, closed and errored orders get no cancel action; INVISIBLE hides
                    // the button but keeps its space in the row layout.
                    if (status == OrderStatus.CANCELLED || status == OrderStatus.CLOSED || status == OrderStatus.ERROR) {
                        button.setVisibility(View.INVISIBLE);
                    } else {
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancelOrder(order.getId());
                            }
                        });
                    }
                }
                return view;
            }
        };

        TaskFragment.attach(this, TASK_FRAGMENT_TAG, CODE_CANCEL_ORDER);
    }

    /**
     * Only the positive button starts the cancel task; the negative button's empty handler just
     * lets the dialog close.
     */
    public void cancelOrder(final String id) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.prompt)
                .setMessage(R.string.msg_cancel_order_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mMarket.executeCancelOrderTask(OrderManagementFragment.this, TASK_FRAGMENT_TAG, CODE_CANCEL_ORDER, id);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is detached, and getString and getActivity below
        // need an attached fragment.
        if (!isAdded()){
            return;
        }

        // The refresh indicator is stopped before the early return, so even a failed or empty
        // result clears it.
        stopRefreshing();

        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The serialized "result" extra is given to the market to rebuild as an IResult; a
        // failure's message is inserted into the msg_cancel_order_fail format string.
        IResult result = mMarket.convertResult(data.getSerializableExtra("result"));
        if (!result.isSuccess()) {
            Misc.showToast(getActivity(), String.format(getString(R.string.msg_cancel_order_fail), result.getMessage()));
        } else {
            Misc.showShortToast(getActivity(), R.string.msg_cancel_order_success);
            // refresh() is posted to the current thread's message queue instead of being called
            // directly, so it runs after onActivityResult has returned.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orders, container, false);

        mOrderListView = (ListView) rootView.findViewById(R.id.order_list);
        mOrderListView.setAdapter(mOrderListAdapter);

        return rootView;
    }

    @Override
    protected void onRefresh() {
        // The callback reads the orders from the market it receives; isAdded() drops replies that
        // arrive after the fragment is detached.
        mMarket.executeUnfilledOrdersTask(new OnTradeTaskFinished() {
            @Override
            public void onTradeTaskFinished(ITradeMarket market) {
                if (isAdded()) {
                    stopRefreshing();
                    refreshOrderList(market.getUnFilledOrders());
                }
            }
        });
    }

    private void refreshOrderList(List<IOrder> orders) {
        mOrderListItems.clear();

        IFormatter formatter = mMarket.getFormatter();
        for (int i = 0, count = orders.size(); i < count; i++) {
            IOrder order = orders.get(i);
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("type", TradeType.getLabel(order.getTradeType()));
            // The order price is formatted per coin through Misc, while the filled price and the
            // amounts go through the market's own formatter.
            item.put("order_price", Misc.formatPrice(mCoin, order.getPrice()));
            double filledPrice = order.getAveragePrice();
            // A value of exactly 0 becomes an empty cell: an order with 0.5 of 2 filled shows both
            // the filled price and amount, while an untouched order leaves both blank.
            item.put("filled_price", filledPrice == 0 ? "" : formatter.formatPrice(filledPrice));
            double filledAmount = order.getFilledAmount();
            item.put("filled_amount", filledAmount == 0 ? "" : formatter.formatAmount(filledAmount));
            item.put("unfilled_amount", formatter.formatAmount(order.getUnfilledAmount()));
            item.put("order_amount", formatter.formatAmount(order.getTotalAmount()));
            item.put("date", Misc.dateToLocalString(order.getDate()));
            item.put("obj", order);

            mOrderListItems.add(item);
        }

        mOrderListAdapter.notifyDataSetChanged();
    }

    @Override
    protected int[] getRefreshChildren() {
        return new int[] {R.id.order_list};
    }

    @Override
    public void onFragmentSelected(Fragment target) {
        // This is called with whichever page became primary, and only this fragment's own
        // selection sets the activity title to the market name.
        if (target == this) {
            setActivityTitle();
        }
    }

    private void setActivityTitle() {
        getActivity().setTitle(mMarket.getName());
    }
}
