/*
 * Hosts MiningFragment in the container under a toolbar titled with the mining monitor string;
 * start opens it from any Context, and back just finishes it.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privirex.app.fragment.MiningFragment;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

public class MiningActivity extends BaseActivity {

	public static void start(Context context) {
		Intent i = new Intent(context, MiningActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mining);

		// Skipped on recreation, since the fragment manager restores the existing fragment and a
		// second add would duplicate it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new MiningFragment())
					.commit();
		}

		AppUtils.setupToolbar(this, R.string.mining_monitor, true);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
