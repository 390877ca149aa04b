/*
 * Plain holder for one ad image's source and link, as public mutable fields.
 */
package com.privirex.app.protocol.news;

public class AdImage {
	public String src;
	public String link;
}
