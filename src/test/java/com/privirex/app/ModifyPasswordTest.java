/*
 * Creates and signs in an account through StandIn, then changes its password in
 * ModifyPasswordActivity. The screen must finish with the success toast, and the new password must
 * be stored. After the stored sign-in is cleared, logging in with the old password must show the
 * refusal toast and leave the app signed out, while the new password still signs in.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {

    @Test
    public void changedPasswordSignsInAndTheOldOneIsRefused() throws Exception {
        StandIn.newAccount("Jo", "jo@example.com", "jo-old-pass");
        StandIn.signIn("jo@example.com", "jo-old-pass");
        final ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.old_pwd_edit)).setText("jo-old-pass");
        ((EditText) modify.findViewById(R.id.new_pwd_edit)).setText("jo-new-pass");
        ((EditText) modify.findViewById(R.id.again_pwd_edit)).setText("jo-new-pass");
        modify.findViewById(R.id.submit).performClick();
        // The change completes asynchronously, so the test polls until the activity finishes
        // rather than asserting right after the click.
        StandIn.waitUntil("changed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return modify.isFinishing();
            }
        });
        assertEquals(modify.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertEquals("jo-new-pass", AppPreferences.getInstance().getPassword());

        // Clearing the stored sign-in info first makes the following login start from a signed-out
        // state.
        AppPreferences.getInstance().clearSignInInfo();
        StandIn.tapLogin("jo@example.com", "jo-old-pass");
        StandIn.waitUntil("the old password is refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("Wrong account or password");
            }
        });
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        assertTrue(StandIn.signIn("jo@example.com", "jo-new-pass").isFinishing());
    }
}
