/*
 * Shared helpers for the instrumentation tests. They simulate gestures (pull, vertical drag,
 * long-press drag) and run the app's async tasks as if they were synchronous. They also locate
 * plain and expandable list rows by position or text, and parse numbers out of displayed strings.
 * Helpers that touch views post the work to the UI thread and block the test thread with a latch
 * or a fixed sleep until it has taken effect.
 */
package com.privirex.apptests;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Handler;
import android.os.SystemClock;
import android.test.InstrumentationTestCase;
import android.test.TouchUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.privirex.app.protocol.customticker.CustomTickers;
import com.privirex.app.protocol.customticker.GetCustomTickerTask;
import com.privirex.app.protocol.ticker.GetTickerTask;
import com.privirex.app.protocol.ticker.Tickers;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.SimpleAsyncTask;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestUtils {

    /**
     * Account passed to the ticker tasks by the refresh tests.
     */
    public static String EMAIL1 = "tester@mail.example";
    public static String PASSWORD1 = "PASSWORD_PLACEHOLDER";

    /**
     * Drags the view from its middle to the screen bottom in 5 steps; the refresh tests use this
     * as the pull gesture.
     */
    public static void pullToRefresh(InstrumentationTestCase test, Activity activity, View v) {
        TouchUtils.dragViewToBottom(test, activity, v, 5);
    }

    public static Tickers waitGetTickerTaskResult(
            InstrumentationTestCase test, String email, String password, CoinType coinType)
            throws Throwable {
        return (Tickers) waitAsyncTaskResult(test, GetTickerTask.class,
                new GetTickerTask(email, password, coinType));
    }

    public static CustomTickers waitGetCustomTickerTaskResult(
            InstrumentationTestCase test, String email, String password)
            throws Throwable {
        return (CustomTickers) waitAsyncTaskResult(test, GetCustomTickerTask.class,
                new GetCustomTickerTask(email, password));
    }

    /**
     * Uses reflection to install a finish listener on the task and then execute it, both on the UI
     * thread. The listener stores the result and releases the latch, and the test thread waits up
     * to 30 s for it. If the wait runs out or a reflective call throws, which is only printed, the
     * method returns null.
     */
    public static Object waitAsyncTaskResult(final InstrumentationTestCase test,
                                             final Class<?> asyncTaskClass,
                                             final Object object)
            throws Throwable {
        final CountDownLatch signal = new CountDownLatch(1);
        // A one-element array lets the anonymous listener write the result into a final local.
        final Object[] asyncResult = new Object[1];

        test.runTestOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method setListenerMethod = asyncTaskClass.getMethod("setOnTaskFinishedListener",
                            SimpleAsyncTask.OnTaskFinishedListener.class);
                    setListenerMethod.invoke(object, new SimpleAsyncTask.OnTaskFinishedListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            asyncResult[0] = result;
                            signal.countDown();
                        }
                    });

                    // execute is a varargs method, so it is found by its Object[] parameter.
                    // Invoking it with new Object[1] passes a single null as its params.
                    Method executeMethod = asyncTaskClass.getMethod("execute", new Class[]{Object[].class});
                    executeMethod.invoke(object, new Object[1]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The boolean telling whether the latch opened is not checked; the null result covers a
        // timeout.
        signal.await(30, TimeUnit.SECONDS);
        return asyncResult[0];
    }

    /**
     * Rows on screen are returned as the list's live children. Other positions are built fresh
     * from the adapter, detached from the list. Example: first visible position 3 with 1 header
     * gives a first data row of 2; with 5 children the last is 6, so pos 4 maps to child index 2.
     */
    public static View getListItemViewByPosition(ListView listView, int pos) {
        int firstListItemPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        View resultView;

        // off-screen items are inflated from the adapter
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            resultView = listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            resultView = listView.getChildAt(childIndex);
        }
        return resultView;
    }

    /**
     * Scans from the last data row to the first and returns the first hit, so with duplicates the
     * row at the highest position wins. Returns null when nothing matches.
     */
    public static View getListItemViewByText(ListView listView, int resourceId, String text) {
        for (int i = listView.getCount() - listView.getHeaderViewsCount() - 1; i >= 0; i--) {
            View itemToCheck = getListItemViewByPosition(listView, i);
            View itemText = itemToCheck.findViewById(resourceId);
            if ((itemText instanceof TextView) && ((TextView) itemText).getText().toString().equals(text)
                    || (itemText instanceof Button) && ((Button) itemText).getText().toString().equals(text)) {
                return itemToCheck;
            }
        }
        return null;
    }

    /**
     * Both views in the row must show their expected text; the scan order is as in
     * getListItemViewByText.
     */
    public static View getListItemViewByText2(ListView listView,
                                              int resourceId1, String text1,
                                              int resourceId2, String text2) {
        for (int i = listView.getCount() - listView.getHeaderViewsCount() - 1; i >= 0; i--) {
            View itemToCheck = getListItemViewByPosition(listView, i);
            if (compareEqual(itemToCheck, resourceId1, text1)
                    && compareEqual(itemToCheck, resourceId2, text2)) {
                return itemToCheck;
            }
        }
        return null;
    }

    private static boolean compareEqual(View parent, int resourceId, String text) {
        View itemText = parent.findViewById(resourceId);
        // A row without the requested view never matches, rather than throwing.
        if (itemText == null) {
            return false;
        }

        return (itemText instanceof TextView) && ((TextView) itemText).getText().toString().equals(text)
                || (itemText instanceof Button) && ((Button) itemText).getText().toString().equals(text);
    }

    /**
     * Takes the first run of digits and dots, with an optional leading minus. Example: "$ 612.30"
     * yields "612.30", parsed to 612.3. With no such run, parsing the whole string throws
     * NumberFormatException unless it is numeric itself.
     */
    public static Double extractNumberFromString(String string) {
        Pattern p = Pattern.compile("-?[\\d\\.]+");
        Matcher m = p.matcher(string);
        if (m.find()) {
            return Double.valueOf(m.group());
        } else {
            return Double.valueOf(string);
        }
    }

    /**
     * Presses 5 px inside the view's top-left corner and moves straight down by deltaY, or up if
     * deltaY is negative, in 10 steps.
     */
    public static void dragViewToY(InstrumentationTestCase test, View dragView, int deltaY) {
        int[] xy = new int[2];
        dragView.getLocationOnScreen(xy);
        TouchUtils.drag(test, xy[0] + 5, xy[0] + 5, xy[1] + 5, xy[1] + 5 + deltaY, 10);
    }

    /**
     * Presses at the view's centre, holds for a long press, then moves to (toX, toY) in stepCount
     * equal steps and releases. Example: a centre y of 300 with toY 800 and 10 steps moves 50 px
     * per step.
     */
    public static void longClickViewAndDrag(InstrumentationTestCase test,
                                            View v, float toX, float toY, int stepCount) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        final int viewWidth = v.getWidth();
        final int viewHeight = v.getHeight();
        float x = xy[0] + (viewWidth / 2.0f);
        float y = xy[1] + (viewHeight / 2.0f);

        Instrumentation inst = test.getInstrumentation();
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();

        MotionEvent event = MotionEvent.obtain(downTime, eventTime,
                MotionEvent.ACTION_DOWN, x, y, 0);
        inst.sendPointerSync(event);
        inst.waitForIdleSync();

        eventTime = SystemClock.uptimeMillis();

        int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        // Moving only half the touch slop keeps the gesture below the scroll threshold, so the
        // pending long press is not cancelled.
        event = MotionEvent.obtain(downTime, eventTime,
                MotionEvent.ACTION_MOVE, x + touchSlop / 2, y + touchSlop / 2, 0);
        inst.sendPointerSync(event);
        inst.waitForIdleSync();

        // hold long enough to trigger a long press
        try {
            // Sleeping 1.5 times the long-press timeout gives the long press a margin to fire
            // before the drag starts.
            Thread.sleep((long) (ViewConfiguration.getLongPressTimeout() * 1.5f));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        float ystep = (toY - y) / stepCount;
        float xstep = (toX - x) / stepCount;

        for (int i = 0; i < stepCount; ++i) {
            Log.d("STEP", "..." + i);
            y += ystep;
            x += xstep;
            eventTime = SystemClock.uptimeMillis();
            event = MotionEvent.obtain(downTime, eventTime,
                    MotionEvent.ACTION_MOVE, x, y, 0);
            inst.sendPointerSync(event);
        }

        eventTime = SystemClock.uptimeMillis();
        event = MotionEvent.obtain(downTime, eventTime,
                MotionEvent.ACTION_UP, x, y, 0);
        inst.sendPointerSync(event);
        inst.waitForIdleSync();
    }

    /**
     * Expands the group on the UI thread. Selecting the child is posted, so it runs after the
     * expansion has been handled. After a 1 s sleep, the child's packed position is turned into a
     * flat list position, and then into a child index relative to the first visible row.
     * getChildAt returns null if the child is still off screen.
     */
    public static View getExpandableListItemViewByPosition(final InstrumentationTestCase test,
                                                           final ExpandableListView listView,
                                                           final int groupPosition, final int childPosition) throws Throwable {
        test.runTestOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.expandGroup(groupPosition);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // bring the view to visible range
                        listView.setSelectedChild(groupPosition, childPosition, false);
                    }
                });
            }
        });
        Thread.sleep(1000);
        long packedPos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        int flatPos = listView.getFlatListPosition(packedPos);
        int adjustedPos = flatPos - listView.getFirstVisiblePosition();
        return listView.getChildAt(adjustedPos);
    }

    /**
     * Locates the child view, its flat position and its adapter id, then calls performItemClick on
     * the UI thread. This runs the list's click handling without a touch event.
     */
    public static void performClickAtExpandableList(final InstrumentationTestCase test,
                                                    final ExpandableListView listView,
                                                    final int groupPosition, final int childPosition) throws Throwable {
        final View childToClick =
                getExpandableListItemViewByPosition(test, listView, groupPosition, childPosition);
        final long packedPos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        final int flatPos = listView.getFlatListPosition(packedPos);
        final long id = listView.getExpandableListAdapter().getChildId(groupPosition, childPosition);

        test.runTestOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.performItemClick(childToClick, flatPos, id);
            }
        });
    }
}
