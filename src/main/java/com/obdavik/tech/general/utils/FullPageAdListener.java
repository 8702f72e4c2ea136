/*
 * A callback pair, onOpen and onClose, both without arguments or results.
 */
package com.obdavik.tech.general.utils;

public interface FullPageAdListener {
	void onOpen();

	void onClose();
}
