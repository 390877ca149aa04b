/*
 * Lists the user's wallet coins in a pull-to-refresh ListView. The list reloads through
 * GetWalletsTask on every resume and on every swipe. The task's listener stops the spinner, then
 * either shows the error message or stores the returned coins and hands them to the
 * WalletsAdapter. The item click handler reads the stored coins field and opens WalletActivity
 * when that list is not empty.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.customview.WalletsAdapter;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.GetWalletsTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.MultiSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import com.privirex.app.util.AppUtils;

import java.util.List;

public class WalletListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.wallets)
    ListView mWalletList;

    @Bind(R.id.refresh_layout)
    MultiSwipeRefreshLayout mRefreshLayout;

    private WalletsAdapter adapter;

    /**
     * The last loaded coin list. It is null until the first successful refresh and is replaced as
     * a whole on each later one.
     */
    List<GetWalletsTask.WalletDao.CoinDao> coins;

    private int colorScheme1;
    private int colorScheme2;
    private int colorScheme3;
    private int colorScheme4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_list);
        ButterKnife.bind(this);
        AppUtils.setupToolbar(this, R.string.wallet, true);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        mWalletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!coins.isEmpty() && coins != null) {
                    // Every row opens the same WalletActivity; the clicked position is not passed
                    // on.
                    WalletActivity.start(WalletListActivity.this);
                }
            }
        });

        // Registers the wallets list as the swipeable child of the custom refresh layout.
        mRefreshLayout.setSwipeableChildren(R.id.wallets);
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initViews() {
        // Each theme attribute is resolved to a resource id, because setColorSchemeResources takes
        // color resource ids rather than color values.
        colorScheme1 = AppUtils.resolveAttributeResourceId(this, R.attr.refresh_indicator_color_1);
        colorScheme2 = AppUtils.resolveAttributeResourceId(this, R.attr.refresh_indicator_color_2);
        colorScheme3 = AppUtils.resolveAttributeResourceId(this, R.attr.refresh_indicator_color_3);
        colorScheme4 = AppUtils.resolveAttributeResourceId(this, R.attr.refresh_indicator_color_4);
        mRefreshLayout.setColorSchemeResources(colorScheme1,
                colorScheme2, colorScheme3, colorScheme4);
        adapter = new WalletsAdapter(this);
        mWalletList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume loads the list on first show and again whenever the user returns,
        // for example from WalletActivity.
        onRefresh();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, WalletListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (mRefreshLayout != null) {
            // Turning the spinner on by hand covers loads started from onResume, which do not come
            // from a swipe gesture.
            mRefreshLayout.setRefreshing(true);
            GetWalletsTask.execute(new OnTaskFinishedListener<GetWalletsTask.WalletDao>() {
                @Override
                public void onTaskFinished(int errorCode, String msg, GetWalletsTask.WalletDao wallets) {
                    mRefreshLayout.setRefreshing(false);
                    // Result.isFail decides on the error code alone. On failure, coins and the
                    // adapter keep whatever they held before.
                    if (Result.isFail(errorCode)) {
                        AppUtils.showToast(WalletListActivity.this, msg);
                    } else {
                        coins = wallets.getCoins();
                        adapter.setCoins(coins);
                    }
                }
            }, this);
        }
    }
}
