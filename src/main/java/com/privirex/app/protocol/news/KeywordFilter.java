/*
 * Holds a keyword with include and exclude tag lists, and answers exact, case-sensitive membership
 * tests for single tags.
 */
package com.privirex.app.protocol.news;

import java.util.List;

/**
 * define include/exclude keywords
 */
public class KeywordFilter {
	public final String keyword;
	private final List<String> includes;
	private final List<String> excludes;
	public KeywordFilter(String keyword, List<String> includes, List<String> excludes) {
		this.keyword = keyword;
		this.includes = includes;
		this.excludes = excludes;
	}
	/**
	 * Linear scan using tag.equals. An empty list yields false; a null tag throws
	 * NullPointerException once the list has any element.
	 */
	public boolean isIncluded(String tag) {
		boolean included = false;
		for (int i = 0; i < includes.size(); i++) {
			if (tag.equals(includes.get(i))) {
				included = true;
				break;
			}
		}
		return included;
	}
	public boolean isExcluded(String tag) {
		boolean excluded = false;
		for (int i = 0; i < excludes.size(); i++) {
			if (tag.equals(excludes.get(i))) {
				excluded = true;
				break;
			}
		}
		return excluded;
	}
	public boolean matchesKeyword(String tag) {
		return tag.equals(keyword);
	}
}
