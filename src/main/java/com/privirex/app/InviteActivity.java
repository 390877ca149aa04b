/*
 * Runs the invite-a-friend screen. On creation it loads the invite introduction, link and history
 * link, and it offers SMS, email, QR code, copy, share and history actions. SMS and email are
 * two-step flows: a tap fetches the share text into shareContent and opens the contacts picker.
 * onActivityResult then reads the picked number or address, opens a prefilled SMS composer for
 * phones, and reports the invite to the server. inviteUrl and historyLink are filled only once the
 * initial load succeeds, and the QR and history actions read them.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.dialog.QRCodeDialog;
import com.privirex.app.dialog.ShareDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.OperationGetInviteContentTask;
import com.privirex.app.protocol.privirex.OperationInviteSendTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.common.Access;
import com.privirex.app.protocol.common.AccessType;
import com.privirex.app.util.ActivityResultDispatcher;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.PrivirexIcon;
import com.privirex.app.util.ExtendedWebView;
import com.privirex.app.util.AppUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

public class InviteActivity extends BaseActivity {

    @Bind(R.id.introduction)
    ExtendedWebView mIntroduction;
    @Bind(R.id.sms)
    IconTextView mSms;
    @Bind(R.id.email)
    IconTextView mEmail;
    @Bind(R.id.face_to_face)
    IconTextView mFaceToFace;
    @Bind(R.id.link)
    EditText mLink;
    @Bind(R.id.copy)
    IconButton mCopy;
    @Bind(R.id.more)
    IconButton mMore;
    @Bind(R.id.history)
    TextView mHistory;

    /**
     * Message text fetched just before a contact pick. onActivityResult refuses to send while it
     * is blank.
     */
    private String shareContent;
    /**
     * Set by the initial content load, shown in mLink and handed to the face-to-face QR dialog.
     */
    private String inviteUrl;
    private String historyLink;

    /**
     * These request codes tell the phone picker result apart from the email picker result in
     * onActivityResult.
     */
    private final int phoneRequestCode = 1;
    private final int emailRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);

        AppUtils.setupToolbar(InviteActivity.this, R.string.title_activity_invite, true);

        AppUtils.setIconPrefix(mCopy, PrivirexIcon.bk_link);
        AppUtils.setIconPrefix(mMore, PrivirexIcon.bk_share);

        loadInviteContent();
    }


    private void loadInviteContent(){
        // Passes null as the task's first argument. The callback uses the result's URL, HTML
        // introduction and history link.
        OperationGetInviteContentTask.execute(null, new OnTaskFinishedListener() {

            @Override
            public void onTaskFinished(int code, String message, Object o) {
                showInviteContent(code, message, (OperationGetInviteContentTask.InviteContent)o);
            }

            public void showInviteContent(int code, String message, OperationGetInviteContentTask.InviteContent result) {
                if(Result.isFail(code)){
                    AppUtils.showToast(InviteActivity.this,message);
                }else{
                    inviteUrl = result.getUrl();
                    mLink.setText(inviteUrl);
                    // The introduction is HTML held in memory, loaded with no base URL and UTF-8
                    // encoding.
                    mIntroduction.loadDataWithBaseURL(null, result.getIntroduction(), "text/html", "utf-8", null);

                    // Any link tapped in the introduction opens in WebViewActivity instead of
                    // inside the embedded view. Returning true tells the WebView the load was
                    // handled.
                    mIntroduction.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            WebViewActivity.start(InviteActivity.this,url);
                            return true;
                        }
                    });

                    historyLink = result.getHistoryLink();
                }
            }
        },this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result first goes to ActivityResultDispatcher and is then matched against this
        // screen's request codes. Anything else falls through with no further action.
        ActivityResultDispatcher.getInstance().onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == phoneRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            String value = getContactColumn(data, ContactsContract.CommonDataKinds.Phone.NUMBER);
            if (AppUtils.isBlank(value) || AppUtils.isBlank(shareContent)) {
                AppUtils.showToast(this, R.string.msg_fail_and_retry_later);
            } else {
                try {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    // Parses the picked number with the device country as the default region and
                    // formats it as E.164. A number written without a country prefix thus gains
                    // that region's calling code and a leading plus.
                    String formatted = phoneUtil.format(phoneUtil.parse(value, AppUtils.getCountryCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
                    Log.d("***", formatted);
                    // An smsto URI with an sms_body extra opens an SMS composer addressed to the
                    // number and prefilled with the share text.
                    Uri uri = Uri.parse("smsto:" + formatted);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", shareContent);
                    startActivity(it);
                    // The server gets the number with the plus replaced by 00, for example
                    // +15550100 becomes 0015550100. The report runs only after the composer was
                    // started.
                    OperationInviteSendTask.execute(new Access(AccessType.PHONE, formatted.replace("+", "00")), new OnTaskFinishedListener() {
                        @Override
                        public void onTaskFinished(int code, String message, Object o) {
                            onPhoneInviteSent(code, message, (Void)o);
                        }
                        public void onPhoneInviteSent(int code, String message,Void result){
                            if(Result.isFail(code)){
                                AppUtils.showToast(InviteActivity.this,message);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A number the parser rejects, or a failure to start the composer, ends in the
                    // same retry-later toast, and the invite is then not reported.
                    AppUtils.showToast(this, R.string.msg_fail_and_retry_later);
                }
            }
            // Returning after a matched phone result keeps the email check below from running.
            return;
        }
        if (requestCode == emailRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            String value = getContactColumn(data, ContactsContract.CommonDataKinds.Email.ADDRESS);
            if (AppUtils.isBlank(value) || AppUtils.isBlank(shareContent)) {
                AppUtils.showToast(this, R.string.msg_fail_and_retry_later);
            } else {
                // Email invites are only reported to the server; no composer is opened here, and
                // success shows a confirmation toast.
                OperationInviteSendTask.execute(new Access(AccessType.EMAIL, value), new OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(int code, String message, Object o) {
                        onEmailInviteSent(code, message, (Void)o);
                    }
                    public void onEmailInviteSent(int code, String message,Void result){
                        if(Result.isFail(code)){
                            AppUtils.showToast(InviteActivity.this,message);
                        }else{
                            AppUtils.showToast(InviteActivity.this,R.string.msg_send_invite_email_to_friend);
                        }
                    }
                });
            }
            return;
        }
    }

    /**
     * Queries the content URI returned by the picker and reads the named column from its first
     * row. It returns null when the query gives no cursor. Callers pass the column that matches
     * the picker's CONTENT_URI: Phone.NUMBER or Email.ADDRESS.
     */
    private String getContactColumn(Intent data, String column) {
        String value = null;
        Uri contactData = data.getData();
        Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex(column));
            cursor.close();
        }
        return value;
    }

    @OnClick(R.id.sms)
    public void onSmsClick(){
        // The share text must be stored before the picker opens, because onActivityResult needs
        // shareContent once the contact comes back.
        OperationGetInviteContentTask.execute("sms", new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int code, String message, Object o) {
                showInviteContent(code, message, (OperationGetInviteContentTask.InviteContent)o);
            }

            public void showInviteContent(int code, String message, OperationGetInviteContentTask.InviteContent result) {
                if (Result.isFail(code)) {
                    AppUtils.showToast(InviteActivity.this, message);
                } else {
                    shareContent = result.getContent();
                    // Picking from Phone.CONTENT_URI returns a data-row URI, which
                    // getContactColumn then queries for Phone.NUMBER.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, phoneRequestCode);
                }
            }
        }, this);
    }

    @OnClick(R.id.email)
    public void onEmailClick() {
        // Follows the same flow as onSmsClick, but the picker lists email addresses and the result
        // returns under emailRequestCode.
        OperationGetInviteContentTask.execute("sms", new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int code, String message, Object o) {
                showInviteContent(code, message, (OperationGetInviteContentTask.InviteContent)o);
            }

            public void showInviteContent(int code, String message, OperationGetInviteContentTask.InviteContent result) {
                if (Result.isFail(code)) {
                    AppUtils.showToast(InviteActivity.this, message);
                } else {
                    shareContent = result.getContent();
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                    startActivityForResult(intent, emailRequestCode);
                }
            }
        }, this);
    }

    @OnClick(R.id.face_to_face)
    public void onFaceToFaceClick() {
        // inviteUrl is still null until the initial content load has succeeded.
        QRCodeDialog.show(InviteActivity.this, getString(R.string.msg_scan_to_download), inviteUrl);
    }

    @OnClick(R.id.copy)
    public void onCopyClick(){
        // Copies whatever the link field currently holds, so edits the user made to it are copied
        // too.
        AppUtils.copyToClipboard(mLink.getText().toString());
        AppUtils.showToast(InviteActivity.this,R.string.msg_have_copy_to_clipboard);
    }

    @OnClick(R.id.more)
    public void onMoreClick() {
        new ShareDialog(InviteActivity.this, null, null, null, null, null, null, true).show();
    }

    @OnClick(R.id.history)
    public void onHistoryClick() {
        // Does nothing until a history link has been loaded.
        if(!AppUtils.isBlank(historyLink)){
            WebViewActivity.start(InviteActivity.this, historyLink);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteActivity.class);
        context.startActivity(intent);
    }
}
