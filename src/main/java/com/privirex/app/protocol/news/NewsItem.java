/*
 * Serializable record of one news entry, filled by NewsBrief.parseNews; its optional text fields
 * hold "" rather than null when absent.
 */
package com.privirex.app.protocol.news;

import java.io.Serializable;
import java.util.Date;

public class NewsItem implements Serializable {
	public String id;
	public String title;
	public Date publishTime;
	public int longCount;
	public int shortCount;
	public int commentCount;
	public String image;
	public String pv;
	public String thumb;
	public String sourceLinkTitle;
	public String sourceSourceLinkTitle;
}
