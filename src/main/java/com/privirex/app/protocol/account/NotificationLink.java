package com.privirex.app.protocol.account;

import java.io.Serializable;

/**
 * Serializable record of the news item and comment that a notification points to.
 */
public class NotificationLink implements Serializable {
	public String newsId;
	public String commentId;
	public String parentCommentId;
	public String newsTitle;
	public String commentContent;
}
