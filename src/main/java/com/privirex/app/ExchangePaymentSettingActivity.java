/*
 * Lists the user's exchange payment methods for the currency chosen in a spinner and lets them
 * add, edit or delete one. The list is reloaded on resume, on each currency selection and after a
 * successful delete, each time for the currently selected currency. Adding and clicking an item
 * open the editor with that currency and either a null or the existing method. Deleting goes
 * through a long-press menu: it remembers the method id in pendingDeleteId, asks for the password,
 * and sends the remove request in onActivityResult.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemSelected;

import com.privirex.app.customview.ExchangePaymentMethodsAdaptor;
import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangePaymentMethodsTask;
import com.privirex.app.protocol.privirex.ExchangeRemovePaymentMethodTask;
import com.privirex.app.protocol.privirex.common.model.ExchangeCurrencyPaymentMethod;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.PrivirexIcon;
import com.joanzapata.iconify.widget.IconButton;

import java.util.Currency;
import java.util.List;

public class ExchangePaymentSettingActivity extends BaseActivity {
    @Bind(R.id.currency_select)
    Spinner mCurrencySelect;
    @Bind(R.id.list)
    ListView mListView;
    @Bind(R.id.add_payment)
    IconButton mAddPayment;

    private ExchangePaymentMethodsAdaptor adapter;
    int passwordRequestCode = 1;
    /**
     * Id chosen for deletion while the password dialog is open; null otherwise.
     */
    String pendingDeleteId;

    public static void start(Context context) {
        Intent intent = new Intent(context, ExchangePaymentSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_payment_setting);
        ButterKnife.bind(this);
        AppUtils.setupToolbar(this, R.string.title_activity_payment_setting, true);

        adapter = new ExchangePaymentMethodsAdaptor(this);
        mListView.setAdapter(adapter);
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(mListView);

        AppUtils.setSpinnerItemsRight(this, mCurrencySelect, UserManager.getInstance().getExchangeCurrencies());

        AppUtils.setIconPrefix(mAddPayment, PrivirexIcon.bk_add);
        AppUtils.selectDefaultCurrency(mCurrencySelect);
    }

    @OnClick(R.id.add_payment)
    public void onAddPaymentClick() {
        Currency currency = (Currency) mCurrencySelect.getSelectedItem();
        // A null method opens the editor in add mode for the selected currency.
        ExchangePaymentEditorActivity.start(this, currency.getCurrencyCode(), null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, R.id.delete, 0, R.string.delete);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the long-pressed row's position, which is used to find the method
        // in the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (info != null) {
            ExchangeCurrencyPaymentMethod paymentMethod = (ExchangeCurrencyPaymentMethod) adapter.getItem(info.position);
            if (paymentMethod != null) {
                switch (item.getItemId()) {
                    case R.id.delete: {
                        pendingDeleteId = paymentMethod.getId();
                        SecurityPasswordDialog.start(this, passwordRequestCode);
                        break;
                    }

                    default:
                        break;
                }
            }
        }

        // Returns true even when no delete happened, so the menu event counts as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers onActivityResult before onResume, so pendingDeleteId is read here
        // before the reload in onResume clears it.
        if (requestCode == passwordRequestCode && resultCode == Activity.RESULT_OK && data != null && pendingDeleteId != null) {
            String id = pendingDeleteId;
            String password = data.getStringExtra("password");
            ExchangeRemovePaymentMethodTask.execute(id, password, new OnTaskFinishedListener<Void>() {
                @Override
                public void onTaskFinished(int code, String error, Void model) {
                    handleRemoveResult(code, error, model);
                }

                public void handleRemoveResult(int code, String error, Void model) {
                    if (Result.isFail(code)) {
                        AppUtils.showToast(ExchangePaymentSettingActivity.this, error);
                    } else {
                        AppUtils.showToast(ExchangePaymentSettingActivity.this, R.string.msg_success);
                        loadPaymentMethods();
                    }
                }
            }, this);

            // Cleared right after the request starts, so a second password result cannot repeat
            // the same delete.
            pendingDeleteId = null;
        }
    }

    /**
     * Reloading on every resume also refreshes the list after returning from the editor.
     */
    @Override
    protected void onResume() {
        loadPaymentMethods();
        super.onResume();
    }

    @OnItemClick(R.id.list)
    public void onPaymentMethodItemClick(int position) {
        Currency currency = (Currency) mCurrencySelect.getSelectedItem();
        ExchangeCurrencyPaymentMethod paymentMethod = (ExchangeCurrencyPaymentMethod) adapter.getItem(position);
        ExchangePaymentEditorActivity.start(this, currency.getCurrencyCode(), paymentMethod);
    }

    @OnItemSelected(R.id.currency_select)
    public void onPriceReferenceSelect() {
        loadPaymentMethods();
    }

    private void loadPaymentMethods() {
        Currency currency = (Currency) mCurrencySelect.getSelectedItem();
        // No request is made while the spinner has no selection; only a real reload abandons a
        // pending delete.
        if (currency != null) {
            pendingDeleteId = null;
            ExchangePaymentMethodsTask.execute(currency.getCurrencyCode(), new OnTaskFinishedListener<List<ExchangeCurrencyPaymentMethod>>() {
                @Override
                public void onTaskFinished(int code, String error, List<ExchangeCurrencyPaymentMethod> model) {
                    handleListResult(code, error, model);
                }

                public void handleListResult(int code, String error, List<ExchangeCurrencyPaymentMethod> model) {
                    if (Result.isFail(code)) {
                        AppUtils.showToast(ExchangePaymentSettingActivity.this, error);
                    } else {
                        // The adapter gets the whole returned list; on failure the current rows
                        // stay as they were.
                        adapter.setItems(model);
                    }
                }
            }, this);
        }
    }
}
