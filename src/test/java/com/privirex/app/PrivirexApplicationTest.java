/*
 * Checks what PrivirexApplication sets up when Robolectric starts it: that it is the application
 * class, its static string lookup, an initialized ImageLoader, that each AppTheme resolves its
 * theme_name and text_up attributes, and that the icon font file loads from assets.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privirex.app.util.AppTheme;
import com.privirex.app.util.PrivirexIconFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivirexApplicationTest {

    @Test
    public void startsWithTheAppResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PrivirexApplication);
        assertEquals("Privirex", PrivirexApplication.getResourceString(R.string.app_name));
        assertTrue(ImageLoader.getInstance().isInited());

        // For each theme, theme_name must resolve and match through themeNameEquals; for text_up,
        // the test only checks that it resolves.
        for (AppTheme theme : AppTheme.values()) {
            ContextThemeWrapper themed = new ContextThemeWrapper(PrivirexApplication.getAppContext(), theme.getTheme());
            TypedValue value = new TypedValue();
            assertTrue(themed.getTheme().resolveAttribute(R.attr.theme_name, value, true));
            assertTrue(theme.themeNameEquals(value.string.toString()));
            assertTrue(themed.getTheme().resolveAttribute(R.attr.text_up, value, true));
        }

        // The file name comes from PrivirexIconFont, so that name and the asset on disk must
        // agree.
        Typeface font = Typeface.createFromAsset(PrivirexApplication.getAppContext().getAssets(),
                new PrivirexIconFont().ttfFileName());
        assertNotNull(font);
    }
}
