/*
 * Shows the logged-in user's notifications in a list and opens the related news comment when one
 * is tapped. The activity only hosts MessageFragment, which takes its data from the "messages"
 * intent extra, then the static savedMessages cache, and otherwise from a NotificationsRequest. An
 * extra, when present, replaces the cache; clearSavedMessages empties it so a later screen without
 * the extra fetches again. Each notification becomes a map row holding its title, content and the
 * item itself, and a row's position locates the item on click.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.privirex.app.protocol.account.NotificationItem;
import com.privirex.app.protocol.account.NotificationList;
import com.privirex.app.protocol.account.NotificationsRequest;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity {
	/**
	 * Static, so shared by all instances until clearSavedMessages; a list fetched by the
	 * fragment's request is shown but not stored here.
	 */
	public static NotificationList savedMessages;

	public static void start(Context context) {
		Intent i = new Intent(context, MessageActivity.class);
		context.startActivity(i);
	}

	public static void clearSavedMessages() {
		savedMessages = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		// Added only on first creation; after recreation the fragment manager restores the
		// existing fragment, and adding again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new MessageFragment())
					.commit();
		}
		AppUtils.setupToolbar(this, R.string.my_message, true);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public static class MessageFragment extends Fragment {
		private List<Map<String, Object>> items;
		private SimpleAdapter adapter;
		private ListView listView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			items = new ArrayList<>();

			// Built once over items, so rows change by mutating items and notifying the adapter.
			adapter = new SimpleAdapter(getActivity(), items, R.layout.list_item_message,
					new String[]{"title", "content"}, new int[]{R.id.title, R.id.content});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_message, container, false);
			UserManager userManager = UserManager.getInstance();
			// When logged out nothing is loaded and the list view never gets its adapter, leaving
			// the screen empty.
			if( userManager.isLoggedIn() ) {
				NotificationList notificationList = (NotificationList) getActivity().getIntent().getSerializableExtra("messages");
				if(notificationList != null){
					savedMessages = notificationList;
				}
				listView = (ListView) rootView.findViewById(R.id.list);
				listView.setAdapter(adapter);
				if (savedMessages != null) {
					populateMessages(savedMessages);
				} else {
					NotificationsRequest request = new NotificationsRequest();
					request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
						@Override
						public void onTaskFinished(Object result) {
							// A null result is ignored and the list stays empty.
							if (result != null) {
								NotificationList notificationList = (NotificationList) result;
								populateMessages(notificationList);
							}
						}
					});
					request.execute();
				}
			}
			return rootView;
		}

		private void populateMessages(NotificationList notificationList) {
			Iterator iterator = notificationList.iterator();
			while (iterator.hasNext()) {
				NotificationItem notification = (NotificationItem) iterator.next();
				Map<String, Object> map = new HashMap<>();
				map.put("title", notification.userName + ": " + notification.link.newsTitle);
				map.put("content", notification.link.commentContent);
				map.put("message", notification);
				// Inserting at index 0 reverses iteration order, so notifications n1, n2, n3
				// display as n3, n2, n1.
				items.add(0, map);
			}
			// The click handler reads the map at the clicked position, relying on rows matching
			// items one to one.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					NotificationItem notificationItem = (NotificationItem) items.get(position)
							.get("message");
					NewsDetailActivity.startWithComment(getActivity(), notificationItem.link.newsId, notificationItem.link.commentId);
				}
			});

			adapter.notifyDataSetChanged();
		}

		@Override
		public void onResume() {
			super.onResume();
			AnalyticsTracker.sendScreenView(AnalyticsTracker.message);
		}
	}


}
