/*
 * Hosts a fragment that shows the logged-in user's balance and transaction history, with withdraw
 * and deposit buttons in the list header. Transactions are fetched in pages of 20. A refresh
 * clears the list and loads from the start. Scrolling to the end requests the page after the last
 * loaded transaction id. Each transaction becomes a map that a SimpleAdapter binds to a row, with
 * the Transaction itself kept under "obj" for click handling. Opening a transaction's detail makes
 * the next refresh skip fetching, and a generation counter discards results from requests that a
 * newer refresh has replaced.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.fragment.RefreshableFragment;
import com.privirex.app.protocol.asset.LoadTransactionsTask;
import com.privirex.app.protocol.asset.Transaction;
import com.privirex.app.protocol.asset.TransactionPage;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAssetActivity extends BaseActivity {

  public static void start(Context c) {
    Intent i = new Intent(c, MyAssetActivity.class);
    c.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_asset);

    // The fragment is added only on first creation; after recreation the fragment manager restores
    // it, so adding it again would duplicate it.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.container, new TransactionListFragment())
          .commit();
    }

    AppUtils.setupToolbar(this, R.string.share_asset, true);
  }

  @Override
  public void onBackPressed() {
    // Back always finishes the activity, bypassing the default back handling.
    finish();
  }

  public static class TransactionListFragment extends RefreshableFragment {

    /**
     * loadPage receives this value as a parameter of the same name, which shadows this field
     * inside that method.
     */
    final int pageSize = 20;

    private List<Map<String, Object>> transactions;
    private SimpleAdapter adapter;

    private ListView listView;
    private TextView balanceView;
    private Button withdrawButton;
    private Button depositButton;

    private TransactionPage transactionPage;

    /**
     * loading blocks a second load-more request while one is in flight. allLoaded becomes true
     * once a page returns fewer rows than requested, and only a reloading refresh resets it.
     */
    private boolean loading = false;
    private boolean allLoaded = false;
    /**
     * When set, the next onRefresh just ends the refresh without fetching, then clears the flag.
     */
    private boolean needsReload = false;
    /**
     * Bumped on each reloading refresh so results of earlier requests are ignored.
     */
    private int loadGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      transactions = new ArrayList<Map<String, Object>>();
      // Each map key fills the view id at the same array index. "obj" is not in the keys array, so
      // it is stored for clicks but never displayed.
      adapter = new SimpleAdapter(getActivity(), transactions, R.layout.list_item_my_asset_tx,
          new String[]{"date", "amount", "state", "time", "info"},
          new int[]{R.id.date, R.id.amount, R.id.state, R.id.time, R.id.info});
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_my_asset, container, false);

      // When the user is not logged in, only the bare layout is returned, and the list, balance
      // and button fields stay null.
      if (Session.getInstance().isLoggedIn()) {
        // Setup listview header, balance and buttons
        View headerLayout = inflater.inflate(R.layout.list_header_my_asset_tx, null);
        balanceView = (TextView)headerLayout.findViewById(R.id.balance);
        withdrawButton = (Button)headerLayout.findViewById(R.id.withdraw);
        depositButton = (Button)headerLayout.findViewById(R.id.deposit);

        listView = (ListView)view.findViewById(R.id.list);
        listView.addHeaderView(headerLayout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header
            int index = position - 1;
            // Position 0 is the header, so index -1 is dropped here, as is any position outside
            // the loaded rows.
            if (index < 0 || index >= transactions.size()) {
              return;
            }
            Transaction tx = (Transaction)transactions.get(index).get("obj");
            TransferDetailActivity.start(getActivity(), tx.id);
            needsReload = true;
          }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView absListView, int i) {
          }

          @Override
          public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Triggers when the last row is visible. For example, first 5 + visible 6 == total 11.
            // totalItemCount includes the header, so a list with only the header still counts 1,
            // and the curTxSize check below stops that case.
            if (firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount != 0
                && !loading) {
              // load more
              int curTxSize = transactions.size();
              if (curTxSize > 0 && !allLoaded) {
                loading = true;
                // The last loaded transaction's id is parsed as an int and used as the cursor for
                // the next page.
                int lastTxId = Integer.valueOf(((Transaction) transactions.get(curTxSize - 1).get("obj")).id);
                loadPage(lastTxId, pageSize);
              }
            }
          }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (!Session.getInstance().hasSecurityQuestions()) {
              SetupSecurityQuestionsActivity.start(getActivity());
            } else {
              String amount = "";
              String code = "";
              // Until a page with a currency code has loaded, withdraw opens with an empty amount
              // and code.
              if (transactionPage != null && transactionPage.code != null) {
                amount = AmountFormatter.formatUpToEightDecimals(transactionPage.balance.doubleValue());
                code = transactionPage.code;
              }
              WithdrawActivity.start(getActivity(), amount, code);
            }
          }
        });

        depositButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            DepositActivity.start(getActivity());
          }
        });

        AppUtils.setProgressVisible(getActivity(), false);
        setMinRefreshInterval(3600000); // 1 hour in ms
      }

      return view;
    }

    @Override
    protected int[] getRefreshChildren() {
      return new int[]{R.id.list};
    }

    @Override
    protected void onRefresh() {
      if (needsReload) {
        needsReload = false;
        stopRefreshing();
      } else {
        // Bumping the generation makes every callback from an earlier request return early, so
        // stale pages cannot be appended after the clear.
        loadGeneration++;
        transactions.clear();
        adapter.notifyDataSetChanged();
        allLoaded = false;
        // -1 is passed where load-more passes the last transaction id.
        loadPage(-1, pageSize); // load first page
      }
    }

    private void loadPage(int nextTxId, int pageSize) {
      // Captured when the request starts and compared when it finishes; a refresh in between makes
      // them differ.
      final int generation = loadGeneration;
      LoadTransactionsTask task = new LoadTransactionsTask();
      task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
        @Override
        public void onTaskFinished(Object result) {
          if (generation != loadGeneration) {
            return;
          }
          loading = false;
          // If the fragment is no longer attached when the task finishes, the result is dropped
          // and the refresh state is left as it is.
          if (isAdded()) {
            TransactionPage page = (TransactionPage) result;
            // A null page changes nothing, but the refresh is still finished.
            if (page != null) {
              transactionPage = page;
              // For example, 20 requested and 7 returned marks the end. If the final page has
              // exactly 20 rows, one more request runs and returns 0, which then sets the flag.
              if (transactionPage.getCount() < pageSize) {
                allLoaded = true;
              }

              showPage(transactionPage);
            }
            stopRefreshing();
          }
        }
      });

      task.execute(nextTxId, pageSize);
    }

    private void showPage(TransactionPage page) {
      // The balance is overwritten by every page, so the most recently loaded page's balance is
      // the one shown.
      balanceView.setText(AmountFormatter.formatUpToEightDecimals(page.balance));

      int count = page.getCount();
      for (int i = 0; i < count; i ++) {
        Transaction tx = page.get(i);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("date", FormatHelper.formatRelativeDay(tx.time));

        String amount = AmountFormatter.formatUpToEightDecimals(tx.amount);
        // Zero and positive amounts get a leading plus sign; negative amounts are left as the
        // formatter returns them.
        if (tx.amount >= 0) {
          amount = "+" + amount;
        }

        map.put("amount", amount);
        map.put("state", tx.getStateText());
        map.put("time", FormatHelper.formatTime(tx.time));
        map.put("info", tx.getCategory() + "-" + tx.getDescription());
        map.put("obj", tx);
        transactions.add(map);
      }
      adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
      super.onResume();
      // A screen view is sent on every resume, including each return from the detail, withdraw or
      // deposit screens.
      AnalyticsTracker.sendScreenView(AnalyticsTracker.myAsset);
    }
  }
}
