/*
 * Tests the ScanActivity round trip from two screens that ask for a scan, WithdrawActivity and
 * InputKeyBindActivity, and also the camera-denied path. The scan helper takes the intent the
 * screen started for a result and builds ScanActivity from it. It then calls handleResult on the
 * fragment tagged "scan" and passes ScanActivity's result code and intent back to the screen with
 * receiveResult. Before each test the server is created and the camera permission is granted; the
 * denial test revokes it. WalletTest supplies the sample address and the text reader.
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
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.privirex.app.protocol.thirdparty.InputKeyBindActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * ScanActivity hands the decoded text back to the screen that started it. The camera is a
 * device, so the test hands ScanActivity's scanner fragment the result as the scanner view would.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void grantCamera() {
        // Called so the server the activities talk to is running.
        StandIn.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scanResultFillsTheWithdrawAddressAndTheBindKeys() {
        // The withdraw screen starts with a balance and an empty address.
        Intent start = new Intent().putExtra("balance", "1.5").putExtra("address", "");
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, start).setup().get();
        withdraw.findViewById(R.id.scan).performClick();
        // A bitcoin: URI with query parameters; only the bare address lands in info.
        scan(withdraw, "bitcoin:" + WalletTest.ADDRESS + "?amount=0.5&label=Shop");
        assertEquals(WalletTest.ADDRESS, WalletTest.text(withdraw, R.id.info));

        withdraw.findViewById(R.id.scan).performClick();
        // Text that is not an address leaves info empty and shows the invalid-address toast.
        scan(withdraw, "https://example.org/not-an-address");
        assertEquals("", WalletTest.text(withdraw, R.id.info));
        assertEquals(withdraw.getString(R.string.msg_not_a_valid_bitcoin_address), ShadowToast.getTextOfLatestToast());

        InputKeyBindActivity bind = Robolectric.buildActivity(InputKeyBindActivity.class,
                new Intent().putExtra("market_id", "7")).setup().get();
        bind.findViewById(R.id.scan_secret_key).performClick();
        // This button fills only the secret key; the access key stays empty.
        scan(bind, "secret-key-from-a-code");
        assertEquals("", WalletTest.text(bind, R.id.access_key));
        assertEquals("secret-key-from-a-code", WalletTest.text(bind, R.id.secret_key));
    }

    @Test
    public void refusingTheCameraShowsThePromptWhoseButtonClosesTheScanner() {
        // Denied, so ScanActivity asks during setup; the request is then read back from the
        // shadow.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent()).setup().get();
        ShadowActivity.PermissionsRequest ask = shadowOf(scan).getLastRequestedPermission();
        // The denial is delivered by hand, with the request's own code and permissions.
        scan.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.msg_permission_camera_denied),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The positive button closes the scanner; idle runs the posted work before the check.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
    }

    /**
     * Opens the ScanActivity that the screen started, has its scanner decode the text, and hands
     * the result back to the screen.
     */
    private static void scan(Activity screen, String text) {
        // Taking the next result request removes it from the shadow's queue, so each scan call
        // uses up one request.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, ask.intent).setup().get();
        ScanActivity.QRScanActivityFragment scanner = (ScanActivity.QRScanActivityFragment)
                scan.getSupportFragmentManager().findFragmentByTag("scan");
        // A QR_CODE Result with no raw bytes or points, handed to the fragment as its scanner view
        // would.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // Hands the scanner's result back as onActivityResult would, with whatever code and intent
        // it set.
        shadowOf(screen).receiveResult(ask.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
