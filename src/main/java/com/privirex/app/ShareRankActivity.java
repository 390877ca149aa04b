/*
 * Shows one share campaign's ranking: a summary header on top and one row per ranked user. The
 * fragment reads "share_id" from the host activity's intent and loads a SharePayDetail with
 * ShareRankTask. bindDetail fills the header, rebuilds the rows and sets the share button from the
 * campaign status. shareDetail holds the latest result. getView reads it to highlight the user's
 * own row, and the click listeners read it to open the article or the share dialog.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.fragment.BaseRefreshFragment;
import com.privirex.app.protocol.share.ShareRankEntry;
import com.privirex.app.protocol.share.ShareRankTask;
import com.privirex.app.protocol.share.SharePayDetail;
import com.privirex.app.protocol.share.Status;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareRankActivity extends BaseActivity {

	/**
	 * Puts the campaign id under "share_id", which the fragment trims and sends to ShareRankTask;
	 * the title resource id goes under "title".
	 */
	public static void start(Context context, String shareId, int title){
		Intent intent = new Intent(context, ShareRankActivity.class);
		intent.putExtra("share_id", shareId);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_rank);

		// Adds the fragment only on first creation, because the fragment manager restores it after
		// recreation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new ShareRankFragment()).commit();
		}
		
		AppUtils.setupToolbar(this, R.string.share_ranking_list, true);
	}
	
	@Override
	public void onBackPressed() {
		// Closes the screen directly instead of taking the default back handling.
		finish();
	}
	
	public static class ShareRankFragment extends BaseRefreshFragment {

		private ListView listView;
		private TextView myBonusView;
		private TextView totalBonusView;
		private TextView percentView;
		private TextView myRankView;
		private TextView countView;
		private TextView titleView;
		private Button statusButton;
		private Button showButton;
		private TextView labelBonusView;
		
		private List<Map<String,Object>> items;
		private SimpleAdapter adapter;
		private String shareId;
		/**
		 * Latest loaded detail. It is null until the first successful load, and getView and both
		 * click listeners check for that.
		 */
		private SharePayDetail shareDetail;
		
		public ShareRankFragment() {
			
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			items = new ArrayList<Map<String, Object>>();
			// The from and to arrays pair by index; "obj" is left out and serves only getView.
			adapter = new SimpleAdapter(getActivity(), items, R.layout.list_item_share_rank, 
					new String[]{"no","user","count","bonus", "unit"}, 
					new int[]{R.id.no, R.id.user, R.id.count,R.id.bonus,R.id.unit}){
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					 // The superclass has filled the texts; the stored entry only marks that
					 // styling should run.
					 ShareRankEntry entry = (ShareRankEntry)((Map<String,Object>)getItem(position)).get("obj");
					 if(entry!=null){
						 // Theme attributes are resolved to color resources, giving the highlight
						 // color and the muted color.
						 int mainColor = getResources().getColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_normal));
						 int noteColor = getResources().getColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_note));
						 TextView noText = (TextView)view.findViewById(R.id.no);
						 // The first three positions get medal backgrounds. Every other row resets
						 // its background to 0 because a recycled view may still carry one.
						 if(position == 0){
							 noText.setBackgroundResource(R.drawable.ic_rank1);
						 }else if(position == 1){
							 noText.setBackgroundResource(R.drawable.ic_rank2);
						 }else if(position == 2){
							 noText.setBackgroundResource(R.drawable.ic_rank3);
						 }else{
							 noText.setBackgroundResource(0);
						 }
						 TextView nameText = (TextView)view.findViewById(R.id.user);
						 TextView countText = (TextView)view.findViewById(R.id.count);
						 TextView bonusText = (TextView)view.findViewById(R.id.bonus);
						 TextView unitText = (TextView)view.findViewById(R.id.unit);
						 // The user's row is found by matching the detail's rank string to the
						 // 1-based position. For example, rank "4" highlights position 3 and
						 // renames its user as me.
						 if(shareDetail!=null && shareDetail.rank!=null && shareDetail.rank.equals(String.valueOf(position+1))){
							 noText.setTextColor(mainColor);
							 nameText.setTextColor(mainColor);
							 countText.setTextColor(mainColor);
							 bonusText.setTextColor(mainColor);
							 unitText.setTextColor(mainColor);
							 nameText.setText(R.string.me);
						 }else{
							 noText.setTextColor(noteColor);
							 nameText.setTextColor(noteColor);
							 countText.setTextColor(noteColor);
							 bonusText.setTextColor(noteColor);
							 unitText.setTextColor(noteColor);
						 }
						 
						 // This runs after the branch above, so the rank number's color is always
						 // overridden: bold in the main color for the top three, normal in the
						 // note color for the rest.
						 if(position>2){
							 noText.setTextColor(noteColor);
							 noText.setTypeface(null, Typeface.NORMAL);
						 }else{
							 noText.setTextColor(mainColor);
							 noText.setTypeface(null, Typeface.BOLD);
						 }
					 }
					return view;
				}
			};
			
			setHasOptionsMenu(true);
		}

		/**
		 * refresh opens the share dialog for the loaded detail; it does not reload data.
		 */
		private View.OnClickListener showClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		};
		private View.OnClickListener detailClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(shareDetail!=null){
					// Opens the campaign article, passing true only while the campaign is ongoing.
					NewsDetailActivity.start(getActivity(), shareDetail.newsId, shareDetail.status==Status.ONGOING);
				}
			}
		};
		
		@Override
		public View createContentView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_share_rank, container, false);
			// The extra must be present, since trim is called on it directly.
			shareId = getActivity().getIntent().getStringExtra("share_id").trim();
			
			showButton = (Button)view.findViewById(R.id.share_show);
			showButton.setOnClickListener(showClickListener);
			// For logged-out users the button keeps its space but is hidden, since it is INVISIBLE
			// rather than GONE.
			if(UserManager.getInstance().isLoggedIn()){
				showButton.setVisibility(View.VISIBLE);
			}else{
				showButton.setVisibility(View.INVISIBLE);
			}
			
			listView = (ListView)view.findViewById(R.id.list);
			// The header is added before setAdapter, which older Android versions require.
			listView.addHeaderView(inflater.inflate(R.layout.list_header_share_rank, null));
			listView.setAdapter(adapter);
			
			// These ids live in the header layout, and looking them up through the list finds them
			// there.
			myBonusView = (TextView)listView.findViewById(R.id.my_bonus);
			labelBonusView = (TextView)listView.findViewById(R.id.label_bonus);
			totalBonusView = (TextView)listView.findViewById(R.id.total_bonus);
			percentView = (TextView)listView.findViewById(R.id.percent);
			myRankView = (TextView)listView.findViewById(R.id.my_rank);
			countView = (TextView)listView.findViewById(R.id.count);
			titleView = (TextView)listView.findViewById(R.id.title);
			statusButton = (Button)listView.findViewById(R.id.status);
			titleView.setOnClickListener(detailClickListener);
			statusButton.setOnClickListener(detailClickListener);
			
			return view;
		}

		private void refresh() {
			// Does nothing before the first load. Otherwise it builds the dialog from the detail's
			// share title, content and URL, with an image at a fixed path on the main host.
			if(shareDetail!=null){
				String title = shareDetail.shareTitle;
				String text =shareDetail.shareContent;
				String imgUrl = UserManager.getInstance().getMainHost() + "/public/resources/pic/share_pay_logo.jpg";
				ShareDialog dialog = new ShareDialog(getActivity(), null, null, title, text, shareDetail.getShareUrl(), imgUrl, false);
				dialog.show();
			}
		}

		@Override
		protected void loadData() {
			ShareRankTask task = new ShareRankTask();
			task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
				
				@Override
				public void onTaskFinished(Object data) {
					if(isAdded()){
						SharePayDetail detail = (SharePayDetail)data;
						if(detail!=null){
							shareDetail = detail;
							bindDetail(shareDetail);
							onComplete();
						}
						stopRefreshing();
					}
				}
			});
			task.execute(shareId);
		}
		
		private void bindDetail(SharePayDetail detail) {
			totalBonusView.setText(AmountFormatter.formatCoinAmountShort(CoinType.BTC, detail.bonus));
			double total_bonus = detail.bonus;
			double my_bonus = detail.getBonus();
			// The user's share of the total bonus, guarded against zero. For example, a total of
			// 2.0 and getBonus() of 0.5 give 0.25, and a total of 0 gives 0.
			double percent = total_bonus==0?0:my_bonus/total_bonus;
			percentView.setText(AmountFormatter.formatPercent(percent));
			// User-specific fields are set only when the user is in the ranking; otherwise they
			// keep their previous text.
			if(detail.hasMe){
				if(detail.status==Status.FINISHED){
					// A finished campaign shows the bonus earned, and any other status shows the
					// expected bonus, both truncated to four digits.
					myBonusView.setText(AmountFormatter.formatTruncatedDigits(detail.myBonus, 4));
				}else{
					myBonusView.setText(AmountFormatter.formatTruncatedDigits(detail.expectBonus, 4));
				}
				myRankView.setText(detail.getRank());
				countView.setText(String.valueOf(detail.count));
				if(detail.status==Status.FINISHED){
					labelBonusView.setText(R.string.share_rank_label2);
				}else{
					labelBonusView.setText(R.string.expect_bonus);
				}
			}
			titleView.setText(detail.title + ">>");
			statusButton.setText(Status.getStatusDesc(detail.status));
			// getStatusColor gives a color resource id, which getColor turns into the actual
			// color.
			statusButton.setBackgroundColor(getResources().getColor(detail.getStatusColor(getActivity())));

			// Rows are rebuilt from scratch each load.
			items.clear();
			int entryCount = detail.getEntryCount();
			for(int i=0;i<entryCount;i++){
				ShareRankEntry entry = detail.getEntry(i);
				Map<String,Object> item = new HashMap<String,Object>();
				// Ranks are 1-based, matching the position comparison in getView.
				item.put("no", i+1);
				item.put("user", entry.name + "(" + entry.account + ")");
				item.put("count", entry.count+getString(R.string.share_rank_person));
				// A bonus of -1 leaves the cell empty; any other value is truncated to four
				// digits.
				item.put("bonus", entry.bonus == -1? "" : AmountFormatter.formatTruncatedDigits(entry.bonus, 4));
				// Every row shows the fixed unit "BTC", matching the BTC formatting of the total.
				item.put("unit", "BTC");
				item.put("obj", entry);
				items.add(item);
			}
			adapter.notifyDataSetChanged();
			
			// shareDetail is the same object as detail here, because loadData assigns it first.
			// Ongoing and finished campaigns enable the button with their own labels, while
			// settling and any other status disable it.
			if(shareDetail.status==Status.ONGOING){
				showButton.setText(R.string.la_piao);
				showButton.setEnabled(true);
			}else if(shareDetail.status==Status.SETTLING){
				showButton.setText(R.string.msg_share_rank_settling);
				showButton.setEnabled(false);
			}else if(shareDetail.status==Status.FINISHED){
				showButton.setText(R.string.share_show);
				showButton.setEnabled(true);
			}else{
				showButton.setText(Status.getStatusDesc(detail.status));
				showButton.setEnabled(false);
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			AnalyticsTracker.sendScreenView(AnalyticsTracker.shareRank);
		}
		@Override
		protected int[] getSwipeableChildIds() {
			// Only the list takes part in the swipe-to-refresh gesture.
			return new int[]{R.id.list};
		}
		
	}
	
}
