/*
 * Serializable per-item counters, filled by NewsStatisticsList from one element of data.news.
 */
package com.privirex.app.protocol.news;

import java.io.Serializable;

public class NewsStats implements Serializable {
	public String id;
	public int longCount, shortCount, pv, commentCount;
}
