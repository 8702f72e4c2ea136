/*
 * A single callback that receives an int page through startScrollToPage.
 */
package com.obdavik.tech.general.utils;

public interface IPageScrollListener {
	void startScrollToPage(int page);
}
