/*
 * One picture entry holding the thumbnail and large-image strings, filled by WeiboPics.
 */
package com.privirex.app.protocol.news;

/*
 "thumbnail_pic": "...",
 "big_pic": "..."
 */

public class WeiboPic
{
	// fields
	public String thumbnail_pic;
	public String big_pic;
}
