/*
 * Pairs each theme with a numeric tag, a style resource and a name, so that a stored tag or name
 * can be turned back into a theme and its style.
 */
package com.privirex.app.util;

import com.privirex.app.R;

public enum AppTheme {
	DARK(1, R.style.AppThemeDark, "dark"),
	LIGHT(2, R.style.AppThemeLight, "light");

	private int mTag;
	private int mThemeResourceId;
	private String mThemeName;

	private AppTheme(int tag, int resourceid, String name) {
		mTag = tag;
		mThemeResourceId = resourceid;
		mThemeName = name;
	}

	public final int getTheme() {
		return mThemeResourceId;
	}

	public final int getTag() {
		return mTag;
	}

    public final String getThemeName() {
        return mThemeName;
    }

	/**
	 * Matches on the tag, not the ordinal, so from(1) gives DARK; since the tags start at 1, a 0
	 * or any unknown tag returns null.
	 */
	public static AppTheme from(int tag) {
		for (AppTheme t : AppTheme.values()) {
			if (t.getTag() == tag)
				return t;
		}
		return null;
	}

    /**
     * The comparison is case-sensitive, and a null argument gives false.
     */
    public boolean themeNameEquals(String themeName) {
        return mThemeName.equals(themeName);
    }
}
