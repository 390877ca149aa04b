/*
 * Base fragment for a layout with a ToggleButtonGroup of tab buttons above a content area.
 * Clicking a button asks the subclass for a fragment and swaps it into R.id.content as a child
 * fragment. The chosen button id is stored in AppPreferences under the subclass name, so the next
 * onCreateView restores that tab, falling back to the button checked in the layout. Completion
 * calls received by this fragment are passed to whichever child is visible.
 */
package com.privirex.app.util;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privirex.app.AppPreferences;
import com.privirex.app.R;

import java.util.List;

public abstract class ToggleTabFragment extends Fragment implements CompletionCallback {

    protected abstract int getLayoutId();

    protected abstract Fragment createFragment(int buttonId);


    private ToggleButtonGroup toggleGroup;
    private View selectedButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        // The layout must contain R.id.toggle_group. Only ToggleButtonGroupButton children get
        // click handlers, and the last one checked in the layout becomes the fallback selection.
        toggleGroup = (ToggleButtonGroup) view.findViewById(R.id.toggle_group);
        for (int i=0; i < toggleGroup.getChildCount(); i++){
            View child = toggleGroup.getChildAt(i);
            if (child instanceof ToggleButtonGroupButton){
                if(((ToggleButtonGroupButton) child).isChecked()){
                    selectedButton = child;
                }
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(v.getId());
                    }
                });
            }
        }

        restoreSelection();

        return view;
    }

    private void restoreSelection() {
        String lastSelectedTabButtonId = AppPreferences
                .getInstance().getLastFragment(this.getClass().getName());
        if(lastSelectedTabButtonId != null) {
            // The stored id may belong to a button that is no longer in this layout; in that case
            // the layout's checked button is used instead.
            int id = Integer.parseInt(lastSelectedTabButtonId);
            if (toggleGroup.findViewById(id) != null) {
                selectTab(id);
            }else{
                selectTab(selectedButton.getId());
            }
        }else{
            selectTab(selectedButton.getId());
        }
    }

    /**
     * True between onPause and onResume, so a posted tab swap is skipped instead of committing a
     * transaction after state is saved.
     */
    private boolean paused = false;
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * select a tab
     * @param buttonId toggle button id
     */
    public Fragment selectTab(final int buttonId) {
        final View tabButton = toggleGroup.findViewById(buttonId);
        if(tabButton != null){
            // A null fragment from the subclass leaves the checked button, the content and the
            // stored tab unchanged, and the method returns null.
            final Fragment fragment = createFragment(tabButton.getId());
            if(fragment != null){
                // The swap is posted to this thread's Handler so it runs after the current work.
                // It is skipped if the fragment is detached or paused by then.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(isAdded() && !paused) {
                            getChildFragmentManager().beginTransaction().replace(
                                    R.id.content, fragment, String.valueOf(buttonId)).commit();
                            getChildFragmentManager().executePendingTransactions();
                        }
                    }
                });
                if(tabButton instanceof ToggleButtonGroupButton){
                    ((ToggleButtonGroupButton) tabButton).setChecked(true);
                }
                // Posted after the swap on the same queue, so onComplete reaches the new child
                // only once it has been added.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(fragment.isAdded() && (fragment instanceof CompletionCallback)){
                            ((CompletionCallback)fragment).onComplete();
                        }
                    }
                });

                AppPreferences.getInstance().setLastFragment
                        (this.getClass().getName(), Integer.toString(tabButton.getId()));

                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onComplete() {
        List<Fragment> fragments =  getChildFragmentManager().getFragments();
        if(fragments != null){
            for (Fragment fragment : fragments) {
                if(fragment != null) {
                    if (fragment.isVisible()) {
                        if (fragment instanceof CompletionCallback) {
                            ((CompletionCallback) fragment).onComplete();
                        }
                    }
                }
            }
        }
    }

    protected int getContainerId(){
        return R.id.content;
    }
}
