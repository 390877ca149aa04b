/*
 * Shows a group of toggle buttons, each of which swaps a child fragment into a content area, and
 * remembers the last choice for each concrete subclass. onCreateView inflates the subclass layout,
 * wires every ToggleButtonGroupButton in the toggle group to replaceFragment, and notes the one
 * checked in the layout. It then restores the saved selection from Config, or falls back to that
 * checked button. replaceFragment gets the fragment from the subclass, posts the child
 * transaction, checks the button, posts a refresh and saves the id. refresh forwards only to
 * visible refreshable children.
 */
package com.privirex.app.util;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privirex.app.Config;
import com.privirex.app.R;

import java.util.List;

public abstract class ToggleButtonGroupFragment extends Fragment implements
		IRefreshable {

	/**
	 * Button checked in the inflated layout, used when no usable saved selection exists.
	 */
	private View mFirstView;
	private ToggleButtonGroup mToggleGroup;

	/**
	 * Container id that receives child fragments; subclasses may override it.
	 */
	protected int getContentId() {
		return R.id.content;
	}

	protected abstract int getLayoutId();

	/**
	 * 
	 * @param id
	 *            toggle button id
	 * @return new fragment replaced or null when id not found
	 */
	protected abstract Fragment getFragment(final int id);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId(), container, false);

		// register button click
		mToggleGroup = (ToggleButtonGroup) rootView
				.findViewById(R.id.toggle_group);
		// If several buttons are checked in the layout, the last one found becomes mFirstView.
		for (int i = 0; i < mToggleGroup.getChildCount(); i++) {
			View v = mToggleGroup.getChildAt(i);
			if (v instanceof ToggleButtonGroupButton) {
				if (((ToggleButtonGroupButton) v).isChecked())
					mFirstView = v;
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						replaceFragment(v.getId());
					}
				});
			}
		}

		// Must run after the loop so that mFirstView and mToggleGroup are set.
		loadLastFragment();

		return rootView;
	}

	private void loadLastFragment() {
		// Keyed by the concrete class name, so each subclass keeps its own choice, stored as the
		// view id in decimal text.
		String lastFragmentId = Config.getInstance().getLastFragment(
				this.getClass().getName());
		if (lastFragmentId != null) {
			int id = Integer.parseInt(lastFragmentId);
			// The saved id may no longer exist in this layout, so it is checked before use.
			if (mToggleGroup.findViewById(id) != null)
				replaceFragment(id);
			else
				replaceFragment(mFirstView.getId());
		} else
			replaceFragment(mFirstView.getId());
	}

	/**
	 * Replace Fragment in layout
	 * 
	 * @return null if errors
	 */
	public Fragment replaceFragment(final int viewId) {
		// 获取点击的图片按钮
		View view = mToggleGroup.findViewById(viewId);
		// Null when the id is not inside the toggle group.
		if (view == null)
			return null;

		// 根据id获取要加载Fragment
		final Fragment newFragment = getFragment(view.getId());
		if (newFragment == null)
			return null;

		// Posted to the calling thread's looper, so the transaction runs after the current call
		// returns. The tag and back stack name are both the view id as text.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// 获取Fragment管理器
				FragmentTransaction ft = getChildFragmentManager()
						.beginTransaction();
				ft.replace(getContentId(), newFragment, String.valueOf(viewId))
						.addToBackStack(String.valueOf(viewId));
				ft.commit();
			}
		});

		// 设置图片按钮勾选
		if (view instanceof ToggleButtonGroupButton) {
			((ToggleButtonGroupButton) view).setChecked(true);
		}

		// 刷新Fragment new handle to make sure refresh fragment loaded.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// This runnable is queued after the transaction one; if the fragment is still not
				// attached, no refresh happens.
				if (newFragment.isAdded()) {
					if (newFragment instanceof IRefreshable) {
						((IRefreshable) newFragment).refresh();
					}
				}
			}
		});

		// 记住用户选择的Fragment
		Config.getInstance().saveLastFragment(this.getClass().getName(),
				Integer.toString(view.getId()));

		return newFragment;
	}

	@Override
	public void refresh() {
		// 当前显示的Fragment
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null)
			for (Fragment f : fragments) {
				// The list may hold null entries, and only visible refreshable fragments are
				// refreshed.
				if (f != null && f.isVisible() && f instanceof IRefreshable) {
					((IRefreshable) f).refresh();
				}
			}
	}

}
