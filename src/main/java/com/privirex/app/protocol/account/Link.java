/*
 * The target of a notification: the news item and the comment it refers to, kept as strings.
 */
package com.privirex.app.protocol.account;

import java.io.Serializable;

public class Link implements Serializable {
	public String news_title;
	public String news_id;
	public String comment_id;
	public String comment_parent_id;
	public String comment_content;
}
