/*
 * Shows the price-alert notifications for one coin type as a list and lets the user edit, toggle,
 * delete or add them. loadData runs a NotificationConfigTask for the coin and turns each returned
 * Notification into a row map in the notifications list, which the CheckableSimpleAdapter binds to
 * the row layout. Row taps, toggle clicks and the context-menu delete all read the Notification
 * back from its row map under the "obj" key, so the list and the adapter must stay in step. Server
 * calls run as SimpleAsyncTask subclasses whose listeners show a toast on failure.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privirex.app.AppPreferences;
import com.privirex.app.NotificationEditorActivity;
import com.privirex.app.R;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.pricealert.DeleteNotificationTask;
import com.privirex.app.protocol.pricealert.Notification;
import com.privirex.app.protocol.pricealert.NotificationConfigTask;
import com.privirex.app.protocol.pricealert.NotificationList;
import com.privirex.app.protocol.pricealert.ToggleNotificationTask;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CheckableSimpleAdapter;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationListFragment extends BaseRefreshFragment {
    /**
     * Argument key holding the CoinType constant name; onCreate reads it back with
     * CoinType.valueOf, so it must match an enum name exactly.
     */
    public static final String COIN_ARG = "coin";

    private CheckableSimpleAdapter adapter;

    private ListView listView;
    private TextView messageView;
    /**
     * Row maps shared by reference with the adapter; each holds the Notification under "obj" plus
     * display values under the keys bound in onCreate.
     */
    private List<Map<String, Object>> notifications;
    private CoinType coinType;
    /**
     * Last result of NotificationConfigTask; only read inside loadData's callback.
     */
    private NotificationList notificationList;

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[] { R.id.list };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // coinType stays null when no arguments are set, and valueOf throws
            // IllegalArgumentException for a name that is not a constant.
            coinType = CoinType.valueOf(getArguments().getString(COIN_ARG));
        }

        notifications = new ArrayList<Map<String, Object>>();

        // The from-keys and to-ids pair by position, e.g. "email" fills R.id.notification_email
        // with a drawable id.
        adapter = new CheckableSimpleAdapter(getActivity(), notifications, R.layout.list_item_notification, //
                new String[] { "open_close", "description", "email", "phone" }, new int[] { R.id.open_close,
                        R.id.description, R.id.notification_email, R.id.phone }, R.id.open_close, "open_close",
                R.id.toggle_container);

        // 10 minutes
        this.setMinInterval(600000);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes notifications directly because the adapter was built on that
                // same list.
                Map<String, Object> map = notifications.get(position);
                Notification notification = (Notification) map.get("obj");

                // Rows without a Notification under "obj" are ignored.
                if (notification != null) {
                    NotificationEditorActivity.startEdit(getActivity(), coinType, notification);
                }
            }
        });

        adapter.setOnItemToggleListener(new CheckableSimpleAdapter.OnItemToggleListener() {
            @Override
            public void onToggle(int position, ToggleButton button) {
                Map<String, Object> map = notifications.get(position);
                Notification notification = (Notification) map.get("obj");

                if (notification != null) {
                    // The new checked state is sent to the server at once; the row map's
                    // open_close value is not changed here, so the next loadData refreshes it.
                    setNotificationOpen(button.isChecked(), notification.id);
                }
            }
        });

        messageView = (TextView) view.findViewById(R.id.message);
        registerForContextMenu(listView);
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Sends the toggle without waiting: success changes nothing in the UI, and a null or
     * unsuccessful Result shows a toast. isAdded guards the toast because the fragment may have
     * left its activity by the time the task finishes.
     */
    private void setNotificationOpen(Boolean open, String id) {

        ToggleNotificationTask task = new ToggleNotificationTask(open, id);
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                Result r = (Result) result;

                if ((r == null || !r.isSuccess()) && isAdded()) {
                    AppUtils.showToast(getActivity(), R.string.msg_open_close_notification_fail);
                }
            }
        });
        task.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            // Adding needs a login; otherwise a dialog prompts for it.
            if (!AppPreferences.getInstance().isLoggedIn()) {
                AppUtils.showLoginRequiredDialog(getActivity());
            } else {
                NotificationEditorActivity.startAdd(getActivity(), coinType, null);
            }
        }
        // Reports the event as handled for any item id, not just action_new.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.notification_list_popup, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item callbacks reach fragments in turn; only the visible one handles it, and
        // returning false passes it on to the others.
        if (!getUserVisibleHint()) {
            return false;
        }

        // Guards against indexing an empty list.
        if (notifications.size() <= 0) {
            return false;
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Without menu info there is no row position to act on.
        if (info == null)
        {
            return true;
        }

        Map<String, Object> map = notifications.get(info.position);
        final Notification notification = (Notification) map.get("obj");

        if (notification == null)
        {
            return true;
        }

        switch (item.getItemId()) {
        case R.id.delete:
            // The task gets the id through execute. The row is removed locally as soon as the
            // request starts; the listener only shows a toast on failure and does not restore the
            // row.
            DeleteNotificationTask deleteTask = new DeleteNotificationTask();
            deleteTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object result) {
                    if (!isAdded()) {
                        return;
                    }

                    Result r = (Result) result;

                    if (r == null || !r.isSuccess()) {
                        AppUtils.showToast(getActivity(), R.string.msg_delete_notification_fail);
                    }
                }
            });
            deleteTask.execute(notification.id);

            notifications.remove(info.position);
            adapter.notifyDataSetChanged();

            // Shows the empty message once the last row is deleted.
            if (notifications.size() <= 0) {
                messageView.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void loadData() {
        // Fetches the coin's notifications and rebuilds the rows. A null result leaves the current
        // rows and message as they were, but stopRefreshing runs either way.
        NotificationConfigTask task = new NotificationConfigTask();

        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                if (result != null) {
                    notificationList = (NotificationList) result;
                    notifications.clear();

                    if (notificationList.size() > 0) {
                        messageView.setVisibility(View.GONE);

                        Notification notification;

                        for (int i = 0; i < notificationList.size(); i++) {
                            notification = notificationList.get(i);

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("obj", notification);
                            map.put("open_close", notification.open);
                            map.put("description", notification.describe(coinType));
                            // email and phone hold drawable ids: a gray icon when that channel is
                            // on, otherwise a blank image, e.g. emailNotify true and useApp false
                            // gives ic_email_gray and ic_blank.
                            map.put("email", notification.emailNotify ? R.drawable.ic_email_gray : R.drawable.ic_blank);
                            map.put("phone", notification.useApp ? R.drawable.ic_phone_gray : R.drawable.ic_blank);
                            notifications.add(map);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // Still notifies after the clear so the old rows disappear before the
                        // empty message shows.
                        adapter.notifyDataSetChanged();
                        messageView.setVisibility(View.VISIBLE);
                    }
                }

                stopRefreshing();
            }
        });

        task.execute(coinType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen name is the base name, an underscore and the lowercased coinType string.
        AnalyticsTracker.sendScreenView(AnalyticsTracker.notificationSummary + "_" + coinType.toString().toLowerCase());
    }
}
