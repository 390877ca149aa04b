/*
 * Holds the label, desc and copy text views of one payment info row, filled from the given view by
 * ButterKnife using the ids in each @Bind annotation.
 */
package com.privirex.app.customview;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.R;

public class PaymentInfoListViewHolder {
            @Bind(R.id.label)
            TextView label;
            @Bind(R.id.desc)
            TextView desc;
            @Bind(R.id.copy)
            TextView copy;
            public PaymentInfoListViewHolder(View view) {
                // 绑定 View
                ButterKnife.bind(this, view);
            }
        }
