/*
 * Static helpers for dialogs and immersive mode. Full-screen setup uses window flags before API 16
 * and system UI flags after it. The show and dismiss calls ignore null dialogs and runtime
 * exceptions.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ViewService {

	public static void SetFullPage(Dialog dialog) {
		// Window features must be requested before the dialog's content is set, so call this
		// first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			SetFullPage(dialog.getWindow().getDecorView());
		}
	}

	public static void SafeShow(Dialog dialog) {
		if (dialog != null) {
			try {
				// Any RuntimeException from show is swallowed, so the call just does nothing.
				dialog.show();
			} catch (RuntimeException e) {
			}
		}
	}

	public static void SafeDismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
			}
		}
	}

	public static void showSystemUI(Activity activity) {
		// Keeps the layout flags so content stays laid out behind the bars and does not jump when
		// they reappear.
		activity.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	public static void hideSystemUI(Activity activity) {
		SetFullPage(activity.getWindow().getDecorView());
	}

	private static void SetFullPage(View view) {
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				/* hide status bar */ | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
