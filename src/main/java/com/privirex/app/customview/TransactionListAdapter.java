/*
 * Supplies CandleData entries to a chart through BaseChartAdapter: it turns each entry's date text
 * into a Date and reports the first entry's label. New data comes in two ways. appendItems adds
 * entries to the end, and refreshItems puts them at the front, after first clearing the list if
 * asked. Both return early on null or empty input without notifying. A clean refresh given empty
 * input therefore clears the list but sends no notification.
 */
package com.privirex.app.customview;

import com.privirex.app.protocol.chart.CandleData;
import com.privirex.app.util.AppUtils;
import com.chart.adapter.BaseChartAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionListAdapter extends BaseChartAdapter {

    /**
     * Starts empty and is never replaced, only cleared or added to.
     */
    private List<CandleData> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public Date getDate(int i) {
        // date text is "year/month/day hour:minute"
        try {
            String[] temp = items.get(i).date.split(" ");
            String[] yearMonthDayArray = temp[0].split("/");
            String[] hourMinuteArray = temp[1].split(":");
            Date date = new Date();
            // Date.setYear counts from 1900 and months are zero-based, so a month text of 12
            // becomes 11.
            date.setYear(Integer.parseInt(yearMonthDayArray[0]) - 1900);
            date.setMonth(Integer.parseInt(yearMonthDayArray[1]) - 1);
            date.setDate(Integer.parseInt(yearMonthDayArray[2]));
            date.setHours(Integer.parseInt(hourMinuteArray[0]));
            date.setMinutes(Integer.parseInt(hourMinuteArray[1]));
            return date;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getLabel() {
        // Only the first entry's label is used; a blank label is reported as null.
        String label = items.get(0).getLabel();
        return AppUtils.isBlank(label) ? null : label;
    }

    public void appendItems(List<CandleData> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void refreshItems(List<CandleData> items, boolean cleanRefresh) {
        if (cleanRefresh) {
            this.items.clear();
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        // Inserting at index 0 puts the whole batch ahead of existing entries in its own order:
        // existing [C, D] plus [A, B] gives [A, B, C, D].
        this.items.addAll(0, items);
        notifyDataSetChanged();
    }
}
