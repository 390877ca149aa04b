package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privirex.app.fragment.NotificationTabFragment;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

/**
 * Thin host for NotificationTabFragment: the user's price alerts, one page per coin.
 */
public class NotificationActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Only on first creation; after recreation the restored fragment is already there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NotificationTabFragment.getInstance())
                    .commit();
        }

        AppUtils.setupToolbar(this, R.string.title_activity_notification, true);
    }
}
