/*
 * Starts MainActivity with Robolectric, after calling StandIn.server() before each test, and
 * checks the main tab fragment's bottom bar. Each of the five buttons must be visible. Once the
 * main looper has run after a click, the matching screen fragment must be shown in the tab
 * fragment's content container. The buttons and screens arrays are paired by index, so their order
 * must stay in step.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.privirex.app.fragment.ExchangeFragment;
import com.privirex.app.fragment.MainTabFragment;
import com.privirex.app.fragment.MiningFragment;
import com.privirex.app.fragment.MoreFragment;
import com.privirex.app.fragment.NewsTabFragment;
import com.privirex.app.fragment.PriceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void pointAtStandIn() {
        StandIn.server();
    }

    @Test
    public void showsFiveTabsAndEachOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper lets pending fragment transactions commit, so the tab fragment
        // can be found in the container.
        shadowOf(Looper.getMainLooper()).idle();
        MainTabFragment tabs = (MainTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);

        int[] buttons = {R.id.price, R.id.news, R.id.exchange, R.id.mining, R.id.more};
        Class<?>[] screens = {PriceFragment.class, NewsTabFragment.class, ExchangeFragment.class,
                MiningFragment.class, MoreFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            View button = activity.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = tabs.getChildFragmentManager().findFragmentById(R.id.content);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown) && shown.isVisible());
        }
    }
}
