package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.GetKycApplyListTask;
import com.privirex.app.protocol.privirex.GetKycDetailTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.KycLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry of identity verification (KYC). Lists the verification levels from GetKycDetailTask with
 * their state; tapping an open level applies for it (GetKycApplyListTask) and hands the apply entry
 * to the level's screen: RealNameAuthenticationActivity for L1 (certificate pictures), or
 * VideoCertifiedActivity for L2. An application the server is still reviewing opens KycWaitActivity
 * with the server's tip.
 */
public class IdentityAuthenticationActivity extends BaseActivity {
    private List<Map<String, Object>> levels = new ArrayList<>();
    private SimpleAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, IdentityAuthenticationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_authentication);
        AppUtils.setupToolbar(this, R.string.title_activity_identity_authentication, true);

        adapter = new SimpleAdapter(this, levels, R.layout.list_item_kyc_level,
                new String[]{"desc", "info"},
                new int[]{R.id.desc, R.id.info});
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetKycDetailTask.KycDao.Kyc kyc = (GetKycDetailTask.KycDao.Kyc) levels.get(position).get("obj");
                // A level that is not open yet (or already passed) only shows its info.
                if (kyc.getEnable() != 0) {
                    apply(kyc.getValue());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a level finished in the launched screens shows its new state.
        loadLevels();
    }

    private void loadLevels() {
        GetKycDetailTask.execute(new OnTaskFinishedListener<GetKycDetailTask.KycDao>() {
            @Override
            public void onTaskFinished(int code, String message, GetKycDetailTask.KycDao result) {
                if (Result.isFail(code)) {
                    AppUtils.showToast(IdentityAuthenticationActivity.this, message);
                    return;
                }
                levels.clear();
                if (result.kyc != null) {
                    for (GetKycDetailTask.KycDao.Kyc kyc : result.kyc) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("desc", kyc.getDesc());
                        map.put("info", AppUtils.nullToEmpty(kyc.getInfo()));
                        map.put("obj", kyc);
                        levels.add(map);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }, this);
    }

    private void apply(final int level) {
        GetKycApplyListTask.execute(level, AppUtils.getCountryCode(), new OnTaskFinishedListener<GetKycApplyListTask.KycApplyDao>() {
            @Override
            public void onTaskFinished(int code, String message, GetKycApplyListTask.KycApplyDao dao) {
                if (Result.isFail(code)) {
                    AppUtils.showToast(IdentityAuthenticationActivity.this, message);
                } else if (dao.status != 0) {
                    // Already applied: the server is reviewing the submitted material.
                    KycWaitActivity.start(IdentityAuthenticationActivity.this, dao.tip);
                } else if (level == KycLevel.L2.getLevel()) {
                    VideoCertifiedActivity.start(IdentityAuthenticationActivity.this, dao);
                } else {
                    RealNameAuthenticationActivity.launch(IdentityAuthenticationActivity.this, dao);
                }
            }
        }, this);
    }
}
