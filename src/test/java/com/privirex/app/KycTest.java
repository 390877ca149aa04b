package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privirex.app.fragment.KycFirstStepFragment;
import com.privirex.app.fragment.KycSecondStepFragment;
import com.privirex.app.fragment.KycThirdStepFragment;
import com.privirex.app.protocol.privirex.PrivirexClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import standin.AccountArea;
import standin.KycArea;

/**
 * Job J9: identity verification from the user panel's verify row, against the stand-in's KycArea.
 */
@RunWith(RobolectricTestRunner.class)
public class KycTest {
    private AccountArea.Account alice;
    private KycArea kyc;

    @Before
    public void signIn() throws Exception {
        alice = StandIn.server().accounts.find(StandIn.EMAIL);
        kyc = StandIn.server().kyc;
        kyc.reset(alice);
        StandIn.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void realNameVerificationSendsThreePicturesAndWaitsForTheReview() throws Exception {
        UserPanelActivity panel = Robolectric.buildActivity(UserPanelActivity.class).setup().get();
        panel.findViewById(R.id.verify_layout).performClick();
        final IdentityAuthenticationActivity levels = start(panel, IdentityAuthenticationActivity.class);
        final ListView list = (ListView) levels.findViewById(R.id.list);
        StandIn.waitUntil("the levels are shown", () -> list.getAdapter().getCount() == 2);
        assertEquals("Real-name verification", text(list, 0, R.id.desc));
        assertEquals("Not submitted", text(list, 0, R.id.info));

        shadowOf(list).performItemClick(0);
        RealNameAuthenticationActivity certificate = awaitStart(levels, RealNameAuthenticationActivity.class);
        Spinner types = (Spinner) certificate.findViewById(R.id.certificate);
        assertEquals("ID card", types.getAdapter().getItem(0));
        types.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        certificate.findViewById(R.id.submit).performClick();
        final UploadPicturesActivity upload = start(certificate, UploadPicturesActivity.class);

        takePicture(upload, 1);
        KycFirstStepFragment first = (KycFirstStepFragment) step(upload);
        first.mNameEdit.setText("Alice Example");
        first.mCertificateEdit.setText("110101199001011234");
        upload.findViewById(R.id.next).performClick();
        StandIn.waitUntil("the second step is shown", () -> step(upload) instanceof KycSecondStepFragment);
        takePicture(upload, 2);
        upload.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step(upload) instanceof KycThirdStepFragment);
        takePicture(upload, 3);
        upload.findViewById(R.id.next).performClick();

        KycWaitActivity wait = awaitStart(upload, KycWaitActivity.class);
        assertEquals("Your material has arrived. The review takes one to three working days.",
                ((TextView) wait.findViewById(R.id.tip)).getText().toString());
        List<KycArea.Picture> pictures = kyc.pictures(alice);
        assertEquals(3, pictures.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, pictures.get(i).step);
            assertEquals(1, pictures.get(i).level);
            assertEquals(0, pictures.get(i).certificateType);
            assertTrue(pictures.get(i).size > 0);
        }
        assertEquals("Alice Example", kyc.info(alice, 1).get("fullName").getAsString());
        assertEquals(1, kyc.state(alice, 1));

        kyc.pass(alice);
        assertEquals(1, kyc.level(alice));
        final IdentityAuthenticationActivity after = Robolectric.buildActivity(IdentityAuthenticationActivity.class).setup().get();
        final ListView again = (ListView) after.findViewById(R.id.list);
        StandIn.waitUntil("the levels are shown", () -> again.getAdapter().getCount() == 2);
        assertEquals("Approved", text(again, 0, R.id.info));
    }

    @Test
    public void aStepLeftBeforeItsPictureIsRefusedWithoutARequest() throws Exception {
        UploadPicturesActivity upload = Robolectric.buildActivity(UploadPicturesActivity.class,
                new Intent().putExtra("certificate_type", 0)).setup().get();
        int sent = StandIn.server().received().size();
        upload.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(upload.getString(R.string.msg_upload_picture_first), ShadowToast.getTextOfLatestToast());
        assertTrue(step(upload) instanceof KycFirstStepFragment);
        assertEquals(sent, StandIn.server().received().size());
    }

    // ---- helpers

    static Fragment step(UploadPicturesActivity upload) {
        return upload.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Taps the step's picture, answers the camera as it would (the picture written where the
     * intent asks), and waits until the stand-in has the step's picture.
     */
    void takePicture(UploadPicturesActivity upload, final int step) throws Exception {
        step(upload).getView().findViewById(R.id.upload).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        StandIn.waitUntil("picture " + step + " is uploaded",
                () -> kyc.pictures(alice).size() == step && !PrivirexClient.isRunning());
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static <T extends Activity> T start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T awaitStart(final Activity from, final Class<T> screen) throws Exception {
        StandIn.waitUntil(screen.getSimpleName() + " is started", () -> shadowOf(from).peekNextStartedActivity() != null);
        return start(from, screen);
    }
}
