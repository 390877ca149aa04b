/*
 * Implemented by parts that can reload their contents when refresh is called.
 */
package com.privirex.app.util;

public interface IRefreshable {
	void refresh();
}
