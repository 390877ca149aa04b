/*
 * Walks identity verification through its screens for Alice, checking what reaches
 * StandIn.server().kyc. Before each test her verification is reset, she signs in by email, and
 * camera and storage are granted. The helpers answer the camera intent by writing a PNG to the
 * path it asks for. They answer permission requests by sending a result through Activity's own
 * dispatch method. They open each started screen by hand. Tests assert on uploaded pictures,
 * submitted info, review state and level on the server, alongside screen text and toasts.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.AccountArea;
import standin.KycArea;

/**
 * Identity verification from the user panel's verify row, against the stand-in's KycArea.
 */
@RunWith(RobolectricTestRunner.class)
public class KycTest {
    private AccountArea.Account alice;
    private KycArea kyc;

    @Before
    public void signIn() throws Exception {
        alice = StandIn.server().accounts.find(StandIn.EMAIL);
        kyc = StandIn.server().kyc;
        // Clears Alice's earlier verification so that picture counts, which takePicture compares
        // with the step number, start at zero.
        kyc.reset(alice);
        StandIn.signIn();
        // Both grants let the screens go on without a prompt; the permission test denies them
        // again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void realNameVerificationSendsThreePicturesAndWaitsForTheReview() throws Exception {
        UserPanelActivity panel = Robolectric.buildActivity(UserPanelActivity.class).setup().get();
        panel.findViewById(R.id.verify_layout).performClick();
        // start() does not wait: the verify row's click is expected to have started the levels
        // screen already.
        IdentityAuthenticationActivity levels = start(panel, IdentityAuthenticationActivity.class);
        ListView list = levelList(levels);
        assertEquals("Real-name verification", text(list, 0, R.id.desc));
        assertEquals("Not submitted", text(list, 0, R.id.info));

        // Position 0 of the certificate spinner is the ID card, which takes three picture steps.
        UploadPicturesActivity upload = chooseCertificate(levels, 0);
        firstStep(upload);
        StandIn.waitUntil("the second step is shown", () -> step(upload) instanceof KycSecondStepFragment);
        takePicture(upload, 2);
        upload.findViewById(R.id.next).performClick();
        // Runs the fragment transaction the tap posted, so the third step is current before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step(upload) instanceof KycThirdStepFragment);
        takePicture(upload, 3);
        upload.findViewById(R.id.next).performClick();

        // The last upload and submission are asynchronous, so the waiting screen is awaited, not
        // taken at once.
        KycWaitActivity wait = awaitStart(upload, KycWaitActivity.class);
        assertEquals(TIP, ((TextView) wait.findViewById(R.id.tip)).getText().toString());
        List<KycArea.Picture> pictures = kyc.pictures(alice);
        assertEquals(3, pictures.size());
        // Each picture carries step 1 to 3 in order, level 1, and certificate type 0, the spinner
        // position chosen.
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, pictures.get(i).step);
            assertEquals(1, pictures.get(i).level);
            assertEquals(0, pictures.get(i).certificateType);
            assertTrue(pictures.get(i).size > 0);
        }
        assertEquals("Alice Example", kyc.info(alice, 1).get("fullName").getAsString());
        // State 1 for level 1 follows the submission and comes before the review passes it.
        assertEquals(1, kyc.state(alice, 1));

        kyc.pass(alice);
        // A new levels screen is built so it loads the state after kyc.pass.
        assertEquals("Approved", text(levelList(Robolectric.buildActivity(IdentityAuthenticationActivity.class).setup().get()), 0, R.id.info));
        // The More tab names the level from the wordbook that MainActivity loads.
        MainActivity main = StandIn.startMain().get();
        StandIn.waitUntil("the wordbook is loaded",
                () -> StandIn.server().wordbookVersion().equals(UserManager.getInstance().getWordbookGlobalVersion()));
        main.findViewById(R.id.more).performClick();
        StandIn.waitUntil("the level is shown", () -> main.findViewById(R.id.level) != null
                && "Basic".equals(((TextView) main.findViewById(R.id.level)).getText().toString()));
    }

    @Test
    public void aStepLeftBeforeItsPictureIsRefusedWithoutARequest() throws Exception {
        UploadPicturesActivity upload = showStep(null);
        // The number of requests the server has received so far; it must not grow on the refused
        // tap.
        int sent = StandIn.server().received().size();
        upload.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(upload.getString(R.string.msg_upload_picture_first), ShadowToast.getTextOfLatestToast());
        assertTrue(step(upload) instanceof KycFirstStepFragment);
        // The count is unchanged, so the check happened without a server call.
        assertEquals(sent, StandIn.server().received().size());
    }

    @Test
    public void aPassportGoesFromTheFrontToTheHolderAndVideoFollowsThePassedRealName() throws Exception {
        IdentityAuthenticationActivity levels = Robolectric.buildActivity(IdentityAuthenticationActivity.class).setup().get();
        UploadPicturesActivity upload = chooseCertificate(levels, 1);
        firstStep(upload);
        // For a passport the flow goes from the first step straight to the holder's step; the
        // second step is skipped.
        StandIn.waitUntil("the holder's step is shown", () -> step(upload) instanceof KycThirdStepFragment);
        // It is the second picture sent, so takePicture waits for a count of 2 although the
        // holder's step is shown.
        takePicture(upload, 2);
        upload.findViewById(R.id.next).performClick();
        awaitStart(upload, KycWaitActivity.class);
        // Index 1 is that second picture: type 1, the passport position, and step 2.
        assertEquals(1, kyc.pictures(alice).get(1).certificateType);
        assertEquals(2, kyc.pictures(alice).get(1).step);

        // Under review, real-name shows the waiting screen; video is closed until real-name passes.
        levels = Robolectric.buildActivity(IdentityAuthenticationActivity.class).setup().get();
        ListView list = levelList(levels);
        int sent = StandIn.server().received().size();
        // While real-name is under review, tapping video sends no request, as the unchanged count
        // shows.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, StandIn.server().received().size());
        shadowOf(list).performItemClick(0);
        assertEquals(TIP, ((TextView) awaitStart(levels, KycWaitActivity.class).findViewById(R.id.tip)).getText().toString());

        kyc.pass(alice);
        levels = Robolectric.buildActivity(IdentityAuthenticationActivity.class).setup().get();
        shadowOf(levelList(levels)).performItemClick(1);
        VideoCertifiedActivity video = awaitStart(levels, VideoCertifiedActivity.class);
        ((Spinner) video.findViewById(R.id.way_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) video.findViewById(R.id.account)).setText("alice.example");
        video.findViewById(R.id.submit).performClick();
        StandIn.waitUntil("the video step is submitted", video::isFinishing);
        // The submitted info for level 2 carries id 2.
        assertEquals(2, kyc.info(alice, 2).get("id").getAsInt());
        assertEquals(1, kyc.state(alice, 2));
        // Submitting video does not raise the level; only the pass below makes it 2.
        assertEquals(1, kyc.level(alice));
        kyc.pass(alice);
        assertEquals(2, kyc.level(alice));
    }

    @Test
    public void permissionDispatchersRunTheStepOnAGrantAndCloseTheScreenOnADenial() throws Exception {
        // Overrides the grants from @Before, so each screen must ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // First step: storage is asked for on creation; refused, the screen says so and closes.
        UploadPicturesActivity upload = showStep(null);
        // The first step asks for storage when it is created, so its request is already there to
        // answer.
        answer(upload, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        refusal(upload, R.string.msg_permission_write_storage_denied);

        // Granted, the tap asks for the camera; granted, the camera opens.
        upload = showStep(null);
        answer(upload, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        step(upload).getView().findViewById(R.id.upload).performClick();
        answer(upload, Manifest.permission.CAMERA, true);
        assertTrue(started(upload).contains(MediaStore.ACTION_IMAGE_CAPTURE));

        // Second and third steps: the camera refused, no camera, and the screen closes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        for (Fragment fragment : new Fragment[]{KycSecondStepFragment.newInstance(0), KycThirdStepFragment.newInstance(0)}) {
            upload = showStep(fragment);
            step(upload).getView().findViewById(R.id.upload).performClick();
            answer(upload, Manifest.permission.CAMERA, false);
            refusal(upload, R.string.msg_permission_camera_denied);
            // The refusal path must not open the camera.
            assertTrue(!started(upload).contains(MediaStore.ACTION_IMAGE_CAPTURE));
        }
    }

    // ---- helpers

    static final String TIP = "Your material has arrived. The review takes one to three working days.";

    static ListView levelList(IdentityAuthenticationActivity levels) throws Exception {
        ListView list = (ListView) levels.findViewById(R.id.list);
        // The screen loads its two levels from the server, so the count is waited for.
        StandIn.waitUntil("the levels are shown", () -> list.getAdapter().getCount() == 2);
        return list;
    }

    /**
     * Real-name verification from the levels, the certificate type at position chosen.
     */
    static UploadPicturesActivity chooseCertificate(IdentityAuthenticationActivity levels, int position) throws Exception {
        shadowOf(levelList(levels)).performItemClick(0);
        RealNameAuthenticationActivity certificate = awaitStart(levels, RealNameAuthenticationActivity.class);
        Spinner types = (Spinner) certificate.findViewById(R.id.certificate);
        // Checks that the position maps to the expected label: 0 is "ID card", any other is
        // "Passport".
        assertEquals(position == 0 ? "ID card" : "Passport", types.getAdapter().getItem(position));
        types.setSelection(position);
        // Runs the selection's listener before submit reads the chosen type.
        shadowOf(Looper.getMainLooper()).idle();
        certificate.findViewById(R.id.submit).performClick();
        return start(certificate, UploadPicturesActivity.class);
    }

    /**
     * The certificate's front, the holder's name and number, next.
     */
    void firstStep(UploadPicturesActivity upload) throws Exception {
        // The front picture goes first; the name and number fields belong to the same first-step
        // fragment.
        takePicture(upload, 1);
        KycFirstStepFragment first = (KycFirstStepFragment) step(upload);
        first.mNameEdit.setText("Alice Example");
        first.mCertificateEdit.setText("110101199001011234");
        upload.findViewById(R.id.next).performClick();
    }

    /**
     * The picture screen for an ID card, at its first step or with the given step shown instead.
     */
    static UploadPicturesActivity showStep(Fragment fragment) {
        UploadPicturesActivity upload = Robolectric.buildActivity(UploadPicturesActivity.class,
                new Intent().putExtra("certificate_type", 0)).setup().get();
        if (fragment != null) {
            // commitNow makes the replacement synchronous, so step() finds the given fragment at
            // once.
            upload.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        }
        return upload;
    }

    /**
     * Answers the screen's last permission request as the system does when the user has chosen.
     */
    static void answer(Activity activity, String permission, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is checked, and only one result is sent back.
        assertEquals(permission, request.requestedPermissions[0]);
        if (grant) {
            // The application's grant is updated too, so later permission checks agree with the
            // result sent.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Calls Activity's private dispatchRequestPermissionsResult with the request code and the
        // result intent. This is the framework's own route into onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, result));
        // Runs whatever the handler posted, such as the refusal dialog or the camera start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The actions of the screens started since the last look.
     */
    static List<String> started(Activity activity) {
        List<String> actions = new ArrayList<>();
        // Drains the queue, so each call sees only screens started since the previous one.
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * The refusal's dialog shows the message; its OK closes the screen.
     */
    static void refusal(Activity activity, int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message view is android.R.id.message.
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal's OK finishes the screen.
        assertTrue(activity.isFinishing());
    }

    static Fragment step(UploadPicturesActivity upload) {
        // The step shown is whatever fragment is in the container.
        return upload.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Taps the step's picture, answers the camera as it would (the picture written where the
     * intent asks), and waits until the stand-in has the step's picture.
     */
    void takePicture(UploadPicturesActivity upload, final int step) throws Exception {
        step(upload).getView().findViewById(R.id.upload).performClick();
        // The camera is started for result; the request supplies the intent that carries
        // EXTRA_OUTPUT.
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        // Robolectric records the same start in the plain started list as well; consuming it here
        // keeps later started() or awaitStart calls from seeing the camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(upload).getNextStartedActivity().getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 640×480 gray PNG gives a non-empty file, which the size > 0 check relies on.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        // The output Uri's path is written as a file path, where the screen expects the camera to
        // have saved.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with an empty intent, as a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // Waits for the server to hold step pictures, e.g. 2 on the second call, and for
        // PrivirexClient to be idle.
        StandIn.waitUntil("picture " + step + " is uploaded",
                () -> kyc.pictures(alice).size() == step && !PrivirexClient.isRunning());
    }

    static String text(ListView list, int position, int id) {
        // Builds the row through the adapter, with no convertView, and reads the TextView by id.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static <T extends Activity> T start(Activity from, Class<T> screen) {
        // Consumes the next started intent; if nothing was started, the intent is null and the
        // next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T awaitStart(final Activity from, final Class<T> screen) throws Exception {
        // Waits for any start, then start() consumes it and asserts its class.
        StandIn.waitUntil(screen.getSimpleName() + " is started", () -> shadowOf(from).peekNextStartedActivity() != null);
        return start(from, screen);
    }
}
