/*
 * Holds a transfer's amount, remark and Payment target; the amount passes through
 * FormatHelper.formatNumberOrDefault with "0" as the default.
 */
package com.privirex.app.protocol.common;

import com.privirex.app.util.FormatHelper;

public class Transfer {
    public String amount;
    public String remark;
    public Payment to;

    public Transfer(String amount, String remark, Payment to) {
        this.amount = FormatHelper.formatNumberOrDefault(amount, "0");
        this.remark = remark;
        this.to = to;
    }
}
