/*
 * Pages through the tips on one service item. onCreate reads the item and page settings from the
 * Intent extras and loads the first page. After that, the endless-scroll listener asks for the
 * next page, using the time of the last loaded tip as its since value. loadDonors appends each
 * page to donors and sets noMoreData when a page comes back short, which stops further requests.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.privirex.app.protocol.tip.TipItem;
import com.privirex.app.protocol.tip.TipListResult;
import com.privirex.app.protocol.tip.TipListTask;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.EndlessScrollListener;
import com.privirex.app.util.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the users who tipped one service item (for example a news topic), newest first, from
 * TipListTask (v1/tip/m_list). Further pages are fetched when the list is scrolled to its end.
 */
public class DonorListActivity extends BaseActivity {
    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    private static final String EXTRA_SERVICE_TYPE = "service_type";
    private static final String EXTRA_SERVICE_ID = "service_id";
    private static final String EXTRA_SINCE = "since";
    private static final String EXTRA_LIMIT = "limit";

    private int serviceType;
    private String serviceId;
    /**
     * Page size: sent with each request and compared with each page's row count to detect the last
     * page.
     */
    private int limit;

    /**
     * Entries map "name", "amount" and "time" to display strings and "obj" to the TipItem that
     * onLoadMore reads.
     */
    private List<Map<String, Object>> donors = new ArrayList<>();
    private SimpleAdapter adapter;

    /**
     * Set once a page comes back shorter than limit.
     */
    private boolean noMoreData;

    /**
     * serviceType and serviceId name the tipped item; since (-1 for the newest) and limit select
     * the first page.
     */
    public static void start(Context context, int serviceType, String serviceId, int since, int limit) {
        Intent intent = new Intent(context, DonorListActivity.class);
        intent.putExtra(EXTRA_SERVICE_TYPE, serviceType);
        intent.putExtra(EXTRA_SERVICE_ID, serviceId);
        intent.putExtra(EXTRA_SINCE, since);
        intent.putExtra(EXTRA_LIMIT, limit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donor_list);
        AppUtils.setupToolbar(this, R.string.title_activity_donor_list, true);

        serviceType = getIntent().getIntExtra(EXTRA_SERVICE_TYPE, 0);
        serviceId = getIntent().getStringExtra(EXTRA_SERVICE_ID);
        limit = getIntent().getIntExtra(EXTRA_LIMIT, 20);

        adapter = new SimpleAdapter(this, donors, R.layout.list_item_donor,
                new String[]{"name", "amount", "time"},
                new int[]{R.id.name, R.id.amount, R.id.time});
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // No request is made before the first page has filled the list, or when it came
                // back empty.
                if (noMoreData || donors.isEmpty()) {
                    return false;
                }
                // The next page starts at the time of the oldest tip shown.
                TipItem last = (TipItem) donors.get(donors.size() - 1).get("obj");
                // The time is converted from milliseconds to seconds; for example
                // 1,500,000,000,123 ms gives a since of 1,500,000,000.
                loadDonors(last.time.getTime() / 1000);
                return true;
            }
        });

        // The first page uses the caller's since, or -1 when the extra is absent.
        loadDonors(getIntent().getIntExtra(EXTRA_SINCE, -1));
    }

    private void loadDonors(long since) {
        TipListTask task = new TipListTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object output) {
                // A page that arrives after the activity has begun finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                TipListResult result = (TipListResult) output;
                // A null result gets a generic retry toast; a server refusal shows the server's
                // own message.
                if (result == null) {
                    AppUtils.showToast(DonorListActivity.this, R.string.msg_fail_and_retry_later);
                    return;
                }
                if (!result.isSuccess()) {
                    AppUtils.showToast(DonorListActivity.this, result.getMsg());
                    return;
                }
                int count = result.getTipCount();
                // With limit 20, a page of 12 sets the flag; a full page of 20 keeps paging, so
                // the end is only seen when a later page has fewer rows, possibly none.
                if (count < limit) {
                    noMoreData = true;
                }
                // Rows are appended, not replaced, so earlier pages stay above the new ones.
                for (int i = 0; i < count; i++) {
                    TipItem tip = result.getTip(i);
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", tip.user.name);
                    // The amount is formatted to at most eight decimals, and the unit string is
                    // appended after a space.
                    map.put("amount", AmountFormatter.formatUpToEightDecimals(tip.amount) + " " + getString(R.string.tips_unit_btc));
                    map.put("time", AppUtils.formatTimeAgo(tip.time));
                    // Kept so onLoadMore can read the time of the last tip.
                    map.put("obj", tip);
                    donors.add(map);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The task casts its parameters to String[], so the array is passed as one.
        task.execute(new String[]{String.valueOf(serviceType), serviceId, String.valueOf(since), String.valueOf(limit)});
    }
}
