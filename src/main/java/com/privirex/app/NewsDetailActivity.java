/*
 * Shows a single news topic: the activity hosts a fragment that reads a topic id, comment id and
 * share flag from the launching intent, fetches the topic and renders its HTML body, source, time,
 * ad, author tip section and long/short vote counts. After the topic arrives, the fragment fetches
 * its comments into a list, where the user can post a comment or reply to one. A pending comment
 * id from the intent makes the page scroll to that comment once the comments load. Several
 * callbacks depend on newsDetail, which stays null until the first topic fetch succeeds.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privirex.app.customview.NewsCommentAdaptor;
import com.privirex.app.dialog.ShareDialog;
import com.privirex.app.dialog.TextInputDialog;
import com.privirex.app.dialog.TipDialog;
import com.privirex.app.protocol.news.AddCommentResult;
import com.privirex.app.protocol.news.AddCommentTask;
import com.privirex.app.protocol.news.Comment;
import com.privirex.app.protocol.news.CommentList;
import com.privirex.app.protocol.news.CommentsTask;
import com.privirex.app.protocol.news.LongShortTask;
import com.privirex.app.protocol.news.NewsItem;
import com.privirex.app.protocol.news.StatisticsResponse;
import com.privirex.app.protocol.news.TopicDetail;
import com.privirex.app.protocol.news.TopicTask;
import com.privirex.app.util.ActivityResultDispatcher;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.ToggleButtonGroupCornerMarkButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewsDetailActivity extends BaseActivity {

    /**
     * Opens the page with no comment to jump to; the comment id "0" is non-null, so the delayed
     * scroll in loadComments still runs and only moves if some comment's id equals "0".
     */
    public static void start(Context context, String briefId, boolean isShare) {
        launch(context, briefId, "0", isShare);
    }

    /**
     * Opens the page and asks it to scroll to the given comment, or to its parent row if it is a
     * reply, after the comments load; share mode starts off.
     */
    public static void startWithComment(Context context, String briefId, String commentId) {
        launch(context, briefId, commentId, false);
    }

    /**
     * Only the id of the NewsItem is filled in, and the fragment fetches everything else by that
     * id. CLEAR_TOP removes activities stacked above an existing instance of this activity in the
     * task.
     */
    public static void launch(Context context, String briefId, String commentId, boolean isShare) {
        Intent intent = new Intent(context, NewsDetailActivity.class);

        NewsItem brief = new NewsItem();
        brief.id = briefId;

        intent.putExtra("brief", brief);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("is_share", isShare);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new NewsDetailFragment())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result on to the shared dispatcher after the default handling, which also
        // delivers results to fragments.
        ActivityResultDispatcher.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Holds all the page state; the views are bound in bindViews and filled by the async task
     * callbacks further down.
     */
    public static class NewsDetailFragment extends Fragment {

        private View  rootView;
        private Toolbar toolbar;
        private TextView shareEarnText;
        private ImageButton shareButton;
        private WebView webView;
        private TextView titleText;
        private TextView sourceText;
        private TextView timeText;
        private TextView commentCountText;
        /**
         * Read from the intent extra "brief"; its id keys the topic fetch, the comment post and
         * the refetch after a tip.
         */
        private NewsItem brief;
        /**
         * Null until TopicTask returns; the tip, share, vote and donor-list actions do nothing
         * while it is null.
         */
        private TopicDetail newsDetail;
        private TextView longCountText;
        private TextView shortCountText;
        private ToggleButtonGroupCornerMarkButton longCountButton;
        private ToggleButtonGroupCornerMarkButton shortCountButton;

        private ImageView adImage;

        /**
         * Comment to scroll to after the first comment load; it is set to null once that scroll
         * has run.
         */
        private String pendingCommentId;
        private ListView commentList;
        /**
         * Backing list handed to the adapter; loadComments replaces it and addCommentToList
         * appends to it in place.
         */
        private List<Comment> comments;
        private NewsCommentAdaptor commentAdapter;
        private Button inputCommentButton;
        /**
         * Parent id sent with the next comment; "0" marks a top-level comment, and a successful
         * post resets it to "0".
         */
        private String replyToId = "0";

        /**
         * Unsent text kept between openings of the input dialog, so cancelled text comes back the
         * next time the dialog opens.
         */
        private String replyDraft = "";
        private boolean isShare;
        private ScrollView contentScroll;

        private LinearLayout tipGroup;
        private Button tipButton;
        private TextView tipDetailText;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Created here rather than in onCreateView so the list and adapter last across view
            // recreation; bindViews reattaches the same adapter.
            comments = new ArrayList<>();
            commentAdapter = new NewsCommentAdaptor(getActivity());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The share views come from the toolbar, so showEarnMode and showShareMode below rely
            // on the toolbar having been set up.
            toolbar = AppUtils.setupToolbar((BaseActivity) getActivity(), R.string.title_activity_news_detail, true);
            if (toolbar != null) {
                shareEarnText = (TextView) toolbar.findViewById(R.id.share_earn);
                shareButton = (ImageButton) toolbar.findViewById(R.id.share);
            }

            rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);

            brief = (NewsItem) getActivity().getIntent().getSerializableExtra("brief");
            pendingCommentId = getActivity().getIntent().getStringExtra("comment_id");
            // This is only the starting mode; loadNewsDetail sets isShare again from the topic's
            // sharePay flag.
            isShare = getActivity().getIntent().getBooleanExtra("is_share", false);
            if (isShare) {
                showEarnMode();
            } else {
                showShareMode();
            }

            bindViews(rootView);
            // Must come after bindViews because the task callbacks write straight into the bound
            // views.
            loadNewsDetail(rootView, brief);

            return rootView;
        }

        private void bindViews(View rootView) {
            contentScroll = (ScrollView) rootView.findViewById(R.id.content);
            titleText = (TextView) rootView.findViewById(R.id.title);
            sourceText = (TextView) rootView.findViewById(R.id.source);
            // The tag holds the source link, set in bindNewsDetail; before the topic loads the tag
            // is null and taps are ignored.
            sourceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) {
                        return;
                    }
                    String url = v.getTag().toString();
                    AppUtils.openUrlInBrowser(getContext(), url);
                }
            });
            commentCountText = (TextView) rootView.findViewById(R.id.comment_count);
            commentCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scroll is posted to the UI queue instead of run inline; it targets the
                    // ad image's top, which is where the page scrolls to reach the comments.
                    commentList.post(new Runnable() {
                        @Override
                        public void run() {
                            contentScroll.smoothScrollTo(0, adImage.getTop());
                        }
                    });
                }
            });
            timeText = (TextView) rootView.findViewById(R.id.time);

            webView = (WebView) rootView.findViewById(R.id.webView);
            webView.setWebChromeClient(new WebChromeClient());
            if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP && AppUtils.isHuaweiDevice()) {
                webView.getSettings().setMixedContentMode(0);
            }
            // The bundled loading page is visible until bindNewsDetail replaces it with the topic
            // HTML.
            webView.loadUrl("file:///android_asset/loading.html");
            webView.setWebViewClient(new WebViewClient() {
                // Each navigation from inside the article opens in WebViewActivity; returning true
                // stops this WebView from loading the URL itself.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    WebViewActivity.start(getActivity(), url);
                    return true;
                }
            });

            adImage = (ImageView) rootView.findViewById(R.id.ad);

            commentList = (ListView) rootView.findViewById(R.id.comment_list);
            commentList.setAdapter(commentAdapter);

            inputCommentButton = (Button) rootView.findViewById(R.id.input_comment);
            inputCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting requires login; passing null opens the dialog for a top-level
                    // comment.
                    if (!UserManager.getInstance().isLoggedIn()) {
                        AppUtils.showLoginRequiredDialog(getActivity());
                    } else {
                        replyToComment(null);
                    }
                }
            });

            tipGroup = (LinearLayout) rootView.findViewById(R.id.tip_group);
            tipButton = (Button) rootView.findViewById(R.id.tip);
            tipButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (!UserManager.getInstance().isLoggedIn()) {
                         AppUtils.showLoginRequiredDialog(getActivity());
                     } else {
                         tipAuthor();
                     }
                 }
             }
             );
            tipDetailText = (TextView) rootView.findViewById(R.id.tip_detail);
            tipDetailText.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (newsDetail != null) {
                                                         DonorListActivity.start(getActivity(),
                                                                 0, newsDetail.topicId, -1, 20);
                                                     }
                                                 }
                                             }
            );

            // Tapping a comment row starts a reply to that comment.
            commentAdapter.setListener(new NewsCommentAdaptor.CommentClickListener() {
                @Override
                public void onCommentClick(Comment comment) {
                    replyToComment(comment);
                }
            });

            longCountText = (TextView) rootView.findViewById(R.id.long_count);
            shortCountText = (TextView) rootView.findViewById(R.id.short_count);

            webView.requestFocus();
        }

        /**
         * Only runs once the topic has loaded with an author; TIP_LIMIT is the request code that
         * onActivityResult checks to refresh the page.
         */
        private void tipAuthor() {
            if (newsDetail != null) {
                if (newsDetail.hasAuthor()) {
                    TipDialog.startForResult(this, TipDialog.TIP_LIMIT, newsDetail.author.payment, newsDetail.topicId);
                }
            }
        }

        /**
         * With a comment, replyToId becomes its id, or "0" when the id is blank, and the draft is
         * cleared; with null, replyToId and the draft keep their current values. Example: replying
         * to a user named Ann sets the hint to the reply label followed by " Ann:".
         */
        private void replyToComment(Comment comment) {
            String hintText = getString(R.string.say_something);
            if (comment != null) {
                replyToId = AppUtils.isBlank(comment.id) ? "0" : comment.id;
                hintText = getString(R.string.replay) + " " + comment.userName + ":";

                replyDraft = "";
            }

            final TextInputDialog commentInputDialog = new TextInputDialog(getActivity());
            commentInputDialog.setTitleRes(R.string.input_comment)
                    .setHintText(hintText)
                    .setInitialText(replyDraft)
                    .setPositiveButtonRes(R.string.send, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text is saved before sending, so if the post fails the same text
                            // is offered again; only success clears it.
                            replyDraft = commentInputDialog.getInputText();
                            submitComment(replyDraft);
                            commentInputDialog.dismiss();
                        }
                    })
                    .setNegativeButtonRes(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel keeps the typed text as the draft instead of dropping it.
                            replyDraft = commentInputDialog.getInputText();
                            commentInputDialog.dismiss();
                        }
                    })
                    .show();
        }

        private void submitComment(final String content) {
            // Blank input only shows a toast and no request is sent.
            if (AppUtils.isBlank(content)) {
                AppUtils.showToast(getActivity(), R.string.msg_comment_too_short);
            } else {
                AddCommentTask addCommentTask = new AddCommentTask();
                addCommentTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        // The callback can arrive after the fragment is detached, when getActivity
                        // would no longer give a usable context, so the result is dropped then.
                        if (isAdded()) {
                            AddCommentResult addCommentResult = (AddCommentResult) result;
                            // The server's error message is preferred, and the generic failure
                            // text is used for a null result or a missing message.
                            if (addCommentResult == null || !addCommentResult.isSuccess()) {
                                if (addCommentResult != null && addCommentResult.errorMessage != null) {
                                    AppUtils.showToast(getActivity(), addCommentResult.errorMessage);
                                } else {
                                    AppUtils.showToast(getActivity(), R.string.msg_submit_comment_fail);
                                }
                            } else {
                                addCommentToList(addCommentResult, content);
                                AppUtils.showToast(getActivity(), R.string.msg_submit_comment_success);
                                replyToId = "0";
                                replyDraft = "";
                            }
                        }
                    }
                });
                // replyToId is read when the task starts, so it is the value left by the last
                // replyToComment call.
                addCommentTask.execute(brief.id, replyToId, content);
            }
        }

        /**
         * Where the result's commentId is "0", the new comment is appended as a top-level row.
         * Otherwise the top-level comments are searched: a match on a top-level id, or on one of
         * its replies, appends the new comment to that top-level comment's replies with the
         * top-level id as parent. Example: commentId "42" found among comment 7's replies adds a
         * reply to comment 7 with parent "7". With no match nothing is added, though the success
         * toast still shows.
         */
        private void addCommentToList(AddCommentResult addCommentResult, String content) {
            if (addCommentResult.commentId.equals("0")) {
                Comment comment = Comment.fromAddResult(addCommentResult, content, "0");
                comments.add(comment);
                // setComments hands the same list object to the adapter again, while the reply
                // branches below only signal a data change.
                commentAdapter.setComments(comments);
            } else {
                for (int i=0; i<comments.size(); i++) {
                    Comment c = comments.get(i);
                    if (c != null) {
                        if (c.id.equals(addCommentResult.commentId)) {
                            if (c.subcomments == null) {
                                c.subcomments = new ArrayList<>();
                            }
                            c.subcomments.add(Comment.fromAddResult(addCommentResult, content, c.id));
                            commentAdapter.notifyDataSetChanged();
                            break;
                        } else {
                            if (c.subcomments != null) {
                                for (int j=0; j<c.subcomments.size(); j++) {
                                    Comment subComment = c.subcomments.get(j);
                                    if (subComment != null && subComment.id.equals(addCommentResult.commentId)) {
                                        c.subcomments.add(Comment.fromAddResult(addCommentResult, content, c.id));
                                        commentAdapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Hides the share icon and shows the share-to-earn text; both lead to onShareClicked.
         */
        private void showEarnMode() {
            shareButton.setVisibility(View.GONE);
            shareEarnText.setVisibility(View.VISIBLE);
            shareEarnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClicked();
                }
            });
        }

        private void showShareMode() {
            shareButton.setVisibility(View.VISIBLE);
            shareEarnText.setVisibility(View.GONE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClicked();
                }
            });
        }

        /**
         * In earn mode a logged-out user first sees a login prompt whose negative button closes it
         * and opens sharing anyway; otherwise sharing opens directly.
         */
        private void onShareClicked() {
            if (isShare) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    final AlertDialog dialog = AppUtils.showLoginDialog(getActivity(), R.string.msg_share_no_login_tips);
                    Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            openShareDialog();
                        }
                    });
                } else {
                    openShareDialog();
                }
            } else {
                openShareDialog();
            }
        }

        /**
         * For paid sharing the hint changes and the topic's rule is shown as notes; nothing is
         * shown until the topic has loaded.
         */
        private void openShareDialog() {
            String notes = null;
            String hint;
            if (newsDetail == null || !newsDetail.sharePay) {
                hint = getString(R.string.msg_share_dialog_tips);
            } else {
                hint = getString(R.string.msg_share_dialog_hint);
                notes = newsDetail.rule;
            }
            if (newsDetail != null) {
                ShareDialog shareDialog = new ShareDialog(getActivity(), hint, notes,
                        newsDetail.title, newsDetail.content, newsDetail.getTopicUrl(),
                        brief.thumb, false);
                shareDialog.show();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Each resume logs a screen view for this page.
            AnalyticsTracker.sendScreenView(AnalyticsTracker.newsDetail);
            try {
                // Resumes the WebView by invoking its public onResume through reflection; any
                // failure is only printed to the log.
                webView.getClass()
                        .getMethod("onResume").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * On success the page switches to earn mode if sharePay is set, though it never switches
         * back to share mode. It then fills the content and votes and starts the comment fetch,
         * which needs the topic id from this response. A null result leaves the loading page in
         * place.
         */
        private void loadNewsDetail(final View rootView, final NewsItem brief) {


            TopicTask topicTask = new TopicTask();
            topicTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object result) {
                    if (isAdded()) {
                        if (result != null) {
                            newsDetail = (TopicDetail) result;
                            isShare = newsDetail.sharePay;
                            if (isShare) {
                                showEarnMode();
                            }
                            bindNewsDetail(newsDetail);
                            bindVoteButtons(rootView, newsDetail);
                            loadComments(newsDetail, false);
                        }
                    }
                }
            });
            topicTask.execute(brief.id);
        }

        /**
         * scrollToEnd is true only for the reload after a tip, so the newest comments come into
         * view.
         */
        private void loadComments(TopicDetail newsDetail, final boolean scrollToEnd) {
            CommentsTask commentsTask = new CommentsTask();
            commentsTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object result) {
                    if (isAdded()) {
                        if (result != null) {
                            CommentList commentList = (CommentList) result;

                            Iterator<Comment> iterator = commentList.iterator();
                            // The list is replaced only when the response holds at least one
                            // comment; an empty response keeps whatever was shown before.
                            if (iterator.hasNext()) {
                                comments.clear();

                                while (iterator.hasNext()) {
                                    Comment comment = iterator.next();
                                    comments.add(comment);
                                }
                                commentAdapter.setComments(comments);

                                if (scrollToEnd) {
                                    AppUtils.scrollToBottom(contentScroll);
                                }
                            }

                            // The scroll runs 2500 ms later on the UI thread; clearing the id
                            // afterwards keeps later reloads from jumping again.
                            if (pendingCommentId != null) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollToComment(pendingCommentId);
                                        pendingCommentId = null;
                                    }
                                }, 2500);
                            }
                        }
                    }
                }
            });
            commentsTask.execute(newsDetail.topicId);
        }

        /**
         * Finds the row for the id, or the row of the top-level comment whose replies contain it,
         * and scrolls the outer ScrollView to the list's top plus that row's top. Example: list
         * top 1200 and row top 300 give a scroll to y 1500. If the row view cannot be obtained, no
         * scroll happens.
         */
        private void scrollToComment(String commentId) {
            for (int i=0; i<comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null && comment.id.equals(commentId)) {
                    View commentItem = AppUtils.getListItemView(commentList, i);
                    if (commentItem != null) {
                        contentScroll.smoothScrollTo(0, commentList.getTop() + commentItem.getTop());
                    }
                    break;
                } else {
                    if (comment != null && comment.subcomments != null) {
                        for (int j=0; j<comment.subcomments.size(); j++) {
                            Comment subComment = comment.subcomments.get(j);
                            if (subComment  != null && subComment.id.equals(commentId)) {
                                View commentItem = AppUtils.getListItemView(commentList, i);
                                if (commentItem != null) {
                                    contentScroll.smoothScrollTo(0, commentList.getTop() + commentItem.getTop());
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }

        private void bindNewsDetail(TopicDetail newsDetail) {
            titleText.setText(newsDetail.title);

            // The link title is shown underlined, and the link itself is kept in the tag for the
            // click handler set in bindViews.
            sourceText.setText(newsDetail.sourceSourceLinkTitle);
            AppUtils.underlineText(sourceText);
            sourceText.setTag(newsDetail.sourceSourceLink);
            commentCountText.setText(getString(R.string.comment) + " (" + String.valueOf(newsDetail.commentCount) + ")");
            AppUtils.underlineText(commentCountText);
            timeText.setText(FormatHelper.formatDateTime(newsDetail.publishTime));

            // Theme colours are resolved to hex strings so the HTML body matches the app theme;
            // the links, background and text each get their own colour.
            String linkColor = AppUtils.getColorHex(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_link));
            String bgColor = AppUtils.getColorHex(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.background1));
            String textColor = AppUtils.getColorHex(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_normal));
            // The topic content is placed inside the body unchanged; the font size is a percentage
            // from the user's setting, so a setting of 120 yields font-size:120%.
            String HTML_TEMPLATE = "<!DOCTYPE html><html><head><style>" +
                    "a{" +
                    "color:" + linkColor +
                    ";text-decoration:underline; } " +
                    "</style></head><body style='line-height:180%;font-weight:0;padding:0;margin:0;background:" + bgColor + ";color:" + textColor + ";font-size:" + UserManager.getInstance().getNewsContentFontSize() + "%;'>" +
                    newsDetail.content +
                    "</body></html>";
            webView.loadDataWithBaseURL(null, HTML_TEMPLATE, "text/html", "utf-8", null);

            // The ad image and its click handler are set only when the topic carries an ad; a
            // click opens the link with a VIEW intent and logs an ad-click event.
            if (newsDetail.ad != null) {
                ImageLoader.getInstance().displayImage(newsDetail.ad.src, adImage);
                final String link = newsDetail.ad.link;
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(link);
                        intent.setData(content_url);
                        startActivity(intent);
                        AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.clickAd, link);
                    }
                });
            }

            showTipInfo(newsDetail);
        }

        /**
         * Only makes the tip section visible; it is never hidden again, even if a refetched topic
         * has no author.
         */
        private void showTipInfo(TopicDetail newsDetail){
            if (newsDetail.hasAuthor()) {
                 tipGroup.setVisibility(View.VISIBLE);
                 TextView tipText = (TextView) tipGroup.findViewById(R.id.tip_text);
                 tipText.setText(String.format(getString(R.string.fmt_author), newsDetail.author.name));
                 TextView tipDetail = (TextView) tipGroup.findViewById(R.id.tip_detail);
                 AppUtils.underlineText(tipDetail);
             }
        }

        private void bindVoteButtons(View rootView, TopicDetail newsDetail) {
            longCountButton = (ToggleButtonGroupCornerMarkButton) rootView.findViewById(R.id.btnLongCount);
            shortCountButton = (ToggleButtonGroupCornerMarkButton) rootView.findViewById(R.id.btnShortCount);
            setCornerMarks(newsDetail.longCount, newsDetail.shortCount);
            // The user's previous vote decides which toggle starts checked; a value other than the
            // three listed leaves both toggles as they were.
            switch (newsDetail.longOrShort) {
                case StatisticsResponse.TYPE_NONE:
                    longCountButton.setChecked(false);
                    shortCountButton.setChecked(false);
                    break;
                case StatisticsResponse.TYPE_LONG:
                    longCountButton.setChecked(true);
                    shortCountButton.setChecked(false);
                    break;
                case StatisticsResponse.TYPE_SHORT:
                    longCountButton.setChecked(false);
                    shortCountButton.setChecked(true);
                    break;
            }

            longCountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        // A logged-out tap unchecks the toggle again so it does not appear voted,
                        // then asks the user to log in.
                        longCountButton.setChecked(false);
                        AppUtils.showLoginRequiredDialog(getActivity());
                    } else {
                        vote(StatisticsResponse.TYPE_LONG);
                    }
                }
            });
            shortCountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        shortCountButton.setChecked(false);
                        AppUtils.showLoginRequiredDialog(getActivity());
                    } else {
                        vote(StatisticsResponse.TYPE_SHORT);
                    }
                }
            });
        }

        private void setCornerMarks(int longCount, int shortCount){
            longCountButton.setCornerMark(longCount);
            shortCountButton.setCornerMark(shortCount);
        }

        /**
         * Sends a vote for long or short; a success only updates the two counts, and the checked
         * state stays as the tap left it. TYPE_NONE or an unloaded topic sends nothing.
         */
        private void vote(int longOrShort) {
            if (newsDetail != null && longOrShort != StatisticsResponse.TYPE_NONE) {
                LongShortTask longShortTask = new LongShortTask(longOrShort == StatisticsResponse.TYPE_LONG ? true : false, newsDetail.topicId);
                longShortTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        // This callback does not check isAdded before touching the buttons.
                        StatisticsResponse statisticsResponse = (StatisticsResponse) result;
                        if (statisticsResponse != null && statisticsResponse.isSuccess()) {
                            setCornerMarks(statisticsResponse.longCount, statisticsResponse.shortCount);
                        }
                    }
                });
                longShortTask.execute();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Pauses the WebView directly, then again through reflection as onResume does; a
            // reflection failure is only logged.
            webView.onPause();
            try {
                webView.getClass()
                        .getMethod("onPause").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // After a completed tip the topic is fetched again, so the tip section and comments
            // show the new state and the list scrolls to its end; the content and votes are not
            // rebound.
            if(requestCode == TipDialog.TIP_LIMIT){
                if(resultCode == Activity.RESULT_OK){
                    if(brief != null && rootView != null) {
                        TopicTask topicTask = new TopicTask();
                        topicTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                            @Override
                            public void onTaskFinished(Object result) {
                                if (isAdded()) {
                                    if (result != null) {
                                        newsDetail = (TopicDetail) result;
                                        showTipInfo(newsDetail);
                                        loadComments(newsDetail, true);
                                    }
                                }
                            }
                        });
                        topicTask.execute(brief.id);
                    }
                }
            }
        }
    }
}
