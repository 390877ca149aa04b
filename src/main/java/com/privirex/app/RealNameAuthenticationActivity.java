/*
 * Lets the user pick a certificate type from the list carried by a KYC apply object, then opens
 * the picture upload screen for that type. launch puts the object in the intent as a serializable
 * extra, and onCreate reads it back and fills the spinner with each certificate's description. The
 * spinner's listener keeps selectedType in step with the chosen certificate, and the submit click
 * sends that type on to UploadPicturesActivity.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.protocol.privirex.GetKycApplyListTask;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RealNameAuthenticationActivity extends BaseActivity
{
    private Spinner certificateSpinner;

    public List<String> certificateDescriptions;
    public List<GetKycApplyListTask.KycApplyDao.Certificate> certificates;
    public static final String EXTRA_KYC_APPLY_DAO = "KYC_APPLY_DAO";
    /**
     * Stays -1 until the spinner reports a selection, and is passed to the upload screen unchanged
     * even then.
     */
    private int selectedType = -1;
    private GetKycApplyListTask.KycApplyDao kycApplyDao;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_authentication);
        AppUtils.setupToolbar(this, R.string.title_activity_real_name_authentication, true);
        certificateSpinner = (Spinner) findViewById(R.id.certificate);
        kycApplyDao = (GetKycApplyListTask.KycApplyDao) getIntent().getSerializableExtra(EXTRA_KYC_APPLY_DAO);
        setupCertificateSpinner();
        ButterKnife.bind(this);

    }

    private void setupCertificateSpinner()
    {
        // Without the extra, the spinner gets no adapter and no listener, and submitting sends -1.
        if (kycApplyDao != null)
        {
            // A null certificate list becomes an empty one, so the descriptions list here is never
            // null and the spinner always gets an adapter.
            certificates = kycApplyDao.certificates != null ? kycApplyDao.certificates
                    : new ArrayList<GetKycApplyListTask.KycApplyDao.Certificate>();
            certificateDescriptions = toDescriptions(certificates);
            ArrayAdapter<String> certificateSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, certificateDescriptions);
            certificateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            certificateSpinner.setAdapter(certificateSpinnerAdapter);
            certificateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                {
                    // The position can index certificates directly because the adapter was built
                    // from descriptions made in the same order.
                    GetKycApplyListTask.KycApplyDao.Certificate selectedCertificate = certificates.get(position);
                    selectedType = selectedCertificate.getType();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
    }

    /**
     * Returns one description per certificate, in the same order. A null list gives back null
     * rather than an empty list.
     */
    public List toDescriptions(List<GetKycApplyListTask.KycApplyDao.Certificate> list)
    {
        List<String> list1 = new ArrayList<>();

        if (list == null)
        {
            list1 = null;
        }
        else
        {
            for (int i = 0; i < list.size(); i++)
            {
                list1.add(list.get(i).getDesc());
            }
        }
        return list1;
    }

    @OnClick(R.id.submit)
    public void onSubmitClick()
    {
        UploadPicturesActivity.launch(this, selectedType);
        // This screen is closed once the upload screen starts, so going back from the upload
        // screen does not return here.
        finish();
    }

    public static void launch(Context context, GetKycApplyListTask.KycApplyDao dao)
    {
        Intent intent = new Intent(context, RealNameAuthenticationActivity.class);
        intent.putExtra(EXTRA_KYC_APPLY_DAO, dao);
        context.startActivity(intent);
    }

}
