/*
 * Full-screen translucent share panel with one button per target platform, an optional hint and
 * optional HTML content shown in a WebView. onCreate picks one of two button groups based on
 * whether the app language normalizes to "zh", and routes every button to onClick. Every button
 * except close carries its platform name as a view tag. In normal mode a click shares the fixed
 * title, content and URL, with tracking parameters appended to the URL. In invite mode the click
 * first fetches platform-specific invite content from a background task and shares that instead.
 */
package com.privirex.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.R;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.OperationGetInviteContentTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.ActivityResultDispatcher;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.LocaleUtils;

public class ShareDialog extends Dialog implements View.OnClickListener {
	
	private Activity ownerActivity;
	private String hint;
	
	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	
	private String webContent;
	private String sourceTag;
	
	private boolean inviteMode = false;
	
	public ShareDialog(Activity ownerActivity,String hint,String webContent,String shareTitle,String shareContent,String shareUrl,String sourceTag,boolean inviteMode) {
		// The translucent, title-less theme lets the panel overlay the owner activity.
		super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar);
		this.ownerActivity = ownerActivity;
		this.hint = hint;
		this.webContent = webContent;
		
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareUrl = shareUrl;
		this.sourceTag = sourceTag;
		this.inviteMode = inviteMode;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Filling the window and giving it a fully transparent background lets the layout draw its
        // own backdrop edge to edge.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        setContentView(R.layout.dialog_share);
		// The language is normalized before comparing, so regional variants of Chinese also select
		// the china1/china2 group.
		String lang = LocaleUtils.toLanguageCode(AppPreferences.getInstance().getLanguageOfApp());
		lang = LocaleUtils.normalizeLanguage(lang);
		if(lang.equals("zh")){
			findViewById(R.id.china1).setVisibility(View.VISIBLE);
			findViewById(R.id.china2).setVisibility(View.VISIBLE);
			findViewById(R.id.other1).setVisibility(View.GONE);
			findViewById(R.id.other2).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.china1).setVisibility(View.GONE);
			findViewById(R.id.china2).setVisibility(View.GONE);
			findViewById(R.id.other1).setVisibility(View.VISIBLE);
			findViewById(R.id.other2).setVisibility(View.VISIBLE);
		}
        
        // Listeners are attached to every button in both groups, whichever group is visible.
        findViewById(R.id.close).setOnClickListener(ShareDialog.this);
        findViewById(R.id.weixin).setOnClickListener(ShareDialog.this);
        findViewById(R.id.circle).setOnClickListener(ShareDialog.this);
        findViewById(R.id.qq).setOnClickListener(ShareDialog.this);
        findViewById(R.id.weibo).setOnClickListener(ShareDialog.this);
        findViewById(R.id.facebook).setOnClickListener(ShareDialog.this);
        findViewById(R.id.twitter).setOnClickListener(ShareDialog.this);
        findViewById(R.id.whatsapp).setOnClickListener(ShareDialog.this);
        findViewById(R.id.line).setOnClickListener(ShareDialog.this);
        findViewById(R.id.wechat).setOnClickListener(ShareDialog.this);
        findViewById(R.id.sms).setOnClickListener(ShareDialog.this);
        findViewById(R.id.email).setOnClickListener(ShareDialog.this);
        findViewById(R.id.more).setOnClickListener(ShareDialog.this);
        
        findViewById(R.id.sms_en).setOnClickListener(ShareDialog.this);
        findViewById(R.id.email_en).setOnClickListener(ShareDialog.this);
        findViewById(R.id.more_en).setOnClickListener(ShareDialog.this);
        
        TextView hintView = (TextView) findViewById(R.id.hint);
        // A null hint hides the hint row; any other string, even an empty one, keeps it visible.
        if(hint == null){
        	hintView.setVisibility(View.GONE);
        }
        else{
        	hintView.setVisibility(View.VISIBLE);
        	hintView.setText(hint);
        }
        
        WebView webView = (WebView) findViewById(R.id.web_view);
        if(webContent == null){
        	webView.setVisibility(View.GONE);
        }
        else{
        	webView.setVisibility(View.VISIBLE);
        	String html = buildHtml(webContent);
    		// With a null base URL, the page can only rely on markup and inline styles inside
    		// webContent itself.
    		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }
    
    /**
     * Wraps content in a minimal page coloured from the owner activity's theme: background1 for
     * both the body and the text block, and text_normal for the text. The doubled %% marks survive
     * String.format as literal percent signs for the CSS values 150% and 10%. The content is
     * inserted as raw HTML.
     */
    private String buildHtml(String content){
		String t = "<!DOCTYPE html><html><head></head><body style='padding:0;margin:0;background:%s'>"
				+ "<div style='line-height:150%%;font-weight:0;font-size:13px;color:%s;background:%s;margin-top:0;padding-left:10%%;padding-right:10%%'>%s</div>"
				+ "</body></html>";
		return String.format(t, 
				AppUtils.getColorHex(AppUtils.resolveAttributeResourceId(ownerActivity, R.attr.background1)),
				AppUtils.getColorHex(AppUtils.resolveAttributeResourceId(ownerActivity, R.attr.text_normal)),
				AppUtils.getColorHex(AppUtils.resolveAttributeResourceId(ownerActivity, R.attr.background1)),
				content);
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.close){
			dismiss();
		}
		else{
			// Each clickable view other than close must have a tag, or this line throws
			// NullPointerException.
			final String platform = v.getTag().toString();
			if(inviteMode == false){
				ActivityResultDispatcher.getInstance().share(ownerActivity,platform, shareTitle, shareContent,appendTrackingParam(platform), sourceTag);
			}
			else{
				// The fetch runs asynchronously and the share happens in the callback, so nothing
				// is shared until the task reports back.
				OperationGetInviteContentTask.execute(platform, new OnTaskFinishedListener() {
					@Override
					public void onTaskFinished(int result, String message, Object data) {
						OperationGetInviteContentTask.InviteContent inviteContent = (OperationGetInviteContentTask.InviteContent) data;
						// On failure only the server message is shown as a toast and the dialog
						// stays open.
						if(Result.isFail(result)){
							AppUtils.showToast(getContext(),message);
						}
						else{
							String title = inviteContent.getTitle();
							// A blank invite title falls back to the localized someone_invite_you
							// string.
							if(AppUtils.isBlank(title)){
								title = getContext().getString(R.string.someone_invite_you);
							}
							ActivityResultDispatcher.getInstance().share(ownerActivity,platform, title, inviteContent.getContent(), inviteContent.getUrl(), sourceTag);
						}
					}
				}, getContext());
			}
		}
	}
	
	/**
	 * Appends the source and target parameters with the right separator, for example "page"
	 * becomes "page?bkfrom=appshare&bktarget=qq" and "page?id=7" becomes
	 * "page?id=7&bkfrom=appshare&bktarget=qq". shareUrl must be non-null whenever inviteMode is
	 * false.
	 */
	private String appendTrackingParam(String target){
		String url = shareUrl;
		if(url.contains("?")){
			url += "&bkfrom=appshare&bktarget=" + target;
		}
		else{
			url += "?bkfrom=appshare&bktarget=" + target;
		}
		return url;
	}
}
