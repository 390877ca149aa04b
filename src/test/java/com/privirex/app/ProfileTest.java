/*
 * Walks a signed-in account through the profile screens: MainActivity's More tab,
 * UserPanelActivity, the name dialog, AvatarActivity's gallery pick and logout. Each new screen is
 * built from the intent the previous one started. waitForText polls until a TextView shows a given
 * string, because server replies arrive asynchronously. After the rename, the account object from
 * StandIn.newAccount is read to confirm that the server side changed. The server's recorded
 * requests show the unregister and logout calls. MainActivity is paused while the panel is in
 * front and resumed at the end, after which its signed-out layout is checked.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AccountArea;
import standin.ApiServer;
import standin.Received;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void changeTheNameAndAvatarThenLogOut() throws Exception {
        final ApiServer server = StandIn.server();
        final AccountArea.Account account = StandIn.newAccount("Carol", "carol@example.com", "carol-pass-1");
        StandIn.signIn("carol@example.com", "carol-pass-1");
        ActivityController<MainActivity> main = StandIn.startMain();
        final MainActivity activity = main.get();
        // The More tab holds user_name; waiting for the account's name confirms that the signed-in
        // profile has loaded.
        activity.findViewById(R.id.more).performClick();
        waitForText(activity, R.id.user_name, "Carol");

        activity.findViewById(R.id.user_name).performClick();
        // Paused here and resumed at the end, the order a real switch to the panel and back would
        // give.
        main.pause();
        final UserPanelActivity panel = Robolectric.buildActivity(UserPanelActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitForText(panel, R.id.name, "Carol");

        // The name: the row opens a text input, whose "modify" sends it.
        panel.findViewById(R.id.name_layout).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text)).setText("Caroline");
        // The new name is only sent when positive, the dialog's modify button, is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitForText(panel, R.id.name, "Caroline");
        // The server's account record changed as well, not just the panel's text.
        assertEquals("Caroline", account.name);

        // The avatar: a picture picked from the gallery is scaled and uploaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        panel.findViewById(R.id.avatar_layout).performClick();
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class,
                shadowOf(panel).getNextStartedActivity()).setup().get();
        avatar.findViewById(R.id.pick_photo).performClick();
        // The gallery pick is started for a result; its intent is needed to route the reply back.
        Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("picked", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 40×30 PNG is written so the activity has an image to decode and scale.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Replies as the gallery would, with the file's URI as the result data.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        StandIn.waitUntil("the upload is done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The success toast marks the end of the upload; its text is read from the panel's
                // string resources.
                return ShadowToast.showedToast(panel.getString(R.string.msg_success));
            }
        });
        // The stand-in serves the picture at the URL the profile names.
        HttpURLConnection served = (HttpURLConnection) new URL(server.getBaseUrl() + "v1/account/avatar/" + account.id).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("image/png", served.getContentType());
        assertTrue(served.getContentLength() > 0);

        // Log out: the push device goes, then the session; the More tab shows signed out.
        int unregistered = server.received("POST", "account/m_unregister_push_device").size();
        panel.findViewById(R.id.logout).performClick();
        StandIn.waitUntil("the panel closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The panel finishes once logout has done its work.
                return panel.isFinishing();
            }
        });
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        assertEquals(unregistered + 1, server.received("POST", "account/m_unregister_push_device").size());
        List<Received> logouts = server.received("GET", "account/m_logout");
        // The newest logout request must no longer map to a user, which means the session it
        // carried has ended on the server.
        assertNull(server.accounts.userOf(logouts.get(logouts.size() - 1)));
        main.resume();
        // Back in front, MainActivity shows the login layout and hides the user layout as
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.user_layout).getVisibility());
    }

    /**
     * Polls through StandIn.waitUntil; the view with this id must be a TextView.
     */
    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        StandIn.waitUntil(text + " is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }
}
