/*
 * Holds one picture's thumbnail and large image strings, filled by PicList.
 */
package com.privirex.app.protocol.news;

public class PicItem {
    public String thumbnailPic;		// 缩放图
    public String bigPic;			// 大图
}
