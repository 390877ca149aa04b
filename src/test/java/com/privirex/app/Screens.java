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

import com.privirex.app.util.ViewPagerFragment;


import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the market tests do on screens as a user would: pick a page of the Price tab, read the
 * texts shown, long-press for a context menu.
 */
final class Screens {
    private Screens() {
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
