/*
 * Dialog-styled activity for tipping a payment target, with the amount entered either in milli-BTC
 * or in the user's preferred currency. onCreate fills the unit spinner, obtains a BTC price
 * (cached or fetched), and restores the last unit and amount saved in preferences. The text and
 * spinner handlers keep amountText, selectedUnit and the info line consistent with each other. A
 * tip click converts the amount to a BTC value and opens a security password screen.
 * onActivityResult then submits through TipTask, and a verify-code reply leads to a second
 * submission carrying the SMS code.
 */
package com.privirex.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.privirex.app.AppPreferences;
import com.privirex.app.BindPhoneActivity;
import com.privirex.app.R;
import com.privirex.app.VerifyCodeActivity;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.SendCodeRequest;
import com.privirex.app.protocol.privirex.TipTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.common.Payment;
import com.privirex.app.protocol.common.VerifyWay;
import com.privirex.app.protocol.ticker.BpiPriceResult;
import com.privirex.app.protocol.ticker.MultiBpiTask;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.CurrencyItem;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.SimpleAsyncTask;

public class TipDialog extends BaseActivity {

	/**
	 * Request codes for child activities; onActivityResult acts only on REQUEST_VERIFY_CODE and
	 * REQUEST_SECURITY_PASSWORD.
	 */
	static final int REQUEST_BIND_PHONE = 1;
	static final int REQUEST_VERIFY_CODE = 2;
	static final int REQUEST_SECURITY_PASSWORD = 3;
	
	@Bind(R.id.unit)
	Spinner mUnit;
	
	@Bind(R.id.amount)
	EditText mAmount;
	
	@Bind(R.id.tip)
	Button mTip;
	
	@Bind(R.id.info)
	TextView mInfo;
	
	@Bind(R.id.unit_text)
	TextView mUnitText;
	
	private BpiPriceResult ticker;
	private Payment payment;
	private String serviceId;
	/**
	 * Holds the amount in the unit of selectedUnit, and is "0" when the field is blank or not
	 * numeric.
	 */
	private String amountText = "0";
	/**
	 * The BTC value computed at tip click and reused for every submission attempt, including
	 * retries after verification.
	 */
	private String tipAmountValue;
	private String securityPassword;
	private int unitSelectionCount = 0;
	/**
	 * Keeps onAmountTextChanged inactive while onCreate sets the initial text.
	 */
	private boolean initialized = false;
	private Currency2 selectedUnit;
	/**
	 * Re-entrancy guard for onAmountTextChanged, which edits the text it is observing.
	 */
	private boolean updatingAmount = false;
	private ArrayAdapter<CurrencyItem> unitAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_tips);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		ButterKnife.bind(this);
		
		payment = (Payment)getIntent().getSerializableExtra("target");
		serviceId = getIntent().getStringExtra("service_id");
		
		unitAdapter = new ArrayAdapter<CurrencyItem>(this,R.layout.spinner_item, android.R.id.text1);
		unitAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mUnit.setAdapter(unitAdapter);

		// The spinner always holds BTC at position 0 and the preferred currency at position 1.
		unitAdapter.add(new CurrencyItem(AppUtils.getAppString(Currency2.BTC.getNameResId()),Currency2.BTC));
		unitAdapter.add(new CurrencyItem(AppUtils.getAppString(AppPreferences.getInstance()
				.getPreferredCurrency().getNameResId()), AppPreferences.getInstance()
				.getPreferredCurrency()));
		unitAdapter.notifyDataSetChanged();

		loadTicker();

		Currency2 lastUnit = AppPreferences.getInstance().getTipUnit();
		Currency2 currency = AppPreferences.getInstance().getPreferredCurrency();
		String lastAmount = AppPreferences.getInstance().getTipAmount();
		// A saved unit is restored only if it is BTC or still the preferred currency; for example,
		// a saved EUR tip with USD now preferred resets to BTC with amount "0".
		if(lastUnit.equals(Currency2.BTC)){
			applyUnitAndAmount(Currency2.BTC,lastAmount);
		}
		else if(lastUnit.equals(currency)){		
			applyUnitAndAmount(lastUnit,lastAmount);
		}
		else{
			applyUnitAndAmount(Currency2.BTC,"0");
		}
		
		initialized = true;
	}

	private void applyUnitAndAmount(Currency2 unit,String amount){
		// findUnitPosition gives -1 for a unit absent from the spinner; both units passed here are
		// among its entries.
		int unitPosition = findUnitPosition(unit);

		mUnit.setSelection(unitPosition);
		double doubleAmount = FormatHelper.parseDoubleOrDefault(amount, 0);
		// Clearing first leaves the field empty for zero or unparsable amounts instead of showing
		// "0". The text handler may run on these setText calls, but the lines below then overwrite
		// the info line and amountText.
		mAmount.setText("");
		if (doubleAmount > 0) {
			mAmount.setText(amount);
		}
		if (unit.equals(Currency2.BTC)) {
			// BTC amounts are typed in milli-BTC, hence the "m" prefix and the division by 1000 at
			// tip time.
			mUnitText.setText("m");
			mInfo.setText(formatBtcInfo(amount));
		} else {
			mUnitText.setText(unit.getUnitResId());
			mInfo.setText(formatConvertedInfo(unit, amount));
		}

		amountText = amount;
		selectedUnit = unit;
	}	

	/**
	 * Scans from the end, so with duplicate currencies the last matching index wins.
	 */
	private int findUnitPosition(Currency2 unit){
		for(int i = unitAdapter.getCount() -1;i >=0;i--){
			CurrencyItem item = unitAdapter.getItem(i);
			if(item != null && item.currency.equals(unit)){
				return i;
			}
		}
		return -1;
	}
	
	private String formatBtcInfo(String value){
		return AppUtils.getAppString(R.string.tips) + " " + value +"m " + AppUtils.getAppString(R.string.tips_unit_btc);
	}
	
	/**
	 * Shows the entered fiat value with its milli-BTC equivalent: if convert maps 10 units to
	 * 0.0025 BTC, d becomes 2.5 and the line reads "... 10<unit> = 2.5m ...". Returns an empty
	 * string when no price is loaded or the amount is not positive.
	 */
	private String formatConvertedInfo(Currency2 unit,String value){
		String info = "";
		if (ticker != null) {
			double d = FormatHelper.parseDoubleOrDefault(value, 0);
			if (d > 0) {
				d = ticker.convert(unit,d);
				d *= 1000;
				info = AppUtils.getAppString(R.string.tips) + " " + value + getString(unit.getUnitResId()) + " = "
						+ AmountFormatter.formatTruncatedDigits(d,5) + "m " + AppUtils.getAppString(R.string.tips_unit_btc);
			}
		} 
		return info;
	}
	
	private void loadTicker() {
		MultiBpiTask task = new MultiBpiTask();	
		BpiPriceResult result = task.getCachedPrice();
		// Use the cached price if it is at most an hour old
		if( result != null && AppUtils.getUnixTimeSeconds() - result.time <= 3600){
			ticker = result;
		}		
		else{		
			// With no fresh cached price, a blocking progress dialog covers the fetch, and ticker
			// stays null until the task succeeds.
			final AlertDialog progressDialog = AppUtils.showProgressDialog(this, false);
			ticker = null;
			
			task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
				
				@Override
				public void onTaskFinished(Object result) {
					AppUtils.dismissDialog(progressDialog);
					BpiPriceResult ticker = (BpiPriceResult) result;
					// A failed or empty price fetch closes the whole activity as cancelled, since
					// fiat tips cannot be converted without a price.
					if (ticker == null || ticker.isSuccess() == false) {						
						TipDialog.this.setResult(Activity.RESULT_CANCELED);
						finish();
					} else {
						TipDialog.this.ticker = (BpiPriceResult) ticker;						
					}
				}
			});
			task.execute();	
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 removes the exit animation so the dialog disappears at once.
		this.overridePendingTransition(0, 0);
	}
	
	@OnTouch(R.id.background)
	public boolean onTouch(View view, MotionEvent event){
		// Touching the backdrop closes with RESULT_CANCELED, and returning true consumes the
		// touch.
		setResult(Activity.RESULT_CANCELED);
		finish();
		return true;
	}

	@OnItemSelected(R.id.unit)
	public void onUnitSelected(AdapterView<?> parent, View view,int position,long id){
		unitSelectionCount++;

		// Spinner will trigger OnSelectedItem callback in initial setSelection(int)
		// Ignore first time event
		if(unitSelectionCount > 1){
			// Switching units resets the amount to "0" instead of converting the current value.
			CurrencyItem item = unitAdapter.getItem(position);
			if(item != null){
				applyUnitAndAmount(item.currency,"0");
			}
		}

	}

	@OnTextChanged(R.id.amount)
	public void onAmountTextChanged(Editable editable) {

		// Replacing the text below calls this method again; skip that nested call
		if (!initialized || updatingAmount) return;
		
		updatingAmount = true;

		String amount;
		String localizedNumber = FormatHelper.localizeDecimalSeparator(editable.toString());
		// This replace triggers the nested call that updatingAmount skips, so the value read back
		// from mAmount is the localized text.
		editable.replace(0, editable.length(), localizedNumber);

		amount = mAmount.getText().toString();
		if (AppUtils.isBlank(amount) || AppUtils.isNumeric(amount) == false) {
			mInfo.setText(formatBtcInfo("0"));
			amount = "0";
		} else {
			if (selectedUnit.equals(Currency2.BTC)) {
				mInfo.setText(formatBtcInfo(amount));
			} else {
				mInfo.setText(formatConvertedInfo(selectedUnit,amount));
			}
		}

		amountText = amount;
		updatingAmount = false;

	}

	@OnClick(R.id.tip)
	public void onTipClick(View view) {
		// Stops before any validation when AppUtils.checkSecurityPassword reports false.
		if (AppUtils.checkSecurityPassword(TipDialog.this, false) == false) {
			return;
		}
		tipAmountValue = null;
		// amountText that cannot be parsed becomes 0 here and gets the invalid-number toast.
		double amount = FormatHelper.parseDoubleOrDefault(amountText, 0);
		if (amount <= 0) {
			AppUtils.showToast(this, R.string.msg_input_is_not_valid_number);
		} else if (amount <=0) {
			AppUtils.showToast(this, R.string.msg_tips_amount_too_small);
		} else {
			String value = null;
			if (selectedUnit.equals(Currency2.BTC)) {
				// Example: 2.5 entered in BTC mode becomes 0.0025; for fiat, ticker.convert gives
				// the BTC value directly.
				value = AmountFormatter.formatUpToEightDecimals(amount / 1000);				
				SecurityPasswordDialog.start(this, REQUEST_SECURITY_PASSWORD, R.string.security_password_dialog_title);
			} else {

				if (ticker == null) {
					AppUtils.showToast(this, R.string.msg_tips_fail);
					return;
				}
				
				double converted = ticker.convert(selectedUnit,amount);
				value = AmountFormatter.formatUpToEightDecimals(converted);
				SecurityPasswordDialog.start(this, REQUEST_SECURITY_PASSWORD, R.string.security_password_dialog_title);
			}
			// The password screen opens asynchronously, so tipAmountValue is already set when its
			// result reaches onActivityResult.
			tipAmountValue = value;
			// Saving unit and amount here is what onCreate restores the next time the dialog
			// opens.
			AppPreferences.getInstance().setTipUnit(selectedUnit);
			AppPreferences.getInstance().setTipAmount(amountText);
		}
	}

	/**
	 * Both callers pass "" as unit, so the amount is always the BTC value string. A reply asking
	 * for phone binding opens BindPhoneActivity. A reply asking for a code requests an SMS code
	 * and opens code entry. Success closes with RESULT_OK, and any other result shows the server
	 * message.
	 */
	private void submitTip(String amount, String unit, Payment payment, String serviceId, String securityPassword, String verifyCode) {
		TipTask.execute(amount, unit, payment.getPaymentAddressType(), payment.getPaymentTarget(), serviceId, securityPassword, verifyCode, new OnTaskFinishedListener() {

			@Override
			public void onTaskFinished(int result, String message, Object data) {
				if (Result.isNeedBindPhone(result)) {
					BindPhoneActivity.startForResult(TipDialog.this, REQUEST_BIND_PHONE);
				} else if (Result.isNeedVerifyCode(result)) {
					new SendCodeRequest().execute(String.valueOf(VerifyWay.SMS));
					VerifyCodeActivity.start(TipDialog.this, REQUEST_VERIFY_CODE);
				} else if (Result.isSuccess(result)) {
					AppUtils.showToast(TipDialog.this, R.string.msg_tips_success);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					AppUtils.showErrorMessage(TipDialog.this, R.string.msg_tips_fail, message);
				}
			}
		}, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The code retry reuses tipAmountValue and the securityPassword kept from the first
		// attempt.
		if (requestCode == REQUEST_VERIFY_CODE && resultCode == Activity.RESULT_OK && data != null) {
			String verifyCode = data.getStringExtra("code");
			if (AppUtils.isBlank(verifyCode)) {
				AppUtils.showToast(this, R.string.msg_validation_code_can_not_none);
				return;
			}
			submitTip(tipAmountValue, "", payment, serviceId, securityPassword, verifyCode);
		}
		if (requestCode == REQUEST_SECURITY_PASSWORD && resultCode == Activity.RESULT_OK && data != null) {
			// The password is kept in a field so a later verify-code retry can send it again.
			securityPassword = data.getStringExtra("password");
			submitTip(tipAmountValue, "", payment, serviceId, securityPassword, null);
		}
	}

	/**
	 * The extras "target" and "service_id" must match the keys onCreate reads; the Payment travels
	 * as a Serializable.
	 */
	public static void start(Context context, Payment payment, String serviceId) {
		Intent intent = new Intent(context, TipDialog.class);
		intent.putExtra("target", payment);
		intent.putExtra("service_id", serviceId);
		context.startActivity(intent);
	}

	public static void startForResult(Fragment fragment,int requestCode, Payment payment, String serviceId) {
		Intent intent = new Intent(fragment.getActivity(), TipDialog.class);
		intent.putExtra("target", payment);
		intent.putExtra("service_id", serviceId);
		fragment.startActivityForResult(intent, requestCode);
		// Suppresses the enter animation so the activity appears like a dialog.
		fragment.getActivity().overridePendingTransition(0, 0);
	}
	
	public static int TIP_LIMIT = 100;
	
}
