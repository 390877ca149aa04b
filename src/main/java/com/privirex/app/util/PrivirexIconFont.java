package com.privirex.app.util;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 * Iconify descriptor pairing the font file privirex-icons.ttf with every PrivirexIcon.
 */
public class PrivirexIconFont implements IconFontDescriptor {
    @Override public String ttfFileName() {
        return "privirex-icons.ttf";
    }

    @Override public Icon[] characters() {
        return PrivirexIcon.values();
    }
}
