/*
 * Lists a market's orders and lets the user cancel open ones. The market comes from MarketRegistry
 * by the "market_id" argument; loadData asks it to load trades, and the callback turns each Order
 * into a row map shown by a SimpleAdapter whose getView colours the type and sets up a cancel
 * button. Cancelling goes through a confirmation dialog to market.withdraw with the same task tag
 * and index given to TaskFragment.attach. onActivityResult parses a "result" extra through the
 * market, reports the outcome and, on success, calls onComplete.
 */
package com.privirex.app.fragment;

import android.app.Activity;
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
import com.privirex.app.protocol.thirdparty.ActionResult;
import com.privirex.app.protocol.thirdparty.Market;
import com.privirex.app.protocol.thirdparty.MarketCallback;
import com.privirex.app.protocol.thirdparty.MarketRegistry;
import com.privirex.app.protocol.thirdparty.Order;
import com.privirex.app.protocol.thirdparty.OrderStatus;
import com.privirex.app.protocol.thirdparty.PriceFormatter;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType3;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.TaskFragment;
import com.privirex.app.util.ViewPagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListFragment extends BaseRefreshFragment implements ViewPagerFragment.OnPrimaryFragmentListener {
    /**
     * The same tag and index pair goes to TaskFragment.attach in onCreate and to market.withdraw.
     */
    static final String TASK_TAG = "task";
    static final int ORDER_LIST_INDEX = 0;

    private Market market;
    private CoinType3 priceFormatter;
    private SimpleAdapter orderAdapter;
    private ListView orderListView;
    /**
     * Row maps shared with orderAdapter; each keeps the Order under "obj" so getView can read it
     * back.
     */
    private List<Map<String, Object>> orders;

    /**
     * Only stores the id; the Market itself is looked up in onCreate.
     */
    public static OrderListFragment newInstance(String marketId) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString("market_id", marketId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String marketId = getArguments().getString("market_id");
            market = MarketRegistry.getMarket(marketId);
            // This coin kind formats only order_price. Every other column uses
            // market.getFormatter().
            priceFormatter = market.getIcon();

        }

        orders = new ArrayList<>();

        // Seven keys bind by position to seven views; getView then adds what a plain SimpleAdapter
        // cannot: the type's text colour and the cancel button.
        orderAdapter = new SimpleAdapter(getActivity(), orders, R.layout.list_item_order, //
                new String[] { "type", "order_price", "filled_price", "unfilled_amount", "order_amount",
                        "filled_amount", "date" }, new int[] { R.id.type, R.id.order_price, R.id.filled_price,
                        R.id.unfilled_amount, R.id.order_amount, R.id.filled_amount, R.id.date }) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                Map<String, Object> map = (Map<String, Object>) getItem(position);
                final Order order = (Order) map.get("obj");

                if (order != null) {
                    TextView textView = (TextView) v.findViewById(R.id.type);

                    // Colours are theme attributes resolved to a resource id at bind time, so they
                    // follow the activity's theme.
                    if (order.getType().equals(TradeType.SELL)) {
                        textView.setTextColor(getResources().getColor(
                                AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_sell)));
                    } else {
                        textView.setTextColor(getResources().getColor(
                                AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_buy)));
                    }

                    Button button = (Button) v.findViewById(R.id.cancel_order);
                    OrderStatus status = order.getStatus();
                    // The button shows only for orders not CANCELLED, CLOSED or ERROR; INVISIBLE
                    // rather than GONE keeps its space in the row.
                    if (status != OrderStatus.CANCELLED && status != OrderStatus.CLOSED && status != OrderStatus.ERROR) {
                        button.setVisibility(View.VISIBLE);
                        // A new listener is set on each bind because a recycled row view would
                        // otherwise keep a previous order's id.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmCancelOrder(order.getId());
                            }
                        });
                    } else {
                        button.setVisibility(View.INVISIBLE);
                    }
                }

                return v;
            }
        };

        TaskFragment.attach(this, TASK_TAG, ORDER_LIST_INDEX);
    }

    /**
     * Only the positive button starts the withdraw; the negative button does nothing beyond
     * closing the dialog.
     */
    public void confirmCancelOrder(final String orderId) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.prompt)
                .setMessage(R.string.msg_cancel_order_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        market.withdraw(OrderListFragment.this, TASK_TAG, ORDER_LIST_INDEX, orderId);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                }).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results that arrive after the fragment is detached.
        if (!isAdded()) {
            return;
        }

        stopRefreshing();

        // A cancelled or data-less result only stops the refresh indicator.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ActionResult result = market.parseResult(data.getSerializableExtra("result"));

            if (!result.isSuccess()) {
                AppUtils.showMessageDialog(getActivity(),
                        String.format(getString(R.string.msg_cancel_order_fail), result.getMessage()));
            } else {
                AppUtils.showMessageDialog(getActivity(), getString(R.string.msg_cancel_order_success));
                // onComplete is posted to the current thread's looper, not called directly, so it
                // runs after this callback and the dialog setup return.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete();
                    }
                });
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        orderListView = (ListView) view.findViewById(R.id.order_list);
        orderListView.setAdapter(orderAdapter);
        return view;
    }

    @Override
    protected void loadData() {
        // Results are applied only while attached; otherwise stopRefreshing is skipped too.
        market.loadTrades(new MarketCallback() {
            @Override
            public void onLoaded(Market coinMarket) {
                if (isAdded()) {
                    stopRefreshing();
                    showOrders(coinMarket.getOrders());
                }
            }
        });
    }

    /**
     * Rebuilds every row from scratch. A zero average price or filled amount shows blank, e.g. an
     * untouched order gets empty filled_price and filled_amount but its full volume in both
     * unfilled_amount and order_amount.
     */
    private void showOrders(List<Order> coinOrders) {
        orders.clear();
        PriceFormatter formatter = market.getFormatter();
        
        for (int i = 0; i < coinOrders.size(); i++) {
            Order order = coinOrders.get(i);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", TradeType.getLabel(order.getType()));
            map.put("order_price", AmountFormatter.formatCoinKindAmount(priceFormatter, order.getPrice()));
            double price = order.getAveragePrice();
            map.put("filled_price", price == 0 ? "" : formatter.formatPrice(price));
            double total = order.getFilledAmount();
            map.put("filled_amount", total == 0 ? "" : formatter.formatVolume(total));
            map.put("unfilled_amount", formatter.formatVolume(order.getUnfilledAmount()));
            map.put("order_amount", formatter.formatVolume(order.getTotalAmount()));
            map.put("date", FormatHelper.formatDateTime(order.getCreatedAt()));
            map.put("obj", order);
            orders.add(map);
        }

        orderAdapter.notifyDataSetChanged();
    }

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[] { R.id.order_list };
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
        // The pager callback fires for any page; only this fragment's own selection sets the
        // activity title to the market name.
        if (fragment == this) {
            updateTitle();
        }
    }

    private void updateTitle() {
        getActivity().setTitle(market.getName());
    }
}
