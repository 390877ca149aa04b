/*
 * Language settings, where AUTO follows the system language, with conversions to a lowercase code,
 * an HTTP Accept-Language value and back from an ordinal or a name.
 */
package com.privirex.app.util;

public enum Language {
	AUTO, EN, ZH;

	public static String toLanguageCode(Language lan) {
		return lan.equals(AUTO) ? Misc.getSystemLanguage().toLowerCase() : lan.name()
		        .toLowerCase();
	}

	/**
	 * For AUTO, only a system language of "zh" gives "zh-CN,zh"; every other system language gives
	 * "en-US,en", the same as EN.
	 */
	public static String toHttpAcceptLanguage(Language lan) {
		return lan.equals(AUTO) ? Misc.getSystemLanguage().toLowerCase().equals("zh") ? "zh-CN,zh"
		        : "en-US,en" : lan.equals(ZH) ? "zh-CN,zh" : "en-US,en";
	}

	public static Language fromInt(int i) {
		for (Language e : Language.values())
			if (e.ordinal() == i) return e;
		return null;
	}

	/**
	 * Matching ignores case; unknown text falls back to AUTO, while null throws.
	 */
	public static Language fromString(String str) {
		for (Language lan : Language.values())
			if (lan.name().toLowerCase().equals(str.toLowerCase())) return lan;
		return AUTO;
	}
}
