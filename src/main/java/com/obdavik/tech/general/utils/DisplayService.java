/*
 * Records the screen size once at construction and derives side margins and dp-to-pixel
 * conversions from it; a later rotation does not change the stored width and height.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayService {
    private int m_screenWidth;
    private int m_screenHeight;
    
    public final double SCREEN_SIDE_MARGIN_RATIO = 0.0;
    
    public final double SCREEN_WIDE_SIDE_MARGIN_RATIO = 0.0;

    private Context m_context;
    
    public DisplayService(Context context) {
        m_context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // API 17 and later report the real size, including system bars; older devices fall back to
        // Display.getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            Point realSize = new Point();
            windowManager.getDefaultDisplay().getRealSize(realSize);

            m_screenWidth = realSize.x;
            m_screenHeight = realSize.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            m_screenWidth = display.getWidth();
            m_screenHeight = display.getHeight();
        }
    }
    
    public int getWideSideMargin()
    {
    	// Integer arithmetic runs left to right: width 1080 gives 1080 / 7 = 154, then / 2 = 77.
    	return getWidth() * 1/7 * 1/2;
    }
    
    public int getRegularSideMargin()
    {
    	// Same steps with 1/14: width 1080 gives 77, then 38.
    	return getWidth() * 1/14 * 1/2;
    }
	
	public int getWidth() {
		return m_screenWidth;
	}
	
	public int getHeight() {
		return m_screenHeight;
	}
    
    public int dpToPixel(float dp) {
        DisplayMetrics displayMetrics =
            new DisplayMetrics();
        WindowManager windowManager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Adding 0.5 before truncating rounds to nearest; 10 dp at density 2.625 is 26.25, which
        // becomes 26.
        return (int)(dp * displayMetrics.density + 0.5f);
    }
}
