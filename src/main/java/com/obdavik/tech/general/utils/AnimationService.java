/*
 * Static helpers that start view animations at once on the given view. The pump overloads fill in
 * defaults and end in a scale-up-and-back pulse. The others shake from an XML resource, scale
 * around the centre, fade alpha, or slide with a translate, and getDuration sums the frame times
 * of a frame animation.
 */
package com.obdavik.tech.general.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.rainbow.puzzle.R;

public class AnimationService {
    public static void pump(final View v, long duration) {
        pump(v, duration, 0);
    }

    public static void pump(final View v, long duration, int repeat) {
        pump(v, duration, 0 , repeat);
    }

    /**
     * Defaults the pulse to 10% growth (ratio 1.1); the shorter overloads also default the start
     * offset and the repeat count to 0.
     */
    public static void pump(final View v, long duration, long fromMillis, int repeat) {
        pump(v, 1.1f, duration, fromMillis, repeat);
    }

    public static void pump(final View v, float ratio, long duration, long fromMillis, int repeat) {
        // The pivot is half the layout-param size in pixels, so the pulse centres on the view only
        // when width and height hold explicit sizes.
        int w = v.getLayoutParams().width;
        int h = v.getLayoutParams().height;

        // Quick rise during the first third, then a slower return to the original size
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // Traced: 0 at x=0, peak 1 (full ratio) at x=0.25, 0.866 at x=1/3 where both
                // branches meet, 0.707 at x=0.5, and back to 0 (original size) at x=1.
                if (x < 0.33333334f) {
                    return (float) Math.sin(Math.PI * (2*x));
                }
                return (float) Math.sin(Math.PI * (1+x)/2);
            }
        };

        Animation animation = new ScaleAnimation(1, ratio, 1, ratio, w/2, h/2);
        animation.setDuration(duration);
        animation.setRepeatCount(repeat);
        animation.setInterpolator(interpolator);
        animation.setStartOffset(fromMillis);
        v.startAnimation(animation);
    }

    public static void shock(final View v) {
        Context context = v.getContext();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shock);
        v.startAnimation(animation);
    }

    /**
     * Adds each frame's duration; three 100 ms frames give 300, and no frames give 0.
     */
    public static long getDuration(AnimationDrawable animationDrawable) {
        long totalMillis = 0;
        for (int i=0; i < animationDrawable.getNumberOfFrames(); i++) {
            totalMillis += animationDrawable.getDuration(i);
        }
        return totalMillis;
    }

    public static void scaleAnimation(View focusedItem, float x0, float x1, float y0, float y1, long duration, int repeat) {
        Animation animation = new ScaleAnimation(x0, x1, y0, y1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(repeat);
        // REVERSE makes each repeat run backwards, so repeat 1 grows from x0 to x1 and then
        // shrinks back.
        animation.setRepeatMode(Animation.REVERSE);
        focusedItem.startAnimation(animation);
    }

    public static void fade(View view, float startVal, float endVal, int duration, int repeat, int delay) {
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(view, "alpha", startVal, endVal);
        scaleDown.setStartDelay(delay);
        scaleDown.setRepeatCount(repeat);
        // With REVERSE, odd repeats go from endVal back to startVal; repeat 0 plays one pass.
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.setDuration(duration);
        scaleDown.start();
    }

    public static void move(View view, int x1, int x2, int y1, int y2, long duration, Animation.AnimationListener listener) {
        Animation animation = new TranslateAnimation(x1, x2, y1, y2);
        animation.setDuration(duration);
        // Fill-after keeps the view drawn at the end offset once the animation stops, instead of
        // snapping back.
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        if (listener != null) {
            animation.setAnimationListener(listener);
        }

        view.startAnimation(animation);
        // The view is made visible after the animation starts, so a hidden view appears already
        // moving.
        view.setVisibility(View.VISIBLE);
    }
}
