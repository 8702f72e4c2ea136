/*
 * Static helpers that look up drawables by name, size them from their encoded dimensions, and
 * attach them to layouts or views. The size helpers decode only image bounds and scale by ratio.
 * They either keep an image's aspect ratio or place an icon in proportion to a background drawn at
 * a given screen size. The add helpers create an ImageView with the drawable as its background,
 * margins and an optional RelativeLayout rule, where -1 means no rule. The setters decode at the
 * resource's stored size through one shared Options object.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ImageService {

	/**
	 * Only 0 to 9 map to a drawable named num_ plus the digit. Anything else returns -1, which
	 * differs from the 0 that getIdentifier gives for a missing name.
	 */
	public static Integer getNumberIcon(Context context, int number) {
		if (number <= 9 && number >= 0) {
			return getImageThumbId(context, "num_" + number);
		} else {
			return -1;
		}
	}

	public static Integer getImageThumbId(Context context, String iconName)
	{
		//icon name should be identical to the file name without /ico
		return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
	}
	
	/**
	 * Keeps the aspect ratio: a 200 by 100 image at height 50 gives 50 * 200 / 100 = 100. The
	 * float cast avoids integer truncation before the divide.
	 */
	public static int getScalledWidth(Context context,Integer iconId, int height)
	{
		// decode only the bounds to get the size
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), iconId, options);
		return (int) ((float) height * options.outWidth / options.outHeight);
		
	}
	
	/**
	 * Inverse of getScalledWidth: a 200 by 100 image at width 50 gives 25.
	 */
	public static int getScalledHeight(Context context,Integer iconId, int width)
	{
		// decode only the bounds to get the size
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), iconId, options);
		return (int) ((float) width * options.outHeight / options.outWidth);
		
	}
	
	/**
	 * Scales the icon by the ratio of the background's on-screen width to its bitmap width.
	 * Example: a background 1000 wide shown at 500 and an icon 100 wide give 500 * 100 / 1000 =
	 * 50. Integer math multiplies first, so the fraction is truncated only once.
	 */
	public static int getImageWidthOnBackground(Context context, Integer iconId, Integer backGroundId, int bgScreenWidth)
	{
		// get bitmap for icon to get the size
		BitmapFactory.Options iconOptions = new BitmapFactory.Options();
		iconOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),iconId, iconOptions);
		// get bitmap for background to get the size
		BitmapFactory.Options backgroundOptions = new BitmapFactory.Options();
		backgroundOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), backGroundId, backgroundOptions);
		return (bgScreenWidth * iconOptions.outWidth)  / backgroundOptions.outWidth ; 
		
	}
	public static int getImageHeightOnBackground(Context context, Integer iconId, Integer backGroundId, int bgScreenHeight)
	{
		// get bitmap for icon to get the size
		BitmapFactory.Options iconOptions = new BitmapFactory.Options();
		iconOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),iconId, iconOptions);
		// get bitmap for background to get the size
		BitmapFactory.Options backgroundOptions = new BitmapFactory.Options();
		backgroundOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), backGroundId, backgroundOptions);
		return (bgScreenHeight * iconOptions.outHeight)  / backgroundOptions.outHeight ; 
		
	}
	
	
	/**
	 * A rule of -1 adds no rule; any other value is added as a verb with no anchor view.
	 */
	public static ImageView addImageToLayout(Integer iconId, int imgWidth, int imgHeight, RelativeLayout layout, int marLeft, int marTop, int marRight, int marBottom, int rule)
	{
		ImageView imgView = new ImageView(layout.getContext());
		imgView.setBackgroundResource(iconId);
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		parms.setMargins(marLeft, marTop, marRight, marBottom);
		if (rule != -1) {
			parms.addRule(rule);
		}
		layout.addView(imgView, parms);
		
		return imgView;
	}
	
	public static ImageView addImageToLayout(Integer iconId, int width, int height, int left, int top, int right, int bottom, LinearLayout layout)
	{
		ImageView imgView = new ImageView(layout.getContext());
		imgView.setBackgroundResource(iconId);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
		parms.setMargins(left, top, right, bottom);
		layout.addView(imgView, parms);
		return imgView;
	}
	
	/**
	 * Height follows the drawable's aspect ratio for the given width. With a non-null
	 * layoutTobeBelow the rule is anchored to that view's id.
	 */
	public static ImageView addImageWithWidthToLayout(Integer iconId,  int width, RelativeLayout layout, int marLeft, int marTop, int marRight, int marBottom, int rule, View layoutTobeBelow)
	{
		Context context = layout.getContext();
		int height = getScalledHeight(context, iconId, width);
		ImageView imgView = new ImageView(context);
		imgView.setBackgroundResource(iconId);
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, height);
		parms.setMargins(marLeft, marTop, marRight, marBottom);
		if (rule != -1) {
			if (layoutTobeBelow != null) {
				parms.addRule(rule, layoutTobeBelow.getId());
			} else {
				parms.addRule(rule);
			}
		}
		layout.addView(imgView, parms);
		return imgView;
	}
	
	public static ImageView addImageToLayout(Integer iconId, int width, int height, RelativeLayout layout, int marLeft, int marTop, int marRight, int marBottom, int rule, View layoutTobeBelow)
	{
		ImageView imgView = new ImageView(layout.getContext());
		imgView.setBackgroundResource(iconId);
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, height);
		parms.setMargins(marLeft, marTop, marRight, marBottom);
		if (rule != -1) {
			if (layoutTobeBelow != null) {
				parms.addRule(rule, layoutTobeBelow.getId());
			} else {
				parms.addRule(rule);
			}
		}
		layout.addView(imgView, parms);
		return imgView;
	}
	
	/**
	 * Shared by the three setters below. inScaled false makes decodeResource keep the bitmap's
	 * stored pixel size instead of scaling it to screen density.
	 */
	private static BitmapFactory.Options m_BMOptions = new BitmapFactory.Options();
	public static void setBackground(FrameLayout view, Integer imageId)
	{

		m_BMOptions.inScaled = false; 
		Context context = view.getContext();
		BitmapDrawable btmp = new BitmapDrawable(context.getResources(),BitmapFactory.decodeResource(context.getResources(),imageId,m_BMOptions));
		// setBackground exists only from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(btmp);
		} else {
			view.setBackgroundDrawable(btmp);
		}
	}
	public static void setBackground(ImageView view, Integer imageId)
	{

		m_BMOptions.inScaled = false; 
		Context context = view.getContext();
		BitmapDrawable btmp = new BitmapDrawable(context.getResources(),BitmapFactory.decodeResource(context.getResources(),imageId,m_BMOptions));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(btmp);
		} else {
			view.setBackgroundDrawable(btmp);
		}
	}
	public static void setImage(ImageView view, Integer imageId)
	{

		m_BMOptions.inScaled = false; 
		Context context = view.getContext();
		view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),imageId,m_BMOptions));
		
	}


	
}
