/*
 * Serializable record of one notification: who acted, the kind and action, when it happened, and
 * the news item and comment it links to.
 */
package com.privirex.app.protocol.account;

import java.io.Serializable;
import java.util.Date;

public class NotificationItem implements Serializable {
	public String userName;
	public String userId;
	public String type;
	public String action;
	public Date time;
	public NotificationLink link;
}
