package com.privirex.app.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.privirex.app.R;

/**
 * The app's busy dialog: a spinner with a "loading" message that a touch outside does not close.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage(context.getString(R.string.loading));
        setCanceledOnTouchOutside(false);
    }
}
