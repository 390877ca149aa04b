/*
 * The two news categories, BLOG and NEWS.
 */
package com.privirex.app.util;

public enum NewsCategory {
	BLOG, NEWS
}
