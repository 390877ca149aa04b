/*
 * Lets the user pick a video verification channel, enter an account for it, and submit both as a
 * level-2 KYC upload. start() carries the channel list in the Intent as a serializable extra, and
 * onCreate reads it back and fills the spinner. The spinner's selection is mirrored into
 * selectedWayIndex, and submitClick sends that index with the account. A successful upload is
 * followed by checkKycComplete, whose non-failing answer closes the screen.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.GetKycApplyListTask;
import com.privirex.app.protocol.privirex.GetKycCompleteTask;
import com.privirex.app.protocol.privirex.UploadKycInfoTask;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.KycLevel;

import java.util.ArrayList;
import java.util.List;

public class VideoCertifiedActivity extends BaseActivity {

    public static final String APPLY_DAO_EXTRA = "KYC_APPLY_DAO";

    /**
     * Null when the screen is opened without the extra; the spinner then gets an empty list.
     */
    private GetKycApplyListTask.KycApplyDao applyDao;

    @Bind(R.id.way_spinner)
    Spinner mWaySpinner;

    @Bind(R.id.account)
    EditText mAccount;
    /**
     * Stays -1 until the spinner reports a selection, and is sent unchanged if none has arrived by
     * submit time.
     */
    private int selectedWayIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_certified);
        AppUtils.setupToolbar(this, R.string.title_activity_video_authentication, true);

        // Binding must follow setContentView, since the binder looks the views up in the inflated
        // layout; it must also come before loadVideoWays, which already uses mWaySpinner.
        ButterKnife.bind(this);

        applyDao = (GetKycApplyListTask.KycApplyDao) getIntent().getSerializableExtra(APPLY_DAO_EXTRA);
        loadVideoWays();
    }

    private void loadVideoWays() {
        List<String> data = new ArrayList<String>();
        if (applyDao != null) {
            for (int i = 0; i < applyDao.videoWays.size(); i++) {
                // The label prefix depends only on the item's position, not on the way itself.
                // Positions 0 to 5 each get their own brace token, and any later position reuses
                // the token of position 4, so reordering the list changes which token an item
                // shows.
                switch (i) {
                    case 0:
                        data.add(String.format("{bk-qq}   %s", applyDao.videoWays.get(i).getTitle()));
                        break;
                    case 1:
                        data.add(String.format("{bk-wechat}   %s", applyDao.videoWays.get(i).getTitle()));
                        break;
                    case 2:
                        data.add(String.format("{bk-skype}   %s", applyDao.videoWays.get(i).getTitle()));
                        break;
                    case 3:
                        data.add(String.format("{bk-whatsapp}   %s", applyDao.videoWays.get(i).getTitle()));
                        break;
                    case 4:
                        data.add(String.format("{bk-messages}   %s", applyDao.videoWays.get(i).getTitle()));
                        break;
                    case 5:
                        data.add(String.format("{bk-facetime}   %s", applyDao.videoWays.get(i).getTitle()));
                        break;
                    default:
                        data.add(String.format("{bk-messages}   %s", applyDao.videoWays.get(i).getTitle()));
                        break;
                }
            }
        }
        // Each label is written into the item_icon_txt view of spinner_video_way_item; for
        // example, the third item reads as its token, three spaces, then its title.
        ArrayAdapter<String> videoWaysAdapter = new ArrayAdapter<String>(this, R.layout.spinner_video_way_item, R.id.item_icon_txt, data);
        mWaySpinner.setAdapter(videoWaysAdapter);
    }

    @OnItemSelected(R.id.way_spinner)
    public void onWaySelect() {
        selectedWayIndex = mWaySpinner.getSelectedItemPosition();
    }

    @OnClick(R.id.submit)
    public void submitClick() {
        String account = mAccount.getText().toString();
        if (AppUtils.isBlank(account)) {
            AppUtils.showToast(this, R.string.msg_detail_can_not_null);
            return;
        }

        UploadKycInfoTask.UploadInfoDao.VideoWayDao videoWayDao = new UploadKycInfoTask.UploadInfoDao.VideoWayDao(account, selectedWayIndex);
        // Submits at KycLevel.L2 with the account and the selected index wrapped in VideoWayDao;
        // result codes that are neither fail nor success leave the screen as it is.
        UploadKycInfoTask.execute(this, KycLevel.L2.getValue(), 1, null, videoWayDao, new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int resultCode, String responseString, Object responseObject) {
                handleResult(resultCode, responseString, (ResultDao) responseObject);
            }

            public void handleResult(int resultCode, String msg, ResultDao result) {
                if (Result.isFail(resultCode)) {
                    AppUtils.showToast(VideoCertifiedActivity.this, msg);
                } else if (Result.isSuccess(resultCode)) {
                    checkKycComplete();
                }
            }
        });
    }

    public static void start(Context context, GetKycApplyListTask.KycApplyDao kycApplyDao) {
        Intent intent = new Intent(context, VideoCertifiedActivity.class);
        intent.putExtra(APPLY_DAO_EXTRA, kycApplyDao);
        context.startActivity(intent);
    }


    public void checkKycComplete(){

        // Any code that Result.isFail does not flag finishes the activity, so only an explicit
        // failure keeps the user here with a toast.
        GetKycCompleteTask.execute(new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int resultCode, String responseString, Object responseObject) {
                handleResult(resultCode, responseString, (GetKycCompleteTask.CompleteDao) responseObject);
            }
            public void handleResult(int resultCode, String msg, GetKycCompleteTask.CompleteDao completeDao) {
                if (Result.isFail(resultCode)) {
                    AppUtils.showToast(VideoCertifiedActivity.this, msg);
                } else {
                    VideoCertifiedActivity.this.finish();
                }
            }
        }, this);

    }
}
