/*
 * Walks the user through up to three picture steps, one fragment at a time in R.id.container, with
 * the step field naming which fragment is shown. onNextClick casts the container's fragment by
 * that field, so showStep always sets the field and swaps the fragment together. Leaving the first
 * step needs an upload call and leaving the last a completion call; both advance only from their
 * async callbacks. The step is saved with the instance state, while the fragment manager restores
 * the fragment itself.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.privirex.app.fragment.KycFirstStepFragment;
import com.privirex.app.fragment.KycSecondStepFragment;
import com.privirex.app.fragment.KycThirdStepFragment;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.GetKycCompleteTask;
import com.privirex.app.protocol.privirex.UploadKycInfoTask;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.KycLevel;

/**
 * Hosts the three picture steps of L1 identity verification for the certificate type picked in
 * RealNameAuthenticationActivity: front of the certificate with name and number
 * (KycFirstStepFragment), back for an ID card (KycSecondStepFragment), and the user holding it
 * (KycThirdStepFragment). Each fragment uploads its own picture; "next" moves on once that upload
 * succeeded. After the first step the name and number go to UploadKycInfoTask; after the last the
 * server's completion tip is shown in KycWaitActivity.
 */
public class UploadPicturesActivity extends BaseActivity {
    /**
     * Read in onCreate with 0 as default, so a launch without it takes the path for type 0, which
     * includes the back-side step.
     */
    private static final String EXTRA_CERTIFICATE_TYPE = "certificate_type";
    /**
     * Bundle key that keeps step across recreation, so it still matches the fragment the system
     * restores.
     */
    private static final String STATE_STEP = "step";

    /**
     * showStep treats any value other than STEP_FIRST and STEP_SECOND as the third step.
     */
    private static final int STEP_FIRST = 0;
    private static final int STEP_SECOND = 1;
    private static final int STEP_THIRD = 2;

    private int certificateType;
    /**
     * Must match the fragment class in R.id.container, or the casts in onNextClick throw
     * ClassCastException.
     */
    private int step;

    public static void launch(Context context, int certificateType) {
        Intent intent = new Intent(context, UploadPicturesActivity.class);
        intent.putExtra(EXTRA_CERTIFICATE_TYPE, certificateType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_pictures);
        AppUtils.setupToolbar(this, R.string.title_activity_real_name_authentication, true);

        certificateType = getIntent().getIntExtra(EXTRA_CERTIFICATE_TYPE, 0);

        ((Button) findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        // After recreation the fragment manager has already restored the current step's fragment.
        if (savedInstanceState == null) {
            showStep(STEP_FIRST);
        } else {
            // Without this the field would stay 0 while a second or third step fragment is shown.
            step = savedInstanceState.getInt(STATE_STEP, STEP_FIRST);
        }
    }

    /**
     * The field is set before the transaction, so a click that comes after it casts to the new
     * fragment. commitAllowingStateLoss is used because this runs from network callbacks that may
     * arrive after the state was saved, where a plain commit throws IllegalStateException.
     */
    private void showStep(int newStep) {
        step = newStep;
        Fragment fragment;
        if (step == STEP_FIRST) {
            fragment = KycFirstStepFragment.newInstance(certificateType);
        } else if (step == STEP_SECOND) {
            fragment = KycSecondStepFragment.newInstance(certificateType);
        } else {
            fragment = KycThirdStepFragment.newInstance(certificateType);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    private void onNextClick() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (step == STEP_FIRST) {
            KycFirstStepFragment first = (KycFirstStepFragment) fragment;
            // The picture must have uploaded before the typed name and number are checked or sent.
            if (!Result.isSuccess(first.getUploadResult())) {
                AppUtils.showToast(this, R.string.msg_upload_picture_first);
                return;
            }
            String fullName = first.getFullName();
            String number = first.getCertificateNumber();
            // Blank fields stop the step here, before any request is made.
            if (AppUtils.isBlank(fullName) || AppUtils.isBlank(number)) {
                AppUtils.showToast(this, R.string.msg_certificate_info_can_not_empty);
                return;
            }
            UploadKycInfoTask.UploadInfoDao.CertificateDao certificate = new UploadKycInfoTask.UploadInfoDao.CertificateDao(fullName, number, certificateType);
            UploadKycInfoTask.execute(this, KycLevel.L1.getLevel(), 1, certificate, null, new OnTaskFinishedListener<ResultDao>() {
                @Override
                public void onTaskFinished(int code, String message, ResultDao result) {
                    // On failure the server's message is shown and the step stays, so the user can
                    // press next again.
                    if (Result.isFail(code)) {
                        AppUtils.showToast(UploadPicturesActivity.this, message);
                    } else if (!isFinishing()) {
                        // Only an ID card (type 0) has a back side; the third step then uploads as step 2.
                        showStep(certificateType == 0 ? STEP_SECOND : STEP_THIRD);
                    }
                }
            });
        } else if (step == STEP_SECOND) {
            // Each later step only checks its own upload; nothing is sent until the last step.
            if (!Result.isSuccess(((KycSecondStepFragment) fragment).getUploadResult())) {
                AppUtils.showToast(this, R.string.msg_upload_picture_first);
                return;
            }
            showStep(STEP_THIRD);
        } else {
            if (!Result.isSuccess(((KycThirdStepFragment) fragment).getUploadResult())) {
                AppUtils.showToast(this, R.string.msg_upload_picture_first);
                return;
            }
            // Here the listener comes before the activity, unlike UploadKycInfoTask.execute.
            GetKycCompleteTask.execute(new OnTaskFinishedListener<GetKycCompleteTask.CompleteDao>() {
                @Override
                public void onTaskFinished(int code, String message, GetKycCompleteTask.CompleteDao result) {
                    if (Result.isFail(code)) {
                        AppUtils.showToast(UploadPicturesActivity.this, message);
                    } else {
                        KycWaitActivity.start(UploadPicturesActivity.this, result.getTip());
                        // Finishing keeps back from returning to the finished picture steps.
                        finish();
                    }
                }
            }, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_STEP, step);
    }
}
