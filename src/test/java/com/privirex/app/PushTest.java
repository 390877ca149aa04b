/*
 * Tests push handling under Robolectric: device registration with the ApiServer at start-up and
 * after sign-in, removal at logout, a delivered notification whose tap opens its news link, the
 * PushAlarm sound service, and the push platform PushManager2 picks for a device. JPushInterface
 * and MiPushClient are called directly, both to read registration ids and to deliver notifications
 * as the platform would. PushManager2 keeps its chosen platform in a static field, so the platform
 * tests clear it by reflection first and again in a finally block. Before each test, the device
 * gets an ANDROID_ID and the server is fetched.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.privirex.app.protocol.news.NewsItem;
import com.privirex.app.push.PushManager2;
import com.privirex.app.push.PushType;
import com.privirex.app.service.PushAlarm;
import com.privirex.app.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import com.xiaomi.mipush.sdk.MiPushClient;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A push payload that names a news item by id; the tap test expects 101 in the
     * NewsDetailActivity it opens.
     */
    private static final String NEWS_LINK = "{\"type\":\"news\",\"param_id\":\"101\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void pointAtStandIn() {
        // The installation's id, which a device has and Robolectric leaves unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        server = StandIn.server();
    }

    /**
     * setup runs create, start and resume, so start-up registration begins here.
     */
    private ActivityController<MainActivity> startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Returns null for a missing device or field, so waits can compare before the server has the
     * entry.
     */
    private static String field(JsonObject device, String name) {
        return device == null || !device.has(name) ? null : device.get(name).getAsString();
    }

    @Test
    public void deviceRegisteredAtStartIsDroppedAtLogout() throws Exception {
        // Counted before start-up so the wait relies only on the increase.
        final int registrations = server.received("POST", "account/m_register_push_device").size();
        startApp();
        final String deviceId = JPushInterface.getRegistrationID(app);
        StandIn.waitUntil("the device is registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before sign-in, the registered device carries no userId.
                return server.received("POST", "account/m_register_push_device").size() > registrations
                        && server.pushDevices().containsKey(deviceId) && field(server.pushDevices().get(deviceId), "userId") == null;
            }
        });
        // pushPlatform is stored as the platform id in string form; on this default device it is
        // JPush.
        assertEquals(String.valueOf(PushType.JPUSH.getId()), field(server.pushDevices().get(deviceId), "pushPlatform"));

        // After sign-in the device is sent again with the user's id, which the wait below looks
        // for.
        StandIn.signIn();
        final String userId = AppPreferences.getInstance().getUserId();
        StandIn.waitUntil("the device names its user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userId.equals(field(server.pushDevices().get(deviceId), "userId"));
            }
        });

        final int unregistrations = server.received("POST", "account/m_unregister_push_device").size();
        // Built without an intent; logout here relies only on the stored login state.
        UserPanelActivity panel = Robolectric.buildActivity(UserPanelActivity.class).setup().get();
        panel.findViewById(R.id.logout).performClick();
        StandIn.waitUntil("the device is dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Dropped means one more unregister call and the device no longer naming this
                // user; the entry itself may remain.
                return server.received("POST", "account/m_unregister_push_device").size() > unregistrations
                        && !userId.equals(field(server.pushDevices().get(deviceId), "userId"));
            }
        });
    }

    @Test
    public void deliveredAlertShowsANotificationThatOpensItsLink() throws Exception {
        ActivityController<MainActivity> main = startApp();
        // 7 is the notification id the manager is queried with below.
        JPushInterface.deliverNotification(app, 7, "Price alert", "BTC is above 5000", NEWS_LINK);
        // Runs the posted main-thread work so the notification exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("BTC is above 5000", shadowOf(notification).getContentText().toString());

        // A tap brings the running MainActivity to the front with the notification's intent.
        main.pause().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
        Intent link = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), link.getComponent().getClassName());
        // The NewsItem arrives as a Serializable extra under "brief", carrying the payload's
        // param_id.
        assertEquals("101", ((NewsItem) link.getSerializableExtra("brief")).id);
    }

    @Test
    public void alarmPlaysForAnAlertWithSoundAndStopsWhenDismissed() throws Exception {
        // Every data source reports 500 ms, so the default sound lasts half a second.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        // A one-element array so the anonymous listener can hand back the player PushAlarm
        // creates.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
                player[0] = created;
            }
        });
        startApp();
        ShadowApplication started = shadowOf(app);
        // Drains the services queued during start-up, so the next check sees only what the alerts
        // start.
        while (started.getNextStartedService() != null) {
            // the start-up's own service calls
        }

        // An alert with the text "*silent" must start no service, unlike the otherwise similar
        // alert after it.
        JPushInterface.deliverNotification(app, 8, "Price alert", "*silent", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started.getNextStartedService());

        JPushInterface.deliverNotification(app, 9, "Price alert", "BTC is above 5000", null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = started.getNextStartedService();
        assertEquals(PushAlarm.ACTION_START_SOUND, start.getAction());
        // Flags 0 and start id 1; the dismissal command below uses id 2.
        ServiceController<PushAlarm> alarm = Robolectric.buildService(PushAlarm.class, start).create().startCommand(0, 1);
        assertTrue(player[0].isPlaying());
        // The default sound (0.5 s) is repeated to fill the default length (1 s): two plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player[0].isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 1.2 s both half-second plays are over and the player has stopped.
        assertFalse(player[0].isPlaying());

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        // The notification's delete intent, sent when it is dismissed, goes to the same service
        // and releases the player, leaving it in END.
        alarm.withIntent(shadowOf(notification.deleteIntent).getSavedIntent()).startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    /**
     * The platform is chosen once per process: forget it, as a new process does, and register.
     */
    private PushType platformOfANewProcess() throws Exception {
        forgetPlatform();
        // Registers with null as the first argument and the analytics tags; the platform chosen is
        // read back from UserManager.
        PushManager2.register(null, AppUtils.getAnalyticsTags(), app);
        return UserManager.getInstance().getLastPushPlatform();
    }

    private static void forgetPlatform() throws Exception {
        // Sets the static field to null by reflection, so the field name must match
        // PushManager2's.
        Field platform = PushManager2.class.getDeclaredField("platform");
        platform.setAccessible(true);
        platform.set(null, null);
    }

    @Test
    public void onAXiaomiDeviceMiPushRegistersTheDeviceAtStart() throws Exception {
        // The manufacturer drives the choice; the cached platform is cleared after setting it so
        // that start-up chooses again.
        ShadowBuild.setManufacturer("Xiaomi");
        forgetPlatform();
        try {
            startApp();
            final String regId = MiPushClient.getRegId(app);
            StandIn.waitUntil("the device is registered under Mi push", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // regId is read once, right after start; if it is null, this wait cannot end.
                    return regId != null && server.pushDevices().containsKey(regId);
                }
            });
            assertEquals(String.valueOf(PushType.MI_PUSH.getId()), field(server.pushDevices().get(regId), "pushPlatform"));
        } finally {
            // Cleared again so the next test starts without a chosen platform.
            forgetPlatform();
        }
    }

    @Test
    public void platformFollowsTheDeviceAndFallsBackToJPush() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        try {
            assertEquals(PushType.HUAWEI_PUSH, platformOfANewProcess());
            // With the Huawei id disabled, a fresh choice falls back to JPush.
            AppPreferences.getInstance().setDisabledPushPlatforms(Collections.singletonList(PushType.HUAWEI_PUSH.getId()));
            assertEquals(PushType.JPUSH, platformOfANewProcess());

            AppPreferences.getInstance().setDisabledPushPlatforms(null);
            // A stored count of 2 puts the next registrations at the attempt limit traced in the
            // comment below: one more Huawei attempt, then JPush.
            UserManager.getInstance().setIntPreference("KEY_PUSH_REGISTER_COUNT", 2);
            // The third attempt still goes to the device's platform; the next process gives up on it.
            assertEquals(PushType.HUAWEI_PUSH, platformOfANewProcess());
            assertEquals(PushType.JPUSH, platformOfANewProcess());
        } finally {
            forgetPlatform();
        }
    }
}
