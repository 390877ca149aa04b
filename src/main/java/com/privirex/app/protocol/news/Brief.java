/*
 * Serializable record of one news headline: id, title, publish time, long, short and comment
 * counts, source link titles and image. Briefs fills it, using "" for the optional text fields.
 */
package com.privirex.app.protocol.news;

import java.io.Serializable;
import java.util.Date;

public class Brief implements Serializable{
    public String id;
    public String title;
    public Date publish_time;
    public int long_count;
    public int short_count;
    public int comment_count;
    public String source_link_title;
    public String source_source_link_title;
    public String image;
}
