/*
 * Extends SimpleAdapter so each row also binds a ToggleButton from a Boolean in its row map. After
 * SimpleAdapter binds the row, getView sets the toggle's checked state and makes a surrounding
 * container take the taps. A tap flips the toggle and reports the position and the button to the
 * optional listener.
 */
package com.privirex.app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.ToggleButton;

import java.util.List;
import java.util.Map;

public class ToggleButtonListAdaptor extends SimpleAdapter {

	/**
	 * View ids inside the row layout, plus the row-map key that holds the toggle's Boolean state.
	 */
	private final int mToggleButtonId;
	private final String mToggleButtonKey;
	private final int mToggleContainer;

	private OnItemToggleListener onItemToggleListener = null;

	public void setOnItemToggleListener(OnItemToggleListener onItemToggleListener) {
		this.onItemToggleListener = onItemToggleListener;
	}

	public interface OnItemToggleListener {
		public void onItemToggleClick(int position, ToggleButton toggleButton);
	}

	public ToggleButtonListAdaptor(Context context,
			List<? extends Map<String, Object>> data, int resource,
			String[] from, int[] to, int toggleButtonId,
			String toggleButtonKey, int toggleContainer) {
		super(context, data, resource, from, to);
		this.mToggleButtonId = toggleButtonId;
		this.mToggleButtonKey = toggleButtonKey;
		this.mToggleContainer = toggleContainer;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		@SuppressWarnings({ "unchecked" })
		final Map<String, Object> data = (Map<String, Object>) getItem(position);
		final ToggleButton toggle = (ToggleButton) view.findViewById(mToggleButtonId);
		final ViewGroup toggleContainer = (ViewGroup) view.findViewById(mToggleContainer);
		// Every row map must hold a Boolean under mToggleButtonKey, because the value is unboxed
		// here.
		toggle.setChecked((Boolean) data.get(mToggleButtonKey));
		// The toggle ignores direct taps, so only the container flips it, once per tap.
		toggle.setClickable(false);
		toggleContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the view changes, not the row map, so a rebind restores the stored value
				// unless the listener updates the data.
				toggle.setChecked(!toggle.isChecked());
				if (onItemToggleListener != null) {
					onItemToggleListener.onItemToggleClick(position, toggle);
				}
			}
		});
		return view;
	}

}
