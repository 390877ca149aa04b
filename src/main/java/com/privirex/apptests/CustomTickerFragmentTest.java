/*
 * Instrumentation tests for the custom ticker list fragment, hosted in a test activity. setUp adds
 * the fragment to the activity's content container and keeps its drag-sort list. Each test then
 * drives that list with simulated touches: pull to refresh, drag handles, delete controls and an
 * add dialog. It then reads the rows back and checks them. Mode switches, scrolling and dialog
 * display run on the UI thread and are followed by sleeps or polling, so the views exist before
 * they are read. Steps within one test are cumulative: each acts on the list as earlier steps left
 * it.
 */
package com.privirex.apptests;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.test.ActivityInstrumentationTestCase2;
import android.test.TouchUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.privirex.app.Config;
import com.privirex.app.R;
import com.privirex.app.TestFragmentActivity;
import com.privirex.app.fragment.CustomTickerListFragment;
import com.privirex.app.protocol.customticker.CustomTicker;
import com.privirex.app.protocol.customticker.CustomTickers;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.marketconfig.MarketConfigs;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Arrays;

public class CustomTickerFragmentTest extends ActivityInstrumentationTestCase2<TestFragmentActivity> {

    private TestFragmentActivity mActivity;
    private CustomTickerListFragment mFragment;
    /**
     * Looked up from the fragment's view in setUp. Data positions on it must be offset by
     * getHeaderViewsCount() to get list positions.
     */
    private DragSortListView mListView; // include header(headline)

    public CustomTickerFragmentTest() {
        super(TestFragmentActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        mActivity = getActivity();
        // The fragment is read back through the fragment manager rather than used directly, so the
        // instance checked is the one the activity actually attached.
        mFragment = (CustomTickerListFragment) startFragment(new CustomTickerListFragment());
        mListView = (DragSortListView) mFragment.getView().findViewById(R.id.custom_ticker_list);
    }

    /**
     * Waiting for idle after commit lets the transaction run and the fragment create its view;
     * without it, getView() in setUp could still be null. The result is whatever fragment is
     * registered under the fixed tag.
     */
    private Fragment startFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content, fragment, "tag");
        fragmentTransaction.commit();
        getInstrumentation().waitForIdleSync();
        return mActivity.getSupportFragmentManager().findFragmentByTag("tag");
    }

    /**
     * Pulls to refresh, then runs its own custom ticker task with the test account. Every
     * displayed row is compared against that independent result and the market configs.
     */
    public void testRefresh() throws Throwable {
        TestUtils.pullToRefresh(this, mActivity, mFragment.getView());
        CustomTickers tickers = TestUtils.waitGetCustomTickerTaskResult(this, TestUtils.EMAIL1, TestUtils.PASSWORD1);
        MarketConfigs configs = Config.getInstance().getAllMarketsConfig();

        assertNotNull(tickers);
        assertNotNull(configs);

        // i is a data index counted down from the last row; the header count turns it into a list
        // position. Example: 6 list entries with 1 header gives i from 4 down to 0, reading
        // positions 5 down to 1.
        for (int i = mListView.getCount() - mListView.getHeaderViewsCount() - 1; i >= 0; --i) {
            View listItem = TestUtils.getListItemViewByPosition(mListView, mListView.getHeaderViewsCount() + i);
            TextView marketName = (TextView) listItem.findViewById(R.id.market);
            TextView priceInCny = (TextView) listItem.findViewById(R.id.preferred_currency);
            TextView priceInUsd = (TextView) listItem.findViewById(R.id.second_currency);

            compareListItem(configs, tickers, marketName.getText().toString(),
                    priceInCny.getText().toString(), priceInUsd.getText().toString());
        }
    }

    /**
     * Maps the displayed market name to a market id through the configs, then fetches the ticker
     * for that id. Every row must have a ticker, but prices are asserted only for names in
     * marketsForTest. Numbers are pulled out of the display text, so surrounding currency symbols
     * do not matter. The Double comparison is exact.
     */
    private void compareListItem(MarketConfigs configs, CustomTickers tickers,
                                 String marketNameForDisplay, String priceCny, String priceUsd) {

        String[] marketsForTest = {"YunBi_BTS", "796Week"};
        MarketConfig itemConfig = configs.getItem(configs.getMarketIdByName(marketNameForDisplay));
        CustomTicker customTicker = tickers.getTicker(itemConfig.market_id);
        assertNotNull(customTicker);
        if (Arrays.asList(marketsForTest).contains(marketNameForDisplay)) {  // for debug
            Log.d("***", "asserting " + marketNameForDisplay);
            assertEquals(Double.valueOf(customTicker.lastCny), TestUtils.extractNumberFromString(priceCny));
            assertEquals(Double.valueOf(customTicker.lastUsd), TestUtils.extractNumberFromString(priceUsd));
        }
        // Logged for every row, asserted or not, pairing each displayed value with the fetched
        // one.
        Log.d("***", marketNameForDisplay + "(" + configs.getItem(customTicker.id).name + "), "
                + priceCny + "(" + String.valueOf(customTicker.lastCny) + "), "
                + priceUsd + "(" + String.valueOf(customTicker.lastUsd) + ") "
        );
    }


    /**
     * One row step is the first child's measured height plus the divider. listHeight multiplies
     * this by the adapter count, header included, so dragging that far plus 5 px always passes the
     * list's end. Example: a 100 px row with a 2 px divider and 8 entries gives 102 and 816; the
     * first drag moves 821 px down. A drag of one row plus 5 px moves an item by one slot.
     */
    public void testDragToSort() throws Throwable {
        int listItemHeight = mListView.getChildAt(0).getMeasuredHeight() + mListView.getDividerHeight();
        int listHeight = listItemHeight * mListView.getAdapter().getCount();

        // reverse first item and last item
        dragItemAndCheck(0, listHeight + 5, mListView.getAdapter().getCount() - 1);

        // then reverse first item and second item
        dragItemAndCheck(0, listItemHeight + 5, 1);

        // then reverse last item and first item
        dragItemAndCheck(mListView.getAdapter().getCount() - 1, -listHeight - 5, 0);

        // then reverse last item and penult item
        dragItemAndCheck(mListView.getAdapter().getCount() - 1,
                -listItemHeight - 5, mListView.getAdapter().getCount() - 2);

        // reverse second item and third item
        dragItemAndCheck(1, listItemHeight + 5, 2);

        // reverse third item and second item
        dragItemAndCheck(2, -listItemHeight - 5, 1);
    }

    /**
     * Deletions accumulate, so the second call removes index 1 of the list that has already lost
     * its first item.
     */
    public void testDeleteMarket() throws Throwable {
        // first remove the first item
        deleteItemAndCheck(0);

        // then the second item of new list
        deleteItemAndCheck(1);

        // then the last item
        deleteItemAndCheck(mListView.getAdapter().getCount() - 1);
    }

    /**
     * Adds one market from each of three groups; -1 asks for the last child of group 1.
     */
    public void testMe() throws Throwable {
        addItemAndCheck(0, 0);
        addItemAndCheck(1, -1);
        addItemAndCheck(2, 2);
    }

    /**
     * Waits for the fragment's last dialog to show, then reads the name of the chosen child. It
     * clicks that child and confirms with the positive button. After the refresh ends, the new
     * market must be the last row.
     */
    private void addItemAndCheck(final int groupPos, int childPos) throws Throwable {
        runTestOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Fails the test if the dialog is not showing within PollingCheck's default 3000 ms.
        new PollingCheck() {
            @Override
            protected boolean check() {
                return mFragment.getLastDialog().isShowing();
            }
        }.run();

        AlertDialog addCustomTickerDialog = mFragment.getLastDialog();
        ExpandableListView listView =
                (ExpandableListView) addCustomTickerDialog.findViewById(R.id.expandable_view);
        assertNotNull(listView);

        // -1 selects the last child of the group
        if (childPos == -1) {
            // Example: a group with 5 children turns -1 into child index 4.
            childPos = listView.getExpandableListAdapter().getChildrenCount(groupPos) - 1;
        }
        View itemToClick = TestUtils.getExpandableListItemViewByPosition(this, listView, groupPos, childPos);
        String marketNameClicked = ((TextView) itemToClick.findViewById(R.id.market)).getText().toString();
        assertNotNull(marketNameClicked);

        // The name is read before the click because the click may change or close the dialog's
        // list.
        TestUtils.performClickAtExpandableList(this, listView, groupPos, childPos);

        TouchUtils.clickView(this, addCustomTickerDialog.getButton(DialogInterface.BUTTON_POSITIVE));

        // Reading the list before the refresh finishes would see the old rows.
        new PollingCheck() {
            @Override
            protected boolean check() {
                // wait for the adding and refreshing completing
                return !mFragment.isRefreshing();
            }
        }.run();

        // The added market is expected at the final adapter position.
        View itemJustAdded = TestUtils.getListItemViewByPosition(mListView, mListView.getAdapter().getCount() - 1);
        assertEquals(marketNameClicked,
                ((TextView) itemJustAdded.findViewById(R.id.market)).getText().toString());
    }

    /**
     * Captures the target row's market name and coin type before deleting, because afterwards the
     * row view may show another item. It then enters edit mode, scrolls the row into view and
     * re-reads the view after a pause. It clicks the delete control and returns to normal mode.
     * Finally it checks that exactly one row went away and that no remaining row has the same name
     * and type pair.
     */
    private void deleteItemAndCheck(int itemToDeletePos) throws Throwable {
        // Counts data rows only, header excluded.
        int oldListSize = mListView.getAdapter().getCount() - mListView.getHeaderViewsCount();
        View itemToDelete = TestUtils.getListItemViewByPosition(mListView,
                mListView.getHeaderViewsCount() + itemToDeletePos);
        String marketNameOfItemToDelete = ((TextView) itemToDelete.findViewById(R.id.market)).getText().toString();
        String marketTypeOfItemToDelete = ((TextView) itemToDelete.findViewById(R.id.coin_type)).getText().toString();

        changeListToEditMode(); // change to edit mode

        // The anonymous Runnable below can only capture a final local.
        final int finalItemToDeletePos = itemToDeletePos;

        // set the list position before getting the view
        runTestOnUiThread(new Runnable() {
            @Override
            public void run() {
                // bring the item to delete into view
                mListView.setSelection(finalItemToDeletePos + mListView.getHeaderViewsCount());
            }
        });

        // wait for the view repainting
        Thread.sleep(2000);

        // get the view
        View listItemToDelete = TestUtils.getListItemViewByPosition(mListView,
                mListView.getHeaderViewsCount() + finalItemToDeletePos);
        View deleteHandle = listItemToDelete.findViewById(R.id.delete);

        // The delete control is looked up on a view fetched after scrolling, so its screen
        // location is current when clicked.
        TouchUtils.clickView(this, deleteHandle);

        changeListToNormalMode(); // change to normal mode

        // Exactly one row must be gone, not zero and not several.
        assertEquals(oldListSize - 1, mListView.getAdapter().getCount() - mListView.getHeaderViewsCount());

        // check whether marketName exists in updated list
        for (int i = mListView.getAdapter().getCount() - 1; i >= 0; --i) {
            View itemToCheck = TestUtils.getListItemViewByPosition(mListView, i);
            String marketNameOfItemToCheck = ((TextView) itemToCheck.findViewById(R.id.market)).getText().toString();
            String marketTypeOfItemToCheck = ((TextView) itemToCheck.findViewById(R.id.coin_type)).getText().toString();
            Log.d("***", marketNameOfItemToCheck + "(" + marketTypeOfItemToCheck + ")");

            // A row counts as the deleted one only when both name and coin type match, so a row
            // sharing just the name does not fail the test.
            if (marketNameOfItemToDelete.equals(marketNameOfItemToCheck)
                    && marketTypeOfItemToDelete.equals(marketTypeOfItemToCheck)) {
                // Reaching here means the deleted market is still listed.
                assertTrue(false);
            }
        }

    }

    /**
     * Enters edit mode and scrolls the source row into view. It records the row's market name and
     * drags its handle by dragDeltaY. Back in normal mode, the row now at itemTargetPos must show
     * that name. Positive deltas drag down, negative up.
     */
    private void dragItemAndCheck(int itemToDragPos, int dragDeltaY, int itemTargetPos) throws Throwable {
        changeListToEditMode(); // change to edit mode

        final int finalItemToDragPos = itemToDragPos;

        // set the list position before getting the view
        runTestOnUiThread(new Runnable() {
            @Override
            public void run() {
                // bring the item to drag into view
                mListView.setSelection(finalItemToDragPos + mListView.getHeaderViewsCount());
            }
        });

        // wait for the view repainting
        Thread.sleep(1000);

        // get the item as drag source
        View listItemToDrag = TestUtils.getListItemViewByPosition(mListView,
                mListView.getHeaderViewsCount() + itemToDragPos);
        String marketNameOfItemToDrag = ((TextView) listItemToDrag.findViewById(R.id.market)).getText().toString();

        // The drag starts from the row's drag handle, not the row body.
        View dragHandle = listItemToDrag.findViewById(R.id.drag);

        // perform drag
        TestUtils.dragViewToY(this, dragHandle, dragDeltaY);

        // The target is read only after leaving edit mode, so the check sees the settled order.
        changeListToNormalMode(); // change to normal mode

        // get the target item again
        View listItemDragTarget = TestUtils.getListItemViewByPosition(mListView,
                mListView.getHeaderViewsCount() + itemTargetPos);
        String marketNameOfItemDragTarget =
                ((TextView) listItemDragTarget.findViewById(R.id.market)).getText().toString();

        // verify the sorting results
        assertEquals(marketNameOfItemToDrag, marketNameOfItemDragTarget);
    }

    /**
     * Switches the fragment to edit mode on the UI thread, then sleeps 1 s so the rows are redrawn
     * with their edit controls before callers look them up.
     */
    private void changeListToEditMode() throws Throwable {
        runTestOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.changeToEditMode();
            }
        });
        Thread.sleep(1000);
    }

    /**
     * Counterpart of changeListToEditMode, with the same 1 s settle time.
     */
    private void changeListToNormalMode() throws Throwable {
        runTestOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.changeToNormalMode();
            }
        });
        Thread.sleep(1000);
    }
}
