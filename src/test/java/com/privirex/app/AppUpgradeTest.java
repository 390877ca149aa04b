/*
 * Tests the upgrade flow against an ApiServer whose release is set in each test: the manual check
 * from the More tab, the hand-off to the installer after a download, the weekly scheduled check,
 * and how UpgradeInfo parses an answer. pressUpgrade starts MainActivity, counts GET requests to
 * UPGRADE_PATH, presses the upgrade entry and polls until that count grows, then drains the main
 * looper so the answer is shown. The activity controller kept in main is paused, stopped and
 * destroyed after each test.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.privirex.app.protocol.upgrade.UpgradeInfo;
import com.privirex.app.util.AppUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {
    private static final String UPGRADE_PATH = "account/m_get_upgrade_info/Android/3.4.1.0";
    private ApiServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void pointAtStandIn() {
        server = StandIn.server();
    }

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /**
     * Opens the More tab and presses its upgrade entry; returns once the stand-in has answered.
     */
    private MainActivity pressUpgrade() throws Exception {
        main = StandIn.startMain();
        MainActivity activity = main.get();
        activity.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is taken before the click, so the wait ends only on this press's request.
        final int before = server.received("GET", UPGRADE_PATH).size();
        activity.findViewById(R.id.upgrade).performClick();
        StandIn.waitUntil("the upgrade check is answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("GET", UPGRADE_PATH).size() > before;
            }
        });
        // A logged request does not mean its reply has been posted to the main looper yet, so the
        // test pauses briefly and then drains the looper.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        server.more.setRelease("Android", "3.5.0.0", "New", "Pools show the next difficulty.");
        pressUpgrade();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("Pools show the next difficulty."));
        // Accepting the offer must enqueue exactly one download request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        assertEquals(1, downloads.getRequestCount());
        // The download id stored in AppPreferences locates the request, whose URL is the server
        // base followed by download/privirex-<version>.apk.
        long id = AppPreferences.getInstance().getDownloadId();
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(server.getBaseUrl() + "download/privirex-3.5.0.0.apk", shadowOf(request).getUri().toString());

        // The download manager reports the file finished.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The completion broadcast must start an ACTION_VIEW of the download's destination with
        // the package-archive type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(shadowOf(request).getDestination(), install.getData());
    }

    @Test
    public void nothingNewerIsSaidOnTheMoreTabAndNothingIsOffered() throws Exception {
        server.more.setRelease("Android", "3.4.1.0", "Same", "No change.");
        pressUpgrade();
        // For a version equal to the current one no dialog is shown at all, only the
        // already-latest toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_upgrade_already_last_version),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weeklyCheckIsFirstScheduledThenAsksOnceAWeek() throws Exception {
        server.more.setRelease("Android", "3.4.1.0", "Same", "No change.");
        Context app = RuntimeEnvironment.getApplication();
        AppUpdater updater = AppUpdater.getInstance(app);
        AppPreferences prefs = AppPreferences.getInstance();
        final int before = server.received("GET", UPGRADE_PATH).size();

        // The first check only schedules the next one a week ahead; until then none asks.
        prefs.setNextUpgradeDate(new Date(0));
        // The time is taken before the check, so the stored date must fall between now plus seven
        // days, 604800000 ms, and the current time plus seven days.
        long now = System.currentTimeMillis();
        updater.checkUpdate();
        long next = prefs.getNextUpgradeDate().getTime();
        assertTrue(next >= now + 604800000L && next <= System.currentTimeMillis() + 604800000L);
        // A second call before the scheduled date leaves the date untouched.
        updater.checkUpdate();
        assertEquals(next, prefs.getNextUpgradeDate().getTime());

        // Once the date has passed, it asks and schedules the next one.
        prefs.setNextUpgradeDate(new Date(now - 1000));
        updater.checkUpdate();
        StandIn.waitUntil("the weekly check asks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("GET", UPGRADE_PATH).size() > before;
            }
        });
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new request proves the two earlier calls asked nothing.
        assertEquals(before + 1, server.received("GET", UPGRADE_PATH).size());
        assertTrue(prefs.getNextUpgradeDate().getTime() >= now + 604800000L);
        // The scheduled check reports an equal version with the same toast as the manual one.
        assertEquals(app.getString(R.string.msg_upgrade_already_last_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyAnAnswerWithNotesVersionAndAddressIsAnUpgrade() throws Exception {
        // Empty text and an upgrade object without fields are both not an upgrade.
        assertFalse(new UpgradeInfo("").isValid());
        assertFalse(new UpgradeInfo("{\"upgrade\":{}}").isValid());
        UpgradeInfo info = new UpgradeInfo("{\"upgrade\":{\"ver\":\"3.5.0.0\",\"url\":\"http://h/a.apk\","
                + "\"desc\":[{\"title\":\"New\",\"content\":\"Faster\"},{\"title\":\"Fixed\"}]}}");
        assertTrue(info.isValid());
        assertEquals("3.5.0.0", info.version);
        // The expected text shows how items are joined: New, Faster and Fixed each followed by
        // CRLF, then one further CRLF, the item without content giving only its title.
        assertEquals("New\r\nFaster\r\nFixed\r\n\r\n", info.getDescription());
    }
}
