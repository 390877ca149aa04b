/*
 * Robolectric tests for price alerts, covering the list screen, the editor, the server's alert
 * records and the text Notification.describe builds. openEditor builds an editor and waits until
 * its first market spinner has entries, because the markets arrive after setup. The tests pause
 * and resume the list around each editor, poll with StandIn.waitUntil, and compare each screen
 * change with server.alerts. Other checks need no request at all: the editor's refusals shown as
 * toasts, the order of the difference-type spinner, and describe on a Notification built by hand.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privirex.app.protocol.pricealert.Currency2;
import com.privirex.app.protocol.pricealert.Direction;
import com.privirex.app.protocol.pricealert.Notification;
import com.privirex.app.protocol.pricealert.PriceType;
import com.privirex.app.util.CoinType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.AlertArea;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PriceAlertTest {

    /**
     * Builds the editor from a recorded intent and returns it only once markets are loaded, so
     * later spinner and save steps see real choices.
     */
    private static NotificationEditorActivity openEditor(Intent intent) throws Exception {
        final NotificationEditorActivity editor = Robolectric.buildActivity(NotificationEditorActivity.class, intent).setup().get();
        StandIn.waitUntil("the markets are in the editor", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner market = (Spinner) editor.findViewById(R.id.notification_market1);
                // The adapter is null until markets arrive, so both checks are needed to avoid a
                // null dereference.
                return market.getAdapter() != null && market.getAdapter().getCount() > 0;
            }
        });
        return editor;
    }

    @Test
    public void alertAddedInTheEditorIsListedThenSwitchedOffAndDeleted() throws Exception {
        // The LoginActivity returned serves as the context that starts the next screens.
        LoginActivity login = StandIn.signIn();
        final ApiServer server = StandIn.server();
        final String userId = AppPreferences.getInstance().getUserId();
        // Clearing this user's alerts makes the later counts of exactly one alert hold.
        server.alerts.clear(userId);
        // As the More tab's "notification" row opens it for a signed-in user.
        NotificationActivity.start(login);
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        NotificationActivity list = controller.get();
        final ListView rows = (ListView) list.findViewById(R.id.list);

        // The new-alert menu item opens the editor with no existing alert.
        shadowOf(list).clickMenuItem(R.id.action_new);
        Intent editorIntent = shadowOf(list).getNextStartedActivity();
        controller.pause();
        final NotificationEditorActivity editor = openEditor(editorIntent);
        ((EditText) editor.findViewById(R.id.higher_value)).setText("5000");
        // Only the higher price is filled, so the other fields keep their defaults.
        editor.findViewById(R.id.save).performClick();
        StandIn.waitUntil("the editor closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // The list from the server is kept; the switch-off step below relies on the record in it
        // changing.
        final List<AlertArea.Alert> saved = server.alerts.alertsOf(userId);
        assertEquals(1, saved.size());
        assertEquals("btc", saved.get(0).coin);

        controller.resume();
        // Resuming the list makes it reload, and the row count is of rows laid out in the
        // ListView.
        StandIn.waitUntil("the alert is listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 1;
            }
        });
        TextView description = (TextView) rows.getChildAt(0).findViewById(R.id.description);
        // With only the higher price set, the text uses the first market, best bid, the higher
        // direction, two decimals and the yuan currency name.
        assertEquals("When Sample Exchange A's Best bid Higher at 5000.00 (Chinese yuan)", description.getText().toString());

        // Opened from the list, the alert is edited in place.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Clicking a row opens the editor for that alert.
        editorIntent = shadowOf(list).getNextStartedActivity();
        controller.pause();
        final NotificationEditorActivity edit = openEditor(editorIntent);
        ((EditText) edit.findViewById(R.id.higher_value)).setText("6000");
        edit.findViewById(R.id.save).performClick();
        StandIn.waitUntil("the edit is saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        controller.resume();
        StandIn.waitUntil("the edit is listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 1 && ((TextView) rows.getChildAt(0).findViewById(R.id.description))
                        .getText().toString().contains("at 6000.00");
            }
        });
        // Still one alert, so saving an opened alert replaces it instead of adding another.
        assertEquals(1, server.alerts.alertsOf(userId).size());

        // The switch flips at once on screen, and the server record turns off only later.
        rows.getChildAt(0).findViewById(R.id.toggle_container).performClick();
        assertFalse(((ToggleButton) rows.getChildAt(0).findViewById(R.id.open_close)).isChecked());
        StandIn.waitUntil("the alert is switched off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !saved.get(0).open;
            }
        });

        rows.getChildAt(0).performLongClick();
        // The long click's dialog is shown only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the long-press menu deletes the alert.
        menu.getListView().performItemClick(null, 0, 0);
        StandIn.waitUntil("the alert is deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.alerts.alertsOf(userId).isEmpty() && rows.getChildCount() == 0;
            }
        });
        // With no rows left, the message view shows the empty-list text.
        TextView empty = (TextView) list.findViewById(R.id.message);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No price alerts yet.", empty.getText().toString());
    }

    @Test
    public void missingPriceIsRefusedWithoutARequest() throws Exception {
        LoginActivity login = StandIn.signIn();
        // The add requests are counted first, so the end of the test can show that no new one was
        // sent.
        int adds = StandIn.server().received("POST", "price/m_add_notification/btc").size();
        NotificationEditorActivity.startAdd(login, CoinType.BTC, "1");
        NotificationEditorActivity editor = openEditor(shadowOf(login).getNextStartedActivity());

        // Saving with no price filled is refused by a toast.
        editor.findViewById(R.id.save).performClick();
        assertEquals("Please fill in at least one price.", ShadowToast.getTextOfLatestToast());

        ((Spinner) editor.findViewById(R.id.notification_type)).setSelection(1);
        // Running the looper lets the type spinner's listener switch the editor to its two-market
        // form.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.notification_difference)).setText("");
        // An empty difference is refused with its own toast, and the editor stays open.
        editor.findViewById(R.id.save).performClick();
        assertEquals("The price cannot be empty.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(adds, StandIn.server().received("POST", "price/m_add_notification/btc").size());
    }

    @Test
    public void differenceTypesFollowTheirTexts() throws Exception {
        LoginActivity login = StandIn.signIn();
        String userId = AppPreferences.getInstance().getUserId();
        NotificationEditorActivity.startAdd(login, CoinType.BTC, null);
        final NotificationEditorActivity editor = openEditor(shadowOf(login).getNextStartedActivity());
        Spinner types = (Spinner) editor.findViewById(R.id.notification_difference_type);
        // Each spinner item, read as a symbol, maps back to the Currency2 with the same ordinal,
        // so positions and ordinals line up.
        for (int i = 0; i < types.getCount(); i++) {
            assertEquals(Currency2.fromOrdinal(i), Currency2.fromSymbol(types.getItemAtPosition(i).toString()));
        }

        // One market takes no percentage; two markets do.
        types.setSelection(Currency2.PERCENT.ordinal());
        // Running the looper fires the selection listener, which refuses a percentage for one
        // market and puts the selection back on CNY.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A single-market alert cannot use a percentage.", ShadowToast.getTextOfLatestToast());
        assertEquals(Currency2.CNY.ordinal(), types.getSelectedItemPosition());
        ((Spinner) editor.findViewById(R.id.notification_type)).setSelection(1);
        // Type 1 is the two-market form; a second market and a sign are chosen before the
        // percentage is picked again.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) editor.findViewById(R.id.notification_market2)).setSelection(1);
        ((Spinner) editor.findViewById(R.id.notification_sign)).setSelection(1);
        // With two markets, the percentage is accepted.
        types.setSelection(Currency2.PERCENT.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.notification_difference)).setText("2");
        editor.findViewById(R.id.save).performClick();
        StandIn.waitUntil("the editor closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        List<AlertArea.Alert> alerts = StandIn.server().alerts.alertsOf(userId);
        // The last alert of the user is the one just saved.
        AlertArea.Alert saved = alerts.get(alerts.size() - 1);
        assertEquals("2", saved.market2);
        assertEquals(Currency2.PERCENT.ordinal(), saved.differenceType);

        // A Notification built by hand checks describe without the server; trim drops the spaces
        // around the text.
        Notification alert = new Notification();
        alert.market1Name = "Sample Exchange A";
        alert.market1Attribute = PriceType.BID_PRICE;
        alert.market2 = saved.market2;
        alert.market2Name = "Sample Exchange B";
        alert.market2Attribute = PriceType.BID_PRICE;
        alert.sign = Direction.LOWER;
        alert.difference = 2.0;
        alert.differenceType = Currency2.PERCENT;
        assertEquals("When Sample Exchange A's Best bid is 2.00 (%) Lower than Sample Exchange B's Best bid",
                alert.describe(CoinType.BTC).trim());
        // Switching the difference type to USD changes only the currency name in brackets.
        alert.differenceType = Currency2.USD;
        assertTrue(alert.describe(CoinType.BTC).contains("2.00 (US dollar)"));
    }
}
