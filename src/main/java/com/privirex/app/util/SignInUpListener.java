/*
 * Callback receiving the sign-in or sign-up way a user selected.
 */
package com.privirex.app.util;

public interface SignInUpListener {

    void onSignInUpWaySelected(SignInUpWay way);
}
