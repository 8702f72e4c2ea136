/*
 * Static helpers, plus one instance method, that start view animations and return the animation
 * object where the caller may need to cancel it or listen to it. setAlpha, scaleAnimation and move
 * use the older view Animation classes, which change only how the view is drawn; fade uses an
 * ObjectAnimator on the view's real alpha property. replaceImageSource chains Handler callbacks,
 * so it must be called on a thread with a Looper.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class CViewAnimationService
{
    /**
     * A zero-length AlphaAnimation with fillAfter pins the view's drawn alpha at level until
     * another view animation replaces it.
     */
    public void setAlpha(final View imageView, final float level)
    {
	AlphaAnimation animationAlpha = new AlphaAnimation(level, level);
	animationAlpha.setDuration(0);
	animationAlpha.setFillAfter(true);
	imageView.startAnimation(animationAlpha);
    }

    public static ObjectAnimator fade(View view, float startAlpha, float endAlpha, long duration, int repeats, int startDelay)
    {
	ObjectAnimator fadeAnimationObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
	fadeAnimationObjectAnimator.setStartDelay(startDelay);
	fadeAnimationObjectAnimator.setRepeatCount(repeats);
	// REVERSE makes each repeat run back the other way, so repeats = 2 fades start to end, end to
	// start, then start to end again.
	fadeAnimationObjectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
	fadeAnimationObjectAnimator.setDuration(duration);
	fadeAnimationObjectAnimator.start();
	return fadeAnimationObjectAnimator;
    }

    /**
     * Shows viewId1, viewId2 and viewId3, each for delay ms, then calls itself with the order
     * reversed and count reduced by one; count 2 with A, B, C shows A, B, C, C, B, A. A negative
     * count never reaches zero, so the cycle keeps going.
     */
    public static void replaceImageSource(final ImageView imageView, final Integer viewId1, final Integer viewId2, final Integer viewId3, final int delay, final int count)
    {
	if (count == 0)
	{
	    return;
	}
	imageView.setImageResource(viewId1);
	new Handler().postDelayed(//
		new Runnable()
		{
		    @Override
		    public void run()
		    {
			imageView.setImageResource(viewId2);
			new Handler().postDelayed(//
				new Runnable()
				{
				    @Override
				    public void run()
				    {
					imageView.setImageResource(viewId3);
					new Handler().postDelayed(//
						new Runnable()
						{
						    @Override
						    public void run()
						    {
							replaceImageSource(imageView, viewId3, viewId2, viewId1, delay, count - 1);
						    }
						}, //
						delay);
				    }

				}, delay);
		    }
		}, //
		delay);
    }

    public static void scaleAnimation(View view, float fromX, float toX, float fromY, float toY, long duration, int repreats)
    {
	// Pivots at the view's centre; with no fillAfter the view returns to its normal scale when the
	// animation ends.
	ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	animation.setDuration(duration);
	animation.setRepeatCount(repreats);
	animation.setRepeatMode(Animation.REVERSE);
	view.startAnimation(animation);
    }
    
    /**
     * Moves by pixel offsets from the view's layout position; fillAfter keeps the view drawn at
     * the end offset, while its layout position and touch area stay where they were.
     */
    public static TranslateAnimation move(final View view, int fromX, int toX, int fromY, int toY, final long duration, int repeats, Animation.AnimationListener listener)
    {
	TranslateAnimation animation = new TranslateAnimation(
		fromX, toX,
		fromY, toY);
	
	animation.setDuration(duration);
	animation.setFillAfter(true);
	animation.setInterpolator(new AccelerateDecelerateInterpolator());
	animation.setRepeatCount(repeats);
	animation.setRepeatMode(Animation.REVERSE);
	if (listener != null) {
	    animation.setAnimationListener(listener);
	}
	view.startAnimation(animation);
	return animation;
    }
}
