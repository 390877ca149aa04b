package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.privirex.app.util.SignUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;
import standin.Received;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Set anew before each test; it is the server that the app's main host points at.
     */
    private ApiServer server;

    @Before
    public void pointAtStandIn() {
        // Must run before any activity starts: StandIn.server() sets the main host and the
        // exchange URLs, so requests sent during setup reach this server.
        server = StandIn.server();
    }

    /**
     * Runs create, start and resume on a new MainActivity but does not reset the tab fragments,
     * unlike StandIn.startMain().
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void criticalNoticeIsShownOnStart() throws Exception {
        // The notice is added before start() because the dialog comes from what the server returns
        // at start; the finally block removes it even when an assertion fails.
        server.addNotice("critical", "Down for maintenance until 10:00");
        try {
            start();
            StandIn.waitUntil("a dialog is shown", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Any dialog counts here; the message check below tells whether it is the
                    // right one.
                    return ShadowDialog.getLatestDialog() != null;
                }
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            assertEquals("Down for maintenance until 10:00", message.getText().toString());
        } finally {
            server.clearCritical();
        }
    }

    @Test
    public void wordbookIsUpdatedAndKept() throws Exception {
        // Adding a word moves the server's wordbook version, and the version is read after the add
        // so the wait matches that new value.
        server.putWord("kyc", "level", "1", "Identity checked");
        final String serverVersion = server.wordbookVersion();
        start();
        StandIn.waitUntil("the wordbook version advances", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serverVersion.equals(UserManager.getInstance().getWordbookGlobalVersion());
            }
        });
        // The word is read from the app's preferences, so the check shows the update was stored
        // and not only fetched.
        assertEquals("Identity checked", AppPreferences.getInstance().getWord("kyc", "level", "1", null));
    }

    @Test
    public void storedCrashReportReachesTheServerOnceAndSigned() throws Exception {
        // Reports already on the server; the test looks for exactly one more, at index before.
        final int before = server.crashReports().size();
        Map<String, String> report = new HashMap<>();
        report.put("version", "3.4.1.0");
        report.put("class", "java.lang.IllegalStateException");
        report.put("date", "2026-12-17 08:00:00");
        report.put("log", "at com.privirex.app.MainActivity");
        // Stores the report as a crash from an earlier run would be stored, for the next start to
        // send.
        AppPreferences.getInstance().setLastException(report);

        start();
        StandIn.waitUntil("the report arrives", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.crashReports().size() == before + 1;
            }
        });
        assertEquals("java.lang.IllegalStateException", server.crashReports().get(before).get("crash_class"));
        List<Received> posts = server.received("POST", "account/m_crash_report");
        Received post = posts.get(posts.size() - 1);
        // The sign header must equal SignUtil.signWithDefaultKey of the request body followed by
        // the BK-TIMESTAMP header. It is recomputed here from the last crash-report request the
        // server received.
        assertEquals(SignUtil.signWithDefaultKey(post.body + post.header("BK-TIMESTAMP")), post.header("BK-SIGN"));

        // A second start's notice request shows that its start-up requests have gone out. The
        // report count staying at before + 1 afterwards shows the stored report was not sent
        // again.
        final int notices = server.received("POST", "account/m_system_message").size();
        start();
        StandIn.waitUntil("the second start asks for notices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("POST", "account/m_system_message").size() > notices;
            }
        });
        assertEquals(before + 1, server.crashReports().size());
    }

    @Test
    public void signedInStartOpensTheRankingOfEachSharePayNotice() throws Exception {
        // Signs in first, so the start below is a signed-in start.
        StandIn.signIn();
        server.addSharePayNotification("7", "Sample campaign", 0.5);
        // startMain() drops the tabs' process-wide fragments, so this activity builds its own.
        final MainActivity activity = StandIn.startMain().get();
        StandIn.waitUntil("a ranking opens", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
                // below returns the same one.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && ShareRankActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        assertEquals("7", shadowOf(activity).getNextStartedActivity().getStringExtra("share_id"));
    }

    @Test
    public void secondBackPressWithinThreeSecondsLeaves() throws Exception {
        // The first press only arms the exit; the activity must not finish.
        MainActivity activity = start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second activity checks the interval. The test sleeps 3100 ms of real time between
        // presses, just past three seconds, so the second press must not finish it. Idling the
        // looper runs any posted work first.
        MainActivity slow = start();
        slow.onBackPressed();
        Thread.sleep(3100);
        slow.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(slow.isFinishing());
    }
}
