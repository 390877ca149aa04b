/*
 * Sends a title, body, link and image address to one of a dozen sharing targets chosen by a short
 * tag. One instance, obtained through getInstance, sets up the Umeng social controller once in its
 * constructor by registering a handler per platform with the current activity. The share methods
 * then load a content object into that controller and post it, with this instance as the listener,
 * so onComplete turns the result code into a toast. Facebook, Twitter and the generic option skip
 * the controller and start Android intents from the stored activity. An activity that starts an
 * SSO login has to forward its onActivityResult here.
 */
package com.privirex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMEvernoteHandler;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.controller.media.EvernoteShareContent;
import com.umeng.socialize.facebook.controller.UMFacebookHandler;
import com.umeng.socialize.line.controller.UMLineHandler;
import com.umeng.socialize.line.media.LineShareContent;
import com.umeng.socialize.linkedin.controller.UMLinkedInHandler;
import com.umeng.socialize.linkedin.media.LinkedInShareContent;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.whatsapp.controller.UMWhatsAppHandler;
import com.umeng.socialize.whatsapp.media.WhatsAppShareContent;

import java.util.List;

/**
 * Implements the SDK post listener so every controller-based share reports back to onStart and
 * onComplete on this same object.
 */
public class Share implements SocializeListeners.SnsPostListener
{
    /**
     * Shared by all callers and replaced whenever getInstance receives a different non-null
     * activity.
     */
    private static Share mInstance = null;

    /**
     * The platform handlers get this activity only once, in the constructor, so getInstance builds
     * a new instance when a different activity arrives instead of only calling setActivity.
     * Intents and UMImage objects use whatever this field holds when they are built.
     */
    private Activity mActivity;
    /**
     * One controller for the descriptor "com.umeng.share". It holds the share media that is
     * current and the SSO configuration read by onActivityResult.
     */
    private UMSocialService mController;

    /**
     * The first call, and any later call with a different non-null activity, builds the instance
     * and registers the platform handlers with that activity.
     */
    public static Share getInstance(Activity activity)
    {
        // A null activity never forces a rebuild. It goes to setActivity, which ignores it, so the
        // earlier activity stays in use.
        if (mInstance == null || (activity != null && activity != mInstance.mActivity))
        {
            mInstance = new Share(activity);
        }
        else
        {
            mInstance.setActivity(activity);
        }
        return mInstance;
    }

    /**
     * Public, so calling it directly skips the shared instance and registers a second set of
     * handlers.
     */
    public Share(Activity activity)
    {
        mActivity = activity;

        // 首先初始化 UMSocialService，并配置你所需要的平台
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        // 微信 appid appsecret
        String appID = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(mActivity, appID, appSecret);
        // WeChat friends and Moments are built from the same appID and appSecret pair.
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, appID, appSecret);
        // Setting this flag makes this second handler serve the WEIXIN_CIRCLE target posted by
        // shareOnWeixinCircle.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // qq 平台 appid appkey
        appID = "YOUR_QQ_APP_ID";
        appSecret = "YOUR_QQ_APP_KEY";

        // 添加qq平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, appID, appSecret);
        // The two variables were reassigned just above, so the QQ and QZone handlers get the
        // second pair. The WeChat handlers were built before that change, so these statements must
        // keep this order.
        qqSsoHandler.addToSocialSDK();

        // 添加qq空间分享支持
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, appID, appSecret);
        qZoneSsoHandler.addToSocialSDK();

        // 设置新浪sso handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        UMFacebookHandler mFacebookHandler = new com.umeng.socialize.facebook.controller.UMFacebookHandler(mActivity);
        mFacebookHandler.addToSocialSDK();

        UMWhatsAppHandler whatsAppHandler = new com.umeng.socialize.whatsapp.controller.UMWhatsAppHandler(mActivity);
        whatsAppHandler.addToSocialSDK();

        UMEvernoteHandler evernoteHandler = new UMEvernoteHandler(mActivity);
        evernoteHandler.addToSocialSDK();

        UMLineHandler lineHandler = new UMLineHandler(mActivity);
        lineHandler.addToSocialSDK();

        UMLinkedInHandler linkedInHandler = new UMLinkedInHandler(mActivity);
        linkedInHandler.addToSocialSDK();

        // sms, email
        SmsHandler smsHandler = new SmsHandler();
        // SMS and email handlers take no activity or credentials.
        smsHandler.addToSocialSDK();

        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
    }

    /**
     * Ignores null, so a caller without an activity keeps the last one. Only intents and posts see
     * the change; the handlers keep their activity from construction.
     */
    public void setActivity(Activity activity)
    {
        if (activity != null)
        {
            mActivity = activity;
        }
    }

    /**
     * The handler is looked up by request code. Results that belong to other activities find no
     * handler and are dropped, so every result can be passed here without filtering.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null)
        {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void shareOn(String tag, String title, String content, String contentUrl, String imageUlr)
    {
        // The tag is lowercased first, so "WeiXin" and "weixin" both select the WeChat branch. An
        // unknown tag does nothing, and a null tag throws from toLowerCase.
        switch (tag.toLowerCase())
        {
        case "weixin":
            shareOnWeixin(title, content, contentUrl, imageUlr);
            break;
        case "circle":
            shareOnWeixinCircle(title, content, contentUrl, imageUlr);
            break;
        case "qq":
            shareOnQq(title, content, contentUrl, imageUlr);
            break;
        case "weibo":
            shareOnWeibo(title, content, contentUrl, imageUlr);
            break;
        case "facebook":
            shareOnFacebook(title, content, contentUrl, imageUlr);
            break;
        case "twitter":
            shareOnTwitter(title, content, contentUrl, imageUlr);
            break;
        case "whatsapp":
            shareOnWhatsapp(title, content, contentUrl, imageUlr);
            break;
        case "evernote":
            shareOnEvernote(title, content, contentUrl, imageUlr);
            break;
        case "line":
            shareOnLine(title, content, contentUrl, imageUlr);
            break;
        case "linkedin":
            shareOnLinkedin(title, content, contentUrl, imageUlr);
            break;
        case "sms":
            shareOnSms(title, content, contentUrl, imageUlr);
            break;
        case "email":
            shareOnEmail(title, content, contentUrl, imageUlr);
            break;
        case "more":
            shareOnMore(title, content, contentUrl, imageUlr);
            break;
        default:
            break;
        }
    }

    /**
     * setShareMedia must come before postShare, because the post sends whatever content the shared
     * controller holds at that moment. Every SDK-based method below follows this pattern.
     */
    public void shareOnWeixin(String title, String content, String contentUrl, String imageUlr)
    {
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置title
        weixinContent.setTitle(title);
        // 设置分享文字
        weixinContent.setShareContent(Misc.removeHtmlTags(content).trim());
        // 设置分享内容跳转URL
        weixinContent.setTargetUrl(contentUrl);
        // 设置分享图片
        weixinContent.setShareImage(getShareImage(imageUlr));
        mController.setShareMedia(weixinContent);
        mController.postShare(mActivity, SHARE_MEDIA.WEIXIN, this);
    }

    /**
     * The same fields as WeChat, posted to WEIXIN_CIRCLE so the handler with setToCircle(true)
     * takes it.
     */
    public void shareOnWeixinCircle(String title, String content, String contentUrl, String imageUlr)
    {
        // 设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        // 设置title
        circleMedia.setTitle(title);
        // 设置分享文字
        circleMedia.setShareContent(Misc.removeHtmlTags(content).trim());
        // 设置分享图片
        circleMedia.setShareImage(getShareImage(imageUlr));
        circleMedia.setTargetUrl(contentUrl);
        mController.setShareMedia(circleMedia);
        // 执行直接分享
        mController.postShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, this);
    }

    public void shareOnQq(String title, String content, String contentUrl, String imageUlr)
    {
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);

        // 设置分享文字
        qqShareContent.setShareContent(Misc.removeHtmlTags(content).trim());
        // 设置分享图片
        qqShareContent.setShareImage(getShareImage(imageUlr));
        // 设置点击分享内容的跳转链接
        qqShareContent.setTargetUrl(contentUrl);

        mController.setShareMedia(qqShareContent);
        mController.postShare(mActivity, SHARE_MEDIA.QQ, this);
    }

    /**
     * The body argument is unused. The post text is the cleaned title, CRLF and the URL, sent with
     * the image. Title T and URL U give "T\r\nU".
     */
    public void shareOnWeibo(String title, String content, String contentUrl, String imageUlr)
    {
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(Misc.removeHtmlTags(title).trim() + "\r\n" + contentUrl);
        // 设置分享图片
        sinaShareContent.setShareImage(getShareImage(imageUlr));
        mController.setShareMedia(sinaShareContent);

        mController.postShare(mActivity, SHARE_MEDIA.SINA, this);
    }

    /**
     * Only the URL goes out as plain text. Among the activities that accept ACTION_SEND for
     * text/plain, the first whose lowercased package name starts with "com.facebook.katana" gets
     * the intent pinned to it.
     */
    public void shareOnFacebook(String title, String content, String contentUrl, String imageUlr)
    {
        // Prefer the Facebook app, otherwise fall back to the web sharer.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentUrl);

        boolean foundFacebookApp = false;
        PackageManager pm = mActivity.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList)
        {
            if (app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana"))
            {
                shareIntent.setPackage(app.activityInfo.packageName);
                foundFacebookApp = true;
                break;
            }
        }
        // With no matching app, the intent is replaced by a view of the web sharer. The URL is
        // appended after "u=" exactly as given.
        if (!foundFacebookApp)
        {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + contentUrl;
            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }
        mActivity.startActivity(shareIntent);
    }

    /**
     * Title and URL are encoded through Misc.urlEncode into the tweet-intent query. The loop does
     * not break, so when several packages start with "com.twitter" the last one in the list is
     * used. With none, the system resolves the view intent on its own.
     */
    public void shareOnTwitter(String title, String content, String contentUrl, String imageUlr)
    {
        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
            Misc.urlEncode(title), Misc.urlEncode(contentUrl));
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
        PackageManager pm = mActivity.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList)
        {
            if (app.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
            {
                shareIntent.setPackage(app.activityInfo.packageName);
            }
        }
        mActivity.startActivity(shareIntent);
    }

    /**
     * Title is set separately; the text is title, CRLF and URL. No image is attached.
     */
    public void shareOnWhatsapp(String title, String content, String contentUrl, String imageUlr)
    {
        WhatsAppShareContent whatsappShareContent = new WhatsAppShareContent();
        // 设置title
        whatsappShareContent.setTitle(title);
        // 设置分享文字
        whatsappShareContent.setShareContent(Misc.removeHtmlTags(title).trim() + "\r\n" + contentUrl);
        mController.setShareMedia(whatsappShareContent);

        mController.postShare(mActivity, SHARE_MEDIA.WHATSAPP, this);
    }

    /**
     * The title is given both to the constructor and to setTitle.
     */
    public void shareOnEvernote(String title, String content, String contentUrl, String imageUlr)
    {
        EvernoteShareContent evernoteShareContent = new EvernoteShareContent(title);
        // 设置title
        evernoteShareContent.setTitle(title);
        // 设置分享文字
        evernoteShareContent.setShareContent(Misc.removeHtmlTags(content).trim());
        // 设置分享内容跳转URL
        evernoteShareContent.setTargetUrl(contentUrl);
        // 设置分享图片
        evernoteShareContent.setShareImage(getShareImage(imageUlr));
        mController.setShareMedia(evernoteShareContent);

        mController.postShare(mActivity, SHARE_MEDIA.EVERNOTE, this);
    }

    /**
     * Line, LinkedIn, SMS and email below all send just the cleaned title and URL joined by CRLF.
     * Body and image are ignored.
     */
    public void shareOnLine(String title, String content, String contentUrl, String imageUlr)
    {
        LineShareContent lineShareContent = new LineShareContent();
        lineShareContent.setShareContent(Misc.removeHtmlTags(title).trim() + "\r\n" + contentUrl);
        mController.setShareMedia(lineShareContent);

        mController.postShare(mActivity, SHARE_MEDIA.LINE, this);
    }

    public void shareOnLinkedin(String title, String content, String contentUrl, String imageUlr)
    {
        LinkedInShareContent linkedinShareContent = new LinkedInShareContent();
        linkedinShareContent.setShareContent(Misc.removeHtmlTags(title).trim() + "\r\n" + contentUrl);
        mController.setShareMedia(linkedinShareContent);

        mController.postShare(mActivity, SHARE_MEDIA.LINKEDIN, this);
    }

    public void shareOnSms(String title, String content, String contentUrl, String imageUlr)
    {
        SmsShareContent shareContent = new SmsShareContent();
        shareContent.setShareContent(Misc.removeHtmlTags(title).trim() + "\r\n" + contentUrl);
        mController.setShareMedia(shareContent);

        mController.postShare(mActivity, SHARE_MEDIA.SMS, this);
    }

    public void shareOnEmail(String title, String content, String contentUrl, String imageUlr)
    {
        MailShareContent shareContent = new MailShareContent();
        shareContent.setShareContent(Misc.removeHtmlTags(title).trim() + "\r\n" + contentUrl);
        mController.setShareMedia(shareContent);

        mController.postShare(mActivity, SHARE_MEDIA.EMAIL, this);
    }

    /**
     * Sends the same title-plus-URL text through the system chooser, titled with the share_to
     * string, so any installed app that accepts text can receive it.
     */
    public void shareOnMore(String title, String content, String contentUrl, String imageUlr)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Misc.removeHtmlTags(title).trim() + "\r\n" + contentUrl);
        sendIntent.setType("text/plain");
        mActivity.startActivity(Intent.createChooser(sendIntent, mActivity.getResources().getText(R.string.share_to)));
    }

    /**
     * Nothing is shown when a post begins; only completion gives feedback.
     */
    @Override
    public void onStart()
    {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
    {
        // Only code 200 counts as success.
        if (eCode == 200)
        {
            UiThread.showToast(PrivirexApplication.getAppContext(), R.string.msg_share_success, Toast.LENGTH_SHORT);
        }
        else
        {
            // Any other failure code picks the unknown-reason text unless it is -101.
            int eMsg = R.string.msg_share_unknown_reason;
            if (eCode == -101)
            {
                eMsg = R.string.msg_share_not_auth;
            }
            // The fail string gets two arguments, the code as text and the reason. For -101 these
            // are "-101" and the not-authorized message; for 500 they are "500" and the
            // unknown-reason message.
            String msg = String.format(Misc.getStringAnyWhere(R.string.msg_share_fail), String.valueOf(eCode),
                Misc.getStringAnyWhere(eMsg));
            UiThread.showToast(PrivirexApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * A null or empty address falls back to the white launcher drawable, so WeChat, QQ and
     * Evernote posts always carry an image.
     */
    private UMImage getShareImage(String imageUlr)
    {
        if (Misc.isEmptyOrNull(imageUlr))
        {
            return new UMImage(mActivity, R.drawable.ic_launcher_white);
        }
        else
        {
            return new UMImage(mActivity, imageUlr);
        }
    }
}
