/*
 * Shows news comments in a ListView. Each row has an avatar, a user label, HTML content and a
 * relative time, plus a nested box for every reply. Sizes and colours are read once in the
 * constructor and reused whenever getView rebuilds a row's replies. Taps on a comment's content or
 * reply controls, or on a reply's body or reply controls, go to the one CommentClickListener with
 * the tapped comment.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.R;
import com.privirex.app.protocol.news.Comment;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.PrivirexIcon;
import com.joanzapata.iconify.widget.IconTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

public class NewsCommentAdaptor extends BaseAdapter {
    /**
     * Receives the comment that was tapped, which is either the row's top-level comment or one of
     * its replies.
     */
    public interface CommentClickListener {
        void onCommentClick(Comment comment);
    }

    /**
     * Stays null until setListener is called. Click handlers read this field when the click
     * happens, so a listener set after rows are bound still gets their clicks.
     */
    private CommentClickListener listener = null;

    public void setListener(CommentClickListener listener) {
        this.listener = listener;
    }

    private Context context;
    /**
     * Used both as the bottom margin between reply boxes and as the padding on all four sides of
     * each box.
     */
    private final int replyMargin;
    /**
     * Gap above each reply's body text; it is read from the same dimension as replyMargin.
     */
    private final int replyTopPadding;

    /**
     * Resolves every pixel size and colour once from this context. The colours come from the theme
     * attributes text_link, text_normal and text_secondary, so the context's theme decides them.
     */
    public NewsCommentAdaptor(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        replyMargin = this.context.getResources().getDimensionPixelSize(R.dimen.view_vertical_margin_small);
        replyTopPadding = this.context.getResources().getDimensionPixelSize(R.dimen.view_vertical_margin_small);
        replyTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.text_size_medium);
        replyButtonTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.text_size_mini);
        iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.icon_font_mini);
        timeTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.text_size_mini);
        linkColor = ContextCompat.getColor(this.context, AppUtils.resolveAttributeResourceId(this.context, R.attr.text_link));
        textColor = ContextCompat.getColor(this.context, AppUtils.resolveAttributeResourceId(this.context, R.attr.text_normal));
        secondaryTextColor = ContextCompat.getColor(this.context, AppUtils.resolveAttributeResourceId(this.context, R.attr.text_secondary));
        // Holds a drawable resource id, not a colour, and is applied with setBackgroundResource.
        roundBackground = AppUtils.resolveAttributeResourceId(this.context, R.attr.round_bg);
    }

    private List<Comment> comments = Collections.emptyList();

    /**
     * Kept by reference and must not be null, because getCount calls size() on it.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private LayoutInflater inflater = null;

    /**
     * These sizes are already in pixels, so text sizes are set with COMPLEX_UNIT_PX and are not
     * scaled a second time.
     */
    private final int replyTextSize;
    private final int replyButtonTextSize;
    private final int iconSize;
    private final int timeTextSize;
    private final int linkColor;
    private final int textColor;
    private final int secondaryTextColor;
    private final int roundBackground;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder in the tag set when it was inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        else {
            convertView = inflater.inflate(R.layout.list_item_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        final Comment comment = (Comment) getItem(position);
        if (comment != null) {
            // A non-blank avatar URL is loaded through ImageLoader. Otherwise any pending load for
            // this view is cancelled first, so an earlier request for a recycled row cannot later
            // replace the default avatar.
            if (!AppUtils.isBlank(comment.avatar)) {
                ImageLoader.getInstance().displayImage(comment.avatar, holder.mAvatar);
            }
            else {
                ImageLoader.getInstance().cancelDisplayTask(holder.mAvatar);
                holder.mAvatar.setImageResource(R.drawable.image_default_avatar);
            }
            holder.mUser.setText(AppUtils.appendBracketed(comment.userId, comment.userName));
            // Content keeps its HTML styling, and line spacing is 1.3 times the font height.
            holder.mContent.setText(Html.fromHtml(comment.content));
            holder.mContent.setLineSpacing(0, 1.3f);
            // One listener is shared by the content, reply icon and reply label. It captures this
            // row's comment and is replaced each time the row is bound.
            View.OnClickListener mCommentClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentClick(comment);
                    }
                }
            };
            holder.mContent.setOnClickListener(mCommentClickListener);
            holder.mReplyButton.setOnClickListener(mCommentClickListener);
            holder.mReplyButtonText.setOnClickListener(mCommentClickListener);
            holder.mTime.setText(AppUtils.formatTimeAgo(comment.publishTime));
            // Reply views are rebuilt on every bind. Without this clear, a recycled row would keep
            // the replies of the comment it showed before.
            holder.mRepliesLayout.removeAllViews();
            // A null or empty reply list makes the container INVISIBLE, not GONE, so it still
            // takes part in layout.
            if (comment.subcomments != null && comment.subcomments.size() > 0) {
                holder.mRepliesLayout.setVisibility(View.VISIBLE);
                for (final Comment reply : comment.subcomments) {
                    // Each reply becomes a vertical box with the round background, replyMargin
                    // padding and replyMargin below it.
                    LinearLayout layout = new LinearLayout(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, replyMargin);
                    layout.setLayoutParams(layoutParams);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setBackgroundResource(roundBackground);
                    layout.setPadding(replyMargin, replyMargin, replyMargin, replyMargin);
                    {
                        TextView textView = new TextView(context);
                        textView.setTextColor(textColor);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, replyTextSize);
                        final String from = AppUtils.appendBracketed(reply.userId, reply.userName);
                        // Header text is the replier label, the replay string, then the parent's
                        // name and id in parentheses, then two spaces. A parent "x" with id "5"
                        // ends in "x(5)  ". The span covers the whole string, so it shows in
                        // linkColor, not textColor.
                        SpannableString ss = new SpannableString(from + " " + context.getString(R.string.replay) + " " + reply.parentUserName + "(" + reply.parentUserId + ")" + "  ");
                        ss.setSpan(new ForegroundColorSpan(linkColor), 0, ss.length(), 0);
                        textView.setText(ss);
                        textView.setSingleLine();
                        layout.addView(textView);
                    }
                    // Captures the reply, so taps on its body, icon or label report the reply, not
                    // the top-level comment.
                    View.OnClickListener mReplyClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCommentClick(reply);
                            }
                        }
                    };
                    {
                        TextView textView = new TextView(context);
                        textView.setTextColor(textColor);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, replyTextSize);
                        // toString drops the HTML spans, so reply bodies show as plain text,
                        // unlike the top-level content.
                        textView.setText(Html.fromHtml(reply.content).toString());
                        textView.setLineSpacing(0, 1.3f);
                        textView.setPadding(0, replyTopPadding, 0, 0);
                        textView.setOnClickListener(mReplyClickListener);
                        layout.addView(textView);
                    }
                    {
                        // Horizontal row holding the icon, the replay label and the time. Only the
                        // icon and label take clicks.
                        LinearLayout buttonsLayout = new LinearLayout(context);
                        LinearLayout.LayoutParams replyButtonsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buttonsLayout.setLayoutParams(replyButtonsLayoutParams);
                        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        {
                            IconTextView textView = new IconTextView(context);
                            textView.setText(PrivirexIcon.bk_comment_circle.getTagText());
                            textView.setTextColor(secondaryTextColor);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
                            textView.setOnClickListener(mReplyClickListener);
                            buttonsLayout.addView(textView);
                        }
                        {
                            TextView textView = new TextView(context);
                            textView.setText(R.string.replay);
                            textView.setTextColor(secondaryTextColor);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, replyButtonTextSize);
                            // A 4dp left padding separates the label from the icon.
                            textView.setPadding(AppUtils.dpToPx(4), 0, 0, 0);
                            textView.setOnClickListener(mReplyClickListener);
                            buttonsLayout.addView(textView);
                        }
                        {
                            TextView textView = new TextView(context);
                            textView.setTextColor(secondaryTextColor);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
                            textView.setText(AppUtils.formatTimeAgo(reply.publishTime));
                            // The time view fills the row's remaining width, and its right gravity
                            // pushes the text to the right edge.
                            LinearLayout.LayoutParams timeTextViewLayoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            textView.setLayoutParams(timeTextViewLayoutParams);
                            textView.setGravity(Gravity.RIGHT);
                            buttonsLayout.addView(textView);
                        }
                        layout.addView(buttonsLayout);
                    }
                    // Reply boxes are added in the order of the subcomments list.
                    holder.mRepliesLayout.addView(layout);
                }
            }
            else {
                holder.mRepliesLayout.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Holds the row's seven bound views so getView can refill a recycled row without searching its
     * layout.
     */
    class ViewHolder {
        @Bind(R.id.avatar)
        RedDotRoundedImageView mAvatar;
        @Bind(R.id.user)
        TextView mUser;
        @Bind(R.id.content)
        TextView mContent;
        @Bind(R.id.reply_button)
        IconTextView mReplyButton;
        @Bind(R.id.reply_button_text)
        TextView mReplyButtonText;
        @Bind(R.id.time)
        TextView mTime;
        @Bind(R.id.replies_layout)
        LinearLayout mRepliesLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
