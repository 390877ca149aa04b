package com.privirex.app.util;

/**
 * The two ways to sign in or sign up: with a phone number or with an email address.
 */
public enum SignInUpWay {
    PHONE,
    EMAIL
}
