/*
 * Shows a refreshable list of share campaigns in a fragment hosted by a plain activity.
 * ShareListFragment fetches the list with SharePayListTask and turns each SharePayBrief into a map
 * of display strings for a SimpleAdapter. It also stores the brief itself in each map. The
 * adapter's getView reads that brief back to choose one of three row panels and to point the row's
 * title, rule, rank and attend controls at the right campaign. A back press closes the activity
 * directly.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.fragment.BaseRefreshFragment;
import com.privirex.app.protocol.share.ShareListResponse;
import com.privirex.app.protocol.share.Status;
import com.privirex.app.protocol.share.SharePayBrief;
import com.privirex.app.protocol.share.SharePayListTask;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareListActivity extends BaseActivity {
	
	public static void start(Context context){
		Intent intent = new Intent(context, ShareListActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_list);

		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// it, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new ShareListFragment()).commit();
		}
		
		AppUtils.setupToolbar(this, R.string.share_and_earn, true);
	}

	@Override
	public void onBackPressed() {
		// Closes the screen straight away rather than taking the default back handling.
		finish();
	}
	
	public static class ShareListFragment extends BaseRefreshFragment {

		private ListView listView;
		/**
		 * Backing list shared with the adapter. Each map holds display values under the adapter's
		 * from-keys and the raw brief under FIELD_OBJECT.
		 */
		private List<Map<String,Object>> items;
		private SimpleAdapter adapter;
		
		/**
		 * Key for the raw SharePayBrief. It is bound to no view, and getView reads it to decide
		 * layout and click targets.
		 */
		private static final String FIELD_OBJECT = "obj";
		
		public ShareListFragment() {
			
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			items = new ArrayList<Map<String, Object>>();
			// The from and to arrays pair by index, so "my_bonus" fills R.id.my_bonus. A key
			// outside the from array, such as "total_share", is never shown.
			adapter = new SimpleAdapter(getActivity(), items, R.layout.list_item_share_list, 
					new String[]{"title", "total_bonus", "total_uv", "end_time", "share_user_count", "my_rank", "my_count", "my_bonus"}, 
					new int[]{R.id.title, R.id.total_bonus, R.id.total_uv, R.id.end_time, R.id.share_user_count, R.id.my_rank, R.id.my_count, R.id.my_bonus}){
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					 // The superclass has already filled the text fields; the brief stored with
					 // the row drives the rest.
					 final SharePayBrief brief = (SharePayBrief)((Map<String,Object>)getItem(position)).get(FIELD_OBJECT);
					 if(brief!=null){
						 View layoutTranscript = view.findViewById(R.id.layout_transcript);
						 View layoutAbsent = view.findViewById(R.id.layout_absent);
						 View layoutFinished = view.findViewById(R.id.layout_finished);
						 // Exactly one of three panels is visible. The absent panel shows for an
						 // ongoing campaign the user has not joined, and the finished panel for a
						 // finished one. The transcript panel covers every other case, including
						 // an ongoing campaign the user joined and any other status.
						 if(!brief.hasMe && brief.status == Status.ONGOING){
							 layoutTranscript.setVisibility(View.GONE);
							 layoutAbsent.setVisibility(View.VISIBLE);
							 layoutFinished.setVisibility(View.GONE);
						 }else if(brief.status == Status.FINISHED){
							 layoutTranscript.setVisibility(View.GONE);
							 layoutAbsent.setVisibility(View.GONE);
							 layoutFinished.setVisibility(View.VISIBLE);
						 }else{
							 layoutTranscript.setVisibility(View.VISIBLE);
							 layoutAbsent.setVisibility(View.GONE);
							 layoutFinished.setVisibility(View.GONE);
						 }
						 // Listeners are created again on each getView call, so a recycled row
						 // always targets its current brief.
						 View.OnClickListener onClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The title opens the article with comments, passing "0"; the
								// attend control below uses start with true.
								NewsDetailActivity.startWithComment(getActivity(), brief.newsId, "0");
							}
						};
						view.findViewById(R.id.title).setOnClickListener(onClickListener);
						TextView labelBonus = (TextView)view.findViewById(R.id.label_bonus);
						// The bonus label matches the value bindItems chose: bonus earned when
						// finished, expected bonus otherwise.
						if(brief.status == Status.FINISHED){
							labelBonus.setText(R.string.share_rank_label2);
						}else{
							labelBonus.setText(R.string.share_rank_label6);
						}
						// A final copy is taken so the click listener can capture the rule
						// address.
						final String ruleUrl = brief.rule;
						TextView textRule = (TextView)view.findViewById(R.id.rule);
						textRule.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								WebViewActivity.start(getActivity(), ruleUrl);
							}
						});
						Button btnRank = (Button)view.findViewById(R.id.rank);
						btnRank.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the ranking for this campaign's id with the ranking-list
								// title.
								ShareRankActivity.start(getActivity(), brief.id, R.string.share_ranking_list);
							}
						});
						TextView textAttend = (TextView)view.findViewById(R.id.attend);
						textAttend.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NewsDetailActivity.start(getActivity(), brief.newsId, true);
							}
						});
					 }
					return view;
				}
			};
			
			setHasOptionsMenu(true);
		}

		@Override
		public View createContentView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_share_list, container, false);
			listView = (ListView)view.findViewById(R.id.list);
			
			// The adapter already exists from onCreate, so the list binds to it directly.
			listView.setAdapter(adapter);
			
			return view;
		}
		
		@Override
		protected void loadData() {
			SharePayListTask task = new SharePayListTask();
			task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
				
				@Override
				public void onTaskFinished(Object data) {
					if(isAdded()){
						ShareListResponse response = (ShareListResponse)data;
						if(response!=null){
							bindItems(response);
							onComplete();
						}
						stopRefreshing();
					}
				}
			});
			task.execute();
		}
		
		private void bindItems(ShareListResponse response) {
			// The list is rebuilt from scratch on each load, so rows from an earlier refresh do
			// not linger.
			items.clear();
			int count = response.getItemCount();
			for(int i=0;i<count;i++){
				SharePayBrief brief = response.getItem(i);
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("title", brief.title);
				map.put("total_bonus", AmountFormatter.formatCoinAmountShort(CoinType.BTC, brief.bonus));
				map.put("total_uv", brief.uv);
				// Ongoing campaigns show their end date in "end_time"; any other status shows its
				// status description there.
				if(brief.status == Status.ONGOING){
					map.put("end_time", FormatHelper.formatDate(brief.endTime));
				}else{
					map.put("end_time", getString(Status.getStatusDesc(brief.status)));
				}
				map.put("total_share", 0);
				map.put("my_rank", brief.getRank());
				map.put("my_count", brief.count);
				// Finished campaigns show the bonus earned, and the rest show the expected bonus.
				if(brief.status==Status.FINISHED){
					map.put("my_bonus", brief.myBonus);
				}else{
					map.put("my_bonus", brief.expectBonus);
				}
				map.put("share_user_count",brief.shareUserCount );
				// Stores the brief itself so getView can reach status, ids and the rule address.
				map.put(FIELD_OBJECT, brief);
				items.add(map);
			}
			// Notifies once, after the whole list is rebuilt.
			adapter.notifyDataSetChanged();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			AnalyticsTracker.sendScreenView(AnalyticsTracker.shareList);
		}
		@Override
		protected int[] getSwipeableChildIds() {
			return new int[]{R.id.list};
		}
		
	}

}
