/*
 * Shows a signed-in user's wallet balance above a paged list of bills, or a login prompt when
 * signed out. onCreate builds a SimpleAdapter over the shared transactions list. createContentView
 * adds the header, adapter and listeners only when signed in. The base class's loadData clears the
 * list and requests the first page, and scrolling to the bottom requests the next page, keyed by
 * the last bill's id. Each loadTransactions callback checks loadGeneration so replies from a
 * superseded reload are dropped, then showWallet appends rows and updates the balance.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.AppPreferences;
import com.privirex.app.DepositActivity;
import com.privirex.app.LoginOrSignupActivity;
import com.privirex.app.R;
import com.privirex.app.SetupSecurityQuestionsActivity;
import com.privirex.app.TransferDetailActivity;
import com.privirex.app.WithdrawActivity;
import com.privirex.app.protocol.asset.Bill;
import com.privirex.app.protocol.asset.BillList;
import com.privirex.app.protocol.asset.BillListRequest;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletFragment extends BaseRefreshFragment {

    /**
     * Holds the single instance handed out by refresh().
     */
    private static WalletFragment instance;
    private ListView listView;
    private TextView balanceText;
    private Button withdrawButton;
    private Button depositButton;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> transactions;
    private BillList walletInfo;
    @Bind(R.id.list) ListView mList;
    @Bind(R.id.login_layout) LinearLayout mLoginLayout;

    /**
     * Lazily creates the fragment and returns that same object on every later call. It starts no
     * data load itself.
     */
    public static WalletFragment refresh() {
        if (instance == null) {
            instance = new WalletFragment();
        }
        return instance;
    }

    /**
     * Used both as the requested page size and as the end-of-data threshold: a reply with fewer
     * than 20 bills marks the list complete.
     */
    final int pageSize = 20;
    /**
     * Stops the scroll listener from starting a second page request while one is pending. It is
     * cleared only when a current-generation reply arrives.
     */
    private boolean loadingMore = false;
    private boolean noMoreData = false;
    /**
     * Bumped on each reloading refresh so results of earlier requests are ignored.
     */
    private int loadGeneration = 0;
    /**
     * Set when a bill detail is opened, so the next loadData skips one full reload and keeps the
     * loaded pages.
     */
    private boolean needsRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transactions = new ArrayList<Map<String, Object>>();
        // Each row map also holds the Bill under "obj". It is not displayed but is read back for
        // item clicks and paging.
        adapter = new SimpleAdapter(getActivity(), transactions, R.layout.list_item_my_asset_tx,
                new String[]{"date", "amount", "state", "time", "info"},
                new int[]{R.id.date, R.id.amount, R.id.state, R.id.time, R.id.info});
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        ButterKnife.bind(this, rootView);

        // When signed out, none of these views are set up and balanceText stays null. loadData
        // relies on that to decide whether to rebuild the view.
        if (AppPreferences.getInstance().isLoggedIn()) {
            View headerView = inflater.inflate(R.layout.list_header_my_asset_tx, null);

            balanceText = (TextView) headerView.findViewById(R.id.balance);
            withdrawButton = (Button) headerView.findViewById(R.id.withdraw);
            depositButton = (Button) headerView.findViewById(R.id.deposit);

            listView = (ListView) rootView.findViewById(R.id.list);
            // The header takes list position 0, so every bill row sits one position above its
            // index in transactions.
            listView.addHeaderView(headerView);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position 0 is the header view
                    Bill history = (Bill) transactions.get(position - 1).get("obj");
                    TransferDetailActivity.start(getActivity(), history.id);
                    needsRefresh = true;
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Continues only when the last item is on screen. For example, first 10 plus 5
                    // visible equals a total of 15. An empty list is excluded.
                    if (firstVisibleItem + visibleItemCount != totalItemCount || totalItemCount == 0) {
                        return;
                    }
                    if (loadingMore) {
                        return;
                    }
                    final int count = transactions.size();
                    // count is 0 only before the first page arrives, so paging never starts before
                    // the initial load does.
                    if (count > 0 && !noMoreData) {
                        loadingMore = true;
                        // The id of the last bill shown is the cursor for the next pageSize bills.
                        loadTransactions(Integer.valueOf(((Bill) transactions.get(count - 1).get("obj")).id), pageSize);
                    }
                }
            });

            withdrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppPreferences.getInstance().isSecurityPasswordSetted()) {
                        SetupSecurityQuestionsActivity.start(getActivity());
                    } else {
                        String balance = "";
                        String address = "";
                        // Before any reply has arrived, walletInfo is null and WithdrawActivity
                        // gets empty balance and address strings.
                        if (walletInfo != null && walletInfo.address != null) {
                            balance = AmountFormatter.formatUpToEightDecimals(walletInfo.balance.doubleValue());
                            address = walletInfo.address;
                        }
                        WithdrawActivity.start(getActivity(), balance, address);
                    }
                }
            });

            depositButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DepositActivity.start(getActivity());
                }
            });

            AppUtils.checkSecurityPassword(getActivity(), false);

            setMinInterval(3600 * 1000);   // one hour
        }
        return rootView;
    }

    @Override
    protected void loadData() {
        if (!AppPreferences.getInstance().isLoggedIn()) {
            mLoginLayout.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            stopRefreshing();
        } else {
            // A view made while signed out has no header, adapter or listeners, so it is made
            // again now that the user is signed in, and that view loads.
            if (balanceText == null) {
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                return;
            }
            mLoginLayout.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);

            // needsRefresh is consumed once. The refresh indicator is stopped without a request,
            // so the list stays as it was.
            if (needsRefresh) {
                needsRefresh = false;
                stopRefreshing();
            } else {
                // Bumping the generation makes pending replies, including an in-flight next-page
                // request, be ignored. The list and end flag are reset before fetching from -1
                // instead of a bill id.
                loadGeneration++;
                transactions.clear();
                adapter.notifyDataSetChanged();
                noMoreData = false;
                loadTransactions(-1, pageSize);
            }
        }
    }

    private void loadTransactions(int lastId, final int amount) {
        // The generation is captured when the request starts, so the callback can tell whether a
        // reload began since then.
        final int generation = loadGeneration;
        BillListRequest billListRequest = new BillListRequest();
        billListRequest.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object output) {
                if (generation != loadGeneration) {
                    // A stale reply leaves loadingMore unchanged. The newer request's reply clears
                    // it.
                    return;
                }
                loadingMore = false;
                // loadingMore is reset before this check, so a reply after the view is gone still
                // lets paging resume later.
                if (!isAdded() || getView() == null) return;
                stopRefreshing();

                BillList walletData = (BillList) output;
                // A null output still stops the refresh indicator but leaves the list, walletInfo
                // and noMoreData as they were.
                if (walletData != null) {
                    walletInfo = walletData;
                    // For example, requesting 20 and receiving 7 sets noMoreData. Receiving
                    // exactly 20 allows one more request, which ends paging if it returns fewer.
                    if (walletInfo.getBillCount() < pageSize) {
                        noMoreData = true;
                    }
                    showWallet(walletInfo);
                }
            }
        });
        billListRequest.execute(lastId, amount);
    }

    /**
     * Appends rows and never clears them; loadData clears the list before a reload. The header
     * balance is overwritten by every page.
     */
    private void showWallet(BillList walletData) {
        balanceText.setText(AmountFormatter.formatUpToEightDecimals(walletData.balance.doubleValue()));

        int count = walletData.getBillCount();
        for (int i = 0; i < count; i++) {
            Bill history = walletData.getBill(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("date", FormatHelper.formatRelativeDay(history.time));
            String amount = AmountFormatter.formatUpToEightDecimals(history.amount);
            // Zero and positive amounts get a leading "+"; negative amounts keep whatever sign the
            // formatter produces.
            if (history.amount >= 0) {
                amount = "+" + amount;
            }
            map.put("amount", amount);
            map.put("state", history.getStateText());
            map.put("time", FormatHelper.formatTime(history.time));
            // Counterparty and reason text are joined with a hyphen into one line.
            map.put("info", history.getCounterparty() + "-" + history.getReasonText());
            map.put("obj", history);
            transactions.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.login)
    public void onLoginClick() {
        LoginOrSignupActivity.start(getContext());
    }

    @Override
    public void onResume(){
        super.onResume();
        AnalyticsTracker.sendScreenView(AnalyticsTracker.myAsset);
    }

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[]{R.id.list};
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar area is replaced with the logo layout each time the fragment starts.
        AppUtils.replaceViewWithLayout(getActivity().getLayoutInflater(), getActivity(), R.id.toolbar_content, R.layout.toolbar_content_logo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields by hand leaves balanceText null again, so a later loadData treats
        // the view as needing a rebuild.
        ButterKnife.unbind(this);
        listView = null;
        balanceText = null;
        withdrawButton = null;
        depositButton = null;
    }
}
