/*
 * Static helpers for taking views apart. removeView detaches a view from its parent.
 * unbindDrawables walks a view tree depth first, dropping backgrounds and then emptying every
 * group.
 */
package com.obdavik.tech.general.utils;

import android.view.View;
import android.view.ViewGroup;

public class MemoryManagement {

	public static void removeView(View view) {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * Clears the backgrounds under the view and removes its children, so the page can be built
	 * again. The view's own background goes too only when includingRoot is true.
	 */
	public static void unbindDrawables(View view, boolean includingRoot) {
		if (view == null) {
			return;
		}
		if (includingRoot && view.getBackground() != null) {
			// The callback is cleared before the background is dropped, so the drawable stops
			// pointing back at the view.
			view.getBackground().setCallback(null);
			view.setBackground(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children always pass true, so only the root's own background is optional.
				unbindDrawables(group.getChildAt(i), true);
			}
			// Children are removed after the loop, because removing them inside it would shift the
			// indices being walked.
			group.removeAllViews();
		}
	}
}
