/*
 * Extends SimpleAdapter so each row also shows a toggle whose state comes from a Boolean stored
 * under checkedKey in the row's map. The toggle itself ignores taps. A tap on the row's clickable
 * area flips the toggle and reports the position and the toggle to the optional listener.
 */
package com.privirex.app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.ToggleButton;

import java.util.List;
import java.util.Map;

public class CheckableSimpleAdapter extends SimpleAdapter {

    private final int toggleId;
    private final String checkedKey;
    private final int clickableId;
    private OnItemToggleListener listener = null;

    public void setOnItemToggleListener(OnItemToggleListener listener){
        this.listener = listener;
    }

    public interface OnItemToggleListener{
        void onToggle(final int position, final ToggleButton toggle);
    }

    public CheckableSimpleAdapter(Context context, List<? extends Map<String, Object>> data,
                                  int resource, String[] from, int[] to,
                                  int toggleId, String checkedKey, int clickableId) {
        super(context, data, resource, from, to);
        this.toggleId = toggleId;
        this.checkedKey = checkedKey;
        this.clickableId = clickableId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass binds the from/to columns first. The row map must hold a non-null Boolean
        // under checkedKey, and the layout must contain toggleId and a ViewGroup with clickableId.
        convertView = super.getView(position, convertView, parent);
        final Map<String, Object> data = (Map<String, Object>) getItem(position);
        final ToggleButton toggle = (ToggleButton) convertView.findViewById(toggleId);
        ViewGroup clickableArea = (ViewGroup) convertView.findViewById(clickableId);
        Boolean value = (Boolean) data.get(checkedKey);
        toggle.setChecked(value);
        toggle.setClickable(false);
        clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the toggle view changes here and the row map keeps its old value, so a
                // rebound row shows the stored value again unless the listener writes the new one
                // back.
                toggle.setChecked(!toggle.isChecked());
                if(listener != null){
                    listener.onToggle(position, toggle);
                }
            }
        });
        return convertView;
    }
}
