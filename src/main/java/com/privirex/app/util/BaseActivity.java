package com.privirex.app.util;

import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.privirex.app.AppPreferences;

/**
 * Base of the app's screens: applies the theme chosen in the settings before the content view
 * is created, and lets the toolbar's back arrow (set up by AppUtils.setupToolbar) leave the
 * screen as Back does. A screen declared with a translucent (dialog-like) theme keeps that
 * theme's window style on top of the chosen one.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, so the window and every view take the theme's
        // attributes.
        int declaredTheme = getDeclaredTheme();
        setTheme(AppPreferences.getInstance().getTheme().getTheme());
        if (declaredTheme != 0 && isTranslucentTheme(declaredTheme)) {
            getTheme().applyStyle(declaredTheme, true);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The theme the manifest gives this activity (or the application), 0 when none.
     */
    private int getDeclaredTheme() {
        try {
            return getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private boolean isTranslucentTheme(int theme) {
        TypedArray a = obtainStyledAttributes(theme, new int[]{android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
