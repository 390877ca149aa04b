package com.privirex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privirex.app.fragment.ExchangeFragment;
import com.privirex.app.fragment.MiningFragment;
import com.privirex.app.fragment.MoreFragment;
import com.privirex.app.fragment.NewsTabFragment;
import com.privirex.app.fragment.PriceFragment;
import com.privirex.app.fragment.TickerFragmentCache;
import com.privirex.app.util.HttpManager;
import com.privirex.app.util.ViewPagerFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the market tests do on screens as a user would: pick a page of the Price tab, read the
 * texts shown, long-press for a context menu.
 */
final class Screens {
    private Screens() {
    }

    /**
     * Starts MainActivity as a new process would: the tabs' process-wide fragments (each tab's
     * single instance, the coin pages' cache) are let go first, as activities of earlier tests in
     * this JVM still hold them; signed out, the app holds no session cookie of an earlier test.
     */
    static ActivityController<MainActivity> startMain() throws Exception {
        if (!AppPreferences.getInstance().isLoggedIn()) {
            HttpManager.getInstance().getHttpClient().getCookieStore().clear();
        }
        for (Class<?> tab : new Class<?>[]{PriceFragment.class, NewsTabFragment.class, ExchangeFragment.class,
                MiningFragment.class, MoreFragment.class}) {
            Field instance = tab.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field pages = TickerFragmentCache.class.getDeclaredField("fragments");
        pages.setAccessible(true);
        ((Map<?, ?>) pages.get(null)).clear();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the Price tab's page button (0 custom, 1 BTC, 2 LTC, 3 altcoins) and returns its page.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T pricePage(MainActivity activity, int index) {
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.buttons);
        buttons.getChildAt(index).performClick();
        idle();
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPagerFragment price = (ViewPagerFragment) tabs.getChildFragmentManager().findFragmentById(R.id.content);
        return (T) price.getFragment(index);
    }

    /**
     * The texts of the visible text views under view, in layout order.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The texts of every row of a list, as each row shows them when scrolled into view.
     */
    static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * The row of a list that shows text.
     */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + ": " + texts(list));
    }

    /**
     * Long-presses view and picks the context menu item with this title.
     */
    static void contextMenu(View view, String title) {
        assertTrue(view.showContextMenu());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
