/*
 * News sources by language, restorable from an ordinal and turned into a URL-encoded language
 * filter for requests.
 */
package com.privirex.app.util;

public enum NewsSource {
	ENGLISH, CHINESE, ALL;

	public static NewsSource fromInt(int n) {
		for (NewsSource a : NewsSource.values())
			if (a.ordinal() == n) return a;
		return null;
	}

	public static String toLanguageParameter(NewsSource n) {
		// ALL maps to "cn|en", which covers both languages; a null argument throws.
		return n.equals(ENGLISH) ? Misc.urlEncode("en") : n.equals(CHINESE) ? Misc
		        .urlEncode("cn") : Misc.urlEncode("cn|en");
	}
}
