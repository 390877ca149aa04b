/*
 * Base fragment pairing a ViewPager with a row of tab buttons that it builds from the subclass's
 * title ids. A button click moves the pager and a page swipe checks the matching button, so
 * onCheckedChanged and onPageSelected keep the two in step. TabPagerAdapter serves the subclass's
 * fragments and remembers which ones are live by position. This lets callers reach the current
 * page and lets pages be told when another page is selected. Completion calls are forwarded to the
 * current page's fragment.
 */
package com.privirex.app.util;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.privirex.app.R;

import java.lang.reflect.Field;
import java.util.Locale;

public abstract class ViewPagerFragment extends Fragment
        implements CompoundButton.OnCheckedChangeListener, CompletionCallback {
    protected ViewPager viewPager;
    /**
     * Set in onCreateView; methods that read it or viewPager must not run before the view exists.
     */
    protected TabPagerAdapter adapter;

    protected ToggleButtonGroup tabGroup;

    protected abstract int getLayoutId();
    protected abstract int[] getPageTitleIds();
    protected abstract Fragment[] getFragments2();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Resources.NotFoundException {
        View view = inflater.inflate(getLayoutId(), container, false);

        // The layout must supply R.id.pager and R.id.buttons; if either is missing, the method
        // fails fast with Resources.NotFoundException.
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        if(viewPager == null){
            throw new Resources.NotFoundException(
                    "descendant of ViewPagerFragment must have a ViewPager named 'pager' " +
                    "in layout xml file.");
        }

        tabGroup = (ToggleButtonGroup) view.findViewById(R.id.buttons);
        if(tabGroup == null){
            throw new Resources.NotFoundException(
                    "descendant of ViewPagerFragment must have a ToggleButtonGroup named 'buttons' " +
                    "in layout xml file.");
        }

        // Keeps up to three pages on each side of the current one alive, so with four or fewer
        // pages none is destroyed.
        viewPager.setOffscreenPageLimit(3);

        int[] pageTitleIds = getPageTitleIds();
        Fragment[] fragments2 = getFragments2();
        // There is one button per title id, but the page count comes from the fragment array, so
        // both arrays must have the same length for buttons and pages to match.
        for(int i = 0; i < pageTitleIds.length; i++){
            CharSequence title = getText(pageTitleIds[i]);
            ToggleButtonGroupButton radioButton = new ToggleButtonGroupButton(getActivity());
            // The id equals the page index, which setTipState relies on when it looks the button
            // up by id.
            radioButton.setId(i);
            radioButton.setText(title);
            radioButton.setTextOn(title);
            radioButton.setTextOff(title);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.view_pager_text_size));
            radioButton.setBackgroundResource(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.viewpager_indicator_bg));
            radioButton.setTextColor(getResources().
                    getColorStateList(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.viewpager_indicator_text)));
            radioButton.setPadding(0, 0, 0, 0);
            radioButton.setOnCheckedChangeListener(this);
            // Zero width with weight 1 gives every button an equal share of the row.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1f);
            tabGroup.addView(radioButton, params);
        }

        adapter = new TabPagerAdapter(getChildFragmentManager(), pageTitleIds, fragments2);
        viewPager.setAdapter(adapter);
        // A swipe checks the page's button, which reaches onCheckedChanged and its onComplete
        // call. It then tells every live page which fragment is now selected.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                checkButton(position, tabGroup);

                Fragment fragment = adapter.getActiveFragment(position);
                adapter.notifyFragmentSelected(fragment);
            }
        });
        // The pager starts at page 0, so that page's button is checked here directly.
        this.checkButton(0, tabGroup);
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * show or hide the tip on a page's button.
     * @param index page index
     * @param tip if tip > 0, tip will display, otherwise will hide.
     */
    public void setTipState(int index, int tip){
        if(tabGroup != null) {
            ToggleButtonGroupButton button = (ToggleButtonGroupButton) tabGroup.findViewById(index);
            if(button != null){
                button.setTipOn(tip > 0);
            }
        }
    }

    /**
     * try select a page
     * @param index index of page
     * @return Fragment active now
     */
    public Fragment selectPage(int index) {
        // Returns null when the adapter has no live fragment for that position.
        if(viewPager.getCurrentItem() != index){
            viewPager.setCurrentItem(index);
        }
        return adapter.getActiveFragment(viewPager.getCurrentItem());
    }

    public Fragment getCurrentFragment(){
        return adapter.getActiveFragment(viewPager.getCurrentItem());
    }

    public Fragment getFragment(int index){
        return adapter.getActiveFragment(index);
    }

    public int getPageCount(){
        return adapter.getCount();
    }

    protected void checkButton(int index, ToggleButtonGroup group){
        // Buttons are found by child position, so the group must hold only the generated buttons,
        // in page order.
        ToggleButtonGroupButton toggleButton = (ToggleButtonGroupButton) group.getChildAt(index);
        if(toggleButton != null){
            toggleButton.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            // The index is taken from the button's position in the group. When the pager already
            // shows that page, as after a swipe, only the onComplete call below runs.
            int index = tabGroup.indexOfChild(buttonView);
            if (viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index);
                // onPageSelected notifies the fragments.
            }
            Fragment fragment = adapter.getActiveFragment(viewPager.getCurrentItem());
            if (fragment instanceof CompletionCallback) {
                ((CompletionCallback) fragment).onComplete();
            }
        }
    }

    @Override
    public void onComplete() {
        Fragment fragment = adapter.getActiveFragment(viewPager.getCurrentItem());
        if (fragment instanceof CompletionCallback) {
            ((CompletionCallback) fragment).onComplete();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear the child fragment manager through reflection.
        try {
            // Relies on the support library naming this field mChildFragmentManager; if the field
            // is absent, detaching throws RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adapter over the subclass's fixed fragment array, with one page per element. getItem returns
     * the array's own instance, so each page fragment is created by the subclass, not by the
     * adapter.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        Fragment[] fragments;
        int[] pageTitleIds;
        /**
         * Maps each position to its fragment for the pages the pager currently keeps. Destroyed
         * positions are removed, so lookups for them return null.
         */
        SparseArray<Fragment> activeFragments = new SparseArray<Fragment>();

        public TabPagerAdapter(FragmentManager fm, int[] titleIds, Fragment[] fragments) {
            super(fm);
            this.pageTitleIds = titleIds;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // The title is resolved from the string id and lower-cased in the default locale.
            return getString(pageTitleIds[position]).toLowerCase(l);
        }

        /**
         * Save a reference to the Fragment returned by super.instantiateItem(),
         * no matter where it came from (either getItem() or FragmentManager),
         * keyed by its ViewPager position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            activeFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            activeFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getActiveFragment(int position) {
            return activeFragments.get(position);
        }

        public void notifyFragmentSelected(Fragment fragment) {
            Fragment f;
            // Every live page is told, including the selected one; pages not implementing
            // OnPrimaryFragmentListener are skipped.
            for (int i = activeFragments.size() - 1; i >= 0; i--) {
                f = activeFragments.valueAt(i);
                if(f != null && f instanceof OnPrimaryFragmentListener) {
                    ((OnPrimaryFragmentListener)f).onFragmentSelected(fragment);
                }
            }
        }
    }

    /**
     * Implemented by page fragments that need to learn which page became selected.
     */
    public interface OnPrimaryFragmentListener{
        void onFragmentSelected(Fragment fragment);
    }

}
