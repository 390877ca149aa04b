/*
 * Hosts a chart fragment for one market, built from the launching intent's "market_id" and
 * "market_duration" extras; the duration is read as a ChartInterval. On recreation it reuses the
 * fragment the fragment manager restored into kchart_container instead of adding a second one.
 */
package com.privirex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.privirex.app.fragment.KChartFragment;
import com.privirex.app.protocol.chart.ChartInterval;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;

public class KChartActivity extends BaseActivity {

    private Fragment chartFragment;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kchart);
        toolbar = AppUtils.setupToolbar(this, R.string.app_name, true);
        if (savedInstanceState != null) {
            chartFragment = getSupportFragmentManager().findFragmentById(R.id.kchart_container);
        }
        // A fresh start, or a restore that found no fragment in the container, creates and adds a
        // new one.
        if (chartFragment == null) {
            chartFragment = KChartFragment.newInstance(getIntent().getStringExtra("market_id"),(ChartInterval)getIntent().getSerializableExtra("market_duration"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.kchart_container, chartFragment)
                    .commit();
        }
    }

}
