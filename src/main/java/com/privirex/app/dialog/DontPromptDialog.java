/*
 * Shows a one-message dialog with a "don't show again" checkbox, keeping the answer as a boolean
 * preference under a key chosen by the caller. showIfNeeded reads that flag, defaulting to true so
 * a prompt never answered is shown, and skips the check entirely when persistent is set.
 * Persistent dialogs always appear, hide the checkbox and never write the preference. In
 * non-persistent mode, pressing OK stores the inverse of the checkbox, so ticking it makes later
 * showIfNeeded calls with the same key do nothing.
 */
package com.privirex.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.R;
import com.privirex.app.util.AppUtils;

public class DontPromptDialog extends AlertDialog {

	private String message;
	private String prefKey;
	private boolean persistent;
	
	private TextView infoView;
	private CheckBox checkBox;
	private Button okButton;
	
	public static void showIfNeeded(Context context,String message,String prefKey,boolean persistent){
		// The preference is only read here, so a dialog built directly with a constructor shows
		// regardless of the flag.
		if(persistent || AppPreferences.getInstance().getFlagOr(prefKey, true)){
			DontPromptDialog dialog = new DontPromptDialog(context, message,prefKey,persistent);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	public DontPromptDialog(Context context,String message,String prefKey,boolean persistent) {
		super(context);
		
		this.message = message;
		this.prefKey = prefKey;
		this.persistent = persistent;
	}

	public DontPromptDialog(Context context, int themeResId,String message,String prefKey,boolean persistent) {
		super(context, themeResId);
		
		this.message = message;
		this.prefKey = prefKey;
		this.persistent = persistent;

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dont_prompt);

        getWindow().setGravity(Gravity.CENTER);
        
        infoView = (TextView)findViewById(R.id.info);
        // The message is rendered as HTML, so markup in it is interpreted rather than shown
        // literally.
        AppUtils.setHtmlText(getContext(),infoView, message);
        
        checkBox = (CheckBox)findViewById(R.id.check);
        
        if(persistent){
        	checkBox.setVisibility(View.GONE);
        }
        else{
        	checkBox.setVisibility(View.VISIBLE);
        }
        
        okButton = (Button)findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A stored true means "prompt again": an unticked box keeps the dialog coming
				// back, a ticked one stores false.
				if(persistent == false){
					AppPreferences.getInstance().setFlag(prefKey, !checkBox.isChecked());
				}				
				dismiss();
			}
		});
    }
}
