/*
 * Holds the counters for one news item, filled by StatisticsList from one entry of its "news"
 * array.
 */
package com.privirex.app.protocol.news;

import java.io.Serializable;

public class Statistics implements Serializable
{
	public String id;
	public int long_count;
	public int short_count;
	public int comment_count;
}
