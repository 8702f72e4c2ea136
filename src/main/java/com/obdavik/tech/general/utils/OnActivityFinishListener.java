/*
 * A callback with one method, finishActivity, which takes no arguments and returns nothing.
 */
package com.obdavik.tech.general.utils;

public interface OnActivityFinishListener {
	void finishActivity();
}
