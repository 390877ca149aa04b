/*
 * One notification: who did what, of which type, when, and the Link it points at.
 */
package com.privirex.app.protocol.account;

import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable {
	public String type;
	public String user_name;
	public String user_id;
	public String action;
	public Date time;
	public Link link;
}
