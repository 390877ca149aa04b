/*
 * Screen for granting a user permission on an exchange requirement at a price. start packs the
 * candidate customers, request id, currency code and price into extras. onCreate reads them,
 * prefills the price, lists the customers and shows the currency symbol. Tapping a customer copies
 * its id into the user field, and every price edit is rewritten by FormatHelper. Submit checks
 * both fields, asks for confirmation and opens SecurityPasswordDialog. When that returns
 * RESULT_OK, onActivityResult parses the user id and runs ExchangeAddPermissionTask, and on
 * success it returns RESULT_OK to the caller.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.customview.ListViewInScrollView;
import com.privirex.app.customview.RequirementCustomerListAdapter;
import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeAddPermissionTask;
import com.privirex.app.protocol.privirex.ExchangeRequirementAddPermissionApplyTask.RequirementAddPermissionApplyResultDao;
import com.privirex.app.protocol.privirex.common.model.ExchangeCurrencyPaymentMethod;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.PrivirexIcon;
import com.privirex.app.util.FormatHelper;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class ExchangeRequirementAddPermissionActivity extends BaseActivity {


    @Bind(R.id.user_icon)
    IconTextView mUserIcon;
    @Bind(R.id.user_edit)
    EditText mUserEdit;
    @Bind(R.id.price_icon)
    IconTextView mPriceIcon;
    @Bind(R.id.price_edit)
    EditText mPriceEdit;
    @Bind(R.id.submit)
    Button mSubmit;
    @Bind(R.id.custom_list)
    ListViewInScrollView mCustomListView;
    @Bind(R.id.add_text)
    TextView mAddText;
    
    /**
     * Extra keys shared by start and onCreate; the two must use the same names.
     */
    public static String CURRENCY_KEY = "CURRENCY";
    public static String REQUEST_ID_KEY = "REQUEST_ID";
    public static String POTENTIAL_CUSTOMERS_KEY = "POTENTIAL_CUSTOMERS";
    public static String REQUIREMENT_PRICE_KEY = "REQUIREMENT_PRICE";


    private Toolbar toolbar;
    private ArrayList<RequirementAddPermissionApplyResultDao.PotentialCustomers> potentialCustomers;
    private RequirementCustomerListAdapter customerAdapter;
    private String requestId, currency, price;
    /**
     * Links the password dialog launched from the confirm dialog to the check in onActivityResult.
     */
    private static int securityPasswordRequestCode = 1;
    /**
     * Set only in onActivityResult, from the user field parsed just before the request.
     */
    private int userId;


    /**
     * The customer list travels as a Serializable extra, so its elements must be serializable for
     * the Intent to carry them.
     */
    public static void start(Context context, ArrayList customers, String requestId, String currency, String price) {
        Intent intent = new Intent(context, ExchangeRequirementAddPermissionActivity.class);
        intent.putExtra(POTENTIAL_CUSTOMERS_KEY, customers);
        intent.putExtra(REQUEST_ID_KEY, requestId);
        intent.putExtra(CURRENCY_KEY, currency);
        intent.putExtra(REQUIREMENT_PRICE_KEY, price);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_requirement_add_permission);
        ButterKnife.bind(this);
        toolbar = AppUtils.setupToolbar(this, R.string.add_authorization, true);


        // Unchecked cast of the extra back to a customer list; it is null when the caller passed
        // none.
        potentialCustomers = (ArrayList<RequirementAddPermissionApplyResultDao.PotentialCustomers>) getIntent().getSerializableExtra(POTENTIAL_CUSTOMERS_KEY);
        requestId = getIntent().getStringExtra(REQUEST_ID_KEY);
        price = getIntent().getStringExtra(REQUIREMENT_PRICE_KEY);
        currency = getIntent().getStringExtra(CURRENCY_KEY);
        mPriceEdit.setText(price);
        customerAdapter = new RequirementCustomerListAdapter(ExchangeRequirementAddPermissionActivity.this);
        mCustomListView.setAdapter(customerAdapter);

        // The add-text label appears only for a non-empty list; the adapter is given the list
        // either way, even when it is null.
        if (potentialCustomers != null && potentialCustomers.size() > 0) {
            mAddText.setVisibility(View.VISIBLE);
        } else {
            mAddText.setVisibility(View.GONE);
        }
        customerAdapter.setCustomers(potentialCustomers);

        initIcons();
        setupListeners();
    }

    private void initIcons() {
        // The currency extra must be a valid ISO 4217 code, because Currency.getInstance throws
        // for null or unknown codes. The symbol depends on the default locale: "USD" gives "$" in
        // a US locale.
        mPriceIcon.setText(Currency.getInstance(currency).getSymbol());
        AppUtils.setIconPrefix(mUserIcon, PrivirexIcon.bk_account);
    }

    private void setupListeners() {
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes potentialCustomers directly, so this relies on the
                // adapter showing the same list in the same order.
                RequirementAddPermissionApplyResultDao.PotentialCustomers customer = potentialCustomers.get(position);
                mUserEdit.setText(String.valueOf(customer.id));
                // Puts the cursor after the id just filled in.
                mUserEdit.setSelection(String.valueOf(customer.id).length());
            }
        });
        mPriceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including the first fill from setText in onCreate, goes through
                // formatPrice.
                formatPrice(editable);
            }
        });
    }

    @OnClick(R.id.submit)
    public void onSubmitClick() {


        // Hides the keyboard for both fields so the toast or dialog that follows is not covered.
        AppUtils.hideKeyboard(this, mPriceEdit);
        AppUtils.hideKeyboard(this, mUserEdit);
        // Only non-blank is checked here; a non-numeric id is caught later, when onActivityResult
        // parses it.
        String userid = mUserEdit.getText().toString().trim();
        if (AppUtils.isBlank(userid)) {
            AppUtils.showToast(this, R.string.requirement_input_user_id);
            return;
        }
        String price = mPriceEdit.getText().toString().trim();
        if (AppUtils.isBlank(price)) {
            AppUtils.showToast(this, R.string.msg_price_can_not_none);
            return;
        }

        // The confirm dialog's listener is the only way forward to the password step.
        AppUtils.showConfirmDialog(this, R.string.msg_requirement_is_sure_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The password dialog opens only when the check returns true, and its result comes
                // back through onActivityResult with this request code.
                if (AppUtils.checkSecurityPassword(ExchangeRequirementAddPermissionActivity.this, false, R.string.msg_must_set_security_password)) {
                    SecurityPasswordDialog.start(ExchangeRequirementAddPermissionActivity.this, securityPasswordRequestCode);
                }
            }
        });
    }

    /**
     * True while formatPrice is writing to the price field.
     */
    private boolean formatting = false;

    // Guards against re-entry, since replace() fires afterTextChanged again
    private void formatPrice(Editable s) {
        if (!formatting) {
            formatting = true;
            // The whole text is swapped for the FormatHelper result. Because the flag is set
            // first, the afterTextChanged call that replace triggers finds it true and returns
            // without formatting again.
            s.replace(0, s.length(), FormatHelper.localizeDecimalSeparator(s.toString()));
            formatting = false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the password dialog's request code with RESULT_OK; a cancelled dialog
        // sends nothing.
        if (requestCode == securityPasswordRequestCode && resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;
            // The password the dialog returns under "password" goes to the request unchanged.
            String securityPassword = data.getStringExtra("password");
            try {
                // Fields are read again here, after the dialog, so any edits made before
                // confirming are used. For example "0042" parses to 42, while "12a" shows the
                // user-id toast and sends nothing.
                userId = Integer.parseInt(mUserEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                AppUtils.showToast(this, R.string.requirement_input_user_id);
                return;
            }
            // Overwrites the price read from the extra with the field's current, trimmed text.
            price = mPriceEdit.getText().toString().trim();

            ExchangeAddPermissionTask.execute(requestId, userId, price, securityPassword, new OnTaskFinishedListener<List<ExchangeCurrencyPaymentMethod>>() {
                @Override
                public void onTaskFinished(int resultCode, String resultMessage, List<ExchangeCurrencyPaymentMethod> result) {
                    if (Result.isFail(resultCode)) {
                        AppUtils.showToast(ExchangeRequirementAddPermissionActivity.this, resultMessage);
                    } else {
                        AppUtils.showToast(ExchangeRequirementAddPermissionActivity.this, R.string.msg_success);
                        // Lets the calling screen see RESULT_OK once the permission has been
                        // added.
                        ExchangeRequirementAddPermissionActivity.this.setResult(Activity.RESULT_OK);
                        ExchangeRequirementAddPermissionActivity.this.finish();
                    }
                }
            }, this);
        }

    }
}
