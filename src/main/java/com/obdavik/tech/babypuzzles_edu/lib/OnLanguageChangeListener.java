/*
 * A callback interface with one method, changeLanguage, which takes no arguments and returns
 * nothing.
 */
package com.obdavik.tech.babypuzzles_edu.lib;

public interface OnLanguageChangeListener {
	void changeLanguage();
}
