/*
 * Shows a short celebration dialog in which face balloon images rise from the bottom edge, and a
 * tapped balloon plays a pop sound and swaps to its pop image before disappearing. The constructor
 * reads the display size and loads balloon and pop-frame ids into static tables. StartActivity
 * makes the dialog full screen and transparent, shows it and calls ShowBalloons. ShowBalloons uses
 * one Handler to schedule applause, the balloon launches, the removal of balloons that fly away
 * and the final dismissal. Dismissing the dialog calls the finish listener given to the
 * constructor.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.LayoutDirection;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.rainbow.puzzle.R;

import java.util.HashMap;

public class FaceBalloonsPopActivity {
	private Activity m_context;
	private Dialog m_dialog;
	/**
	 * Static and rebuilt by every constructor; ShowBalloons shuffles it in place, which is
	 * harmless to m_balloonAnimations because that map is keyed by resource id.
	 */
	private static Integer[] m_balloons;
	private static HashMap<Integer, Integer[]> m_balloonAnimations;
	private int m_displayWidth;
	private int m_displayHeight;
	private OnActivityFinishListener m_activityFinishListener;
	private CApplicationController m_applicationController;
	private CExamAudioPlayer m_examAudioPlayer;

	public FaceBalloonsPopActivity(Activity context, OnActivityFinishListener finishListener) {
		m_activityFinishListener = finishListener;
		m_context = context;
		m_applicationController = CApplicationController.instance(m_context);
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;

		fillBalloonsAndAnimations();
	}

	private Integer image(String imagePrefix) {
		return ImageService.getImageThumbId(m_context, imagePrefix);
	}

	/**
	 * Loads eight balloon ids from images b_1 to b_8, each with a single pop frame such as b_1_1,
	 * stored under the balloon's own id so the tag on a tapped view finds it.
	 */
	private void fillBalloonsAndAnimations() {
		m_balloons = new Integer[8];
		m_balloonAnimations = new HashMap<Integer, Integer[]>();

		for (int i = 0; i < m_balloons.length; ++i) {
			String imagePrefix = "b_" + Integer.toString(i + 1);
			m_balloons[i] = image(imagePrefix);
			Integer[] balloonAnimation = new Integer[1];
			for (int c = 0; c < balloonAnimation.length; ++c) {
				String imageName = imagePrefix + "_" + Integer.toString(c + 1);
				balloonAnimation[c] = image(imageName);
				Log.i("", "add to animation: " + imageName + "; id = " + balloonAnimation[c]);
			}

			m_balloonAnimations.put(m_balloons[i],  balloonAnimation);
		}
	}

	public void StartActivity() {
		m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
		// Window features must be requested before setContentView below, which is why this runs
		// first.
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Below Jelly Bean full screen is set with a window flag; from Jelly Bean on it is set
		// with a system UI visibility flag on the decor view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { 
			m_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		} else { 
			m_dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);  
		} 

		m_dialog.setContentView(R.layout.feedback_page);

		final RelativeLayout layout = new RelativeLayout(m_context);
		layout.setLayoutDirection(LayoutDirection.LTR);
		ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight);
		// Sets a dim amount of 20 percent; unlike the nine-balloon page, this one adds no
		// FLAG_DIM_BEHIND itself.
		WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		m_dialog.getWindow().setAttributes(lp);
		// Touches outside the window do not close it, so the dialog stays up until the timed
		// dismissal.
		m_dialog.setCanceledOnTouchOutside(false);
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_dialog.addContentView(layout, mainLayoutParams);

		m_dialog.show();
		// Set before ShowBalloons schedules anything, so the timed dismissal also reaches the
		// finish listener.
		m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				m_activityFinishListener.finishActivity();
			}
		});

		ShowBalloons(layout);
	}

	private void ShowBalloons(final RelativeLayout layout) {
		// Indexed by position after the shuffle; the tap handler sets a flag and the fly-off
		// removal reads it.
		final boolean[] balloonPopped = new boolean[m_balloons.length];
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_examAudioPlayer.playApplause();				
			}
		}, 300);
		
		RandomService.shuffle(m_balloons);
		// generate a balloon for each balloon image
		for (int i = 0; i < m_balloons.length; ++i) {
			final int balloonIndex = i;
			// One sixth of the display width, e.g. 1080 * 10 / 60 = 180 pixels; balloonX is capped
			// at width minus this so the balloon stays on screen, with the loop index passed as
			// the lower bound.
			final int balloonWidth = m_displayWidth * 10 / 60;
			final int balloonX = RandomService.rand(i, m_displayWidth-balloonWidth);
			final Integer balloonId = m_balloons[balloonIndex];
			// All balloons share this 300 ms delay, so they launch together as the applause
			// starts.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final View balloonView = ImageService.addImageWithWidthToLayout(
							balloonId, balloonWidth, layout,
							balloonX, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
					balloonView.setTag(balloonId);
					balloonPopped[balloonIndex] = false;

					// On a 1920 pixel screen the balloon starts 384 pixels below its
					// bottom-aligned place and rises to 2112 pixels above it, clear of the top
					// edge.
					final int startY = m_displayHeight * 2 / 10;
					final int endY = -m_displayHeight * 11 / 10;
					final boolean sprintballoon = isSprintballoon();

					final ObjectAnimator balloonSizeAnimation = ObjectAnimator.ofPropertyValuesHolder(
							balloonView,
							PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1f),
							PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1f));
					balloonSizeAnimation.setDuration(sprintballoon ? 100 : 200);

					// flight duration, shorter for sprint balloons
					long speed = RandomService.rand(80, 100) * 6000L / 100L;
					// A flight drawn as 100 percent of 6000 ms lasts 6000 ms; a sprint balloon
					// with rand(6, 8) of 6 keeps 6000 * 6 / 10 = 3600 ms.
					if (sprintballoon) {
						speed = speed * RandomService.rand(6, 8) / 10L;
					}
					Animator balloonMotion = ObjectAnimator.ofFloat(balloonView, "translationY", startY, endY);
					balloonMotion.setDuration(speed);

					final AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.play(balloonMotion).with(balloonSizeAnimation);
					animatorSet.start();

					balloonView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {
							m_examAudioPlayer.playRawAudioFile(R.raw.balloon_pop);
							// Cancelling stops the balloon where it was tapped, at its current
							// height and scale.
							animatorSet.cancel();

							Integer[] balloonAnimationSource = m_balloonAnimations.get(view.getTag());
							final AnimationDrawable balloonAnimation = new AnimationDrawable();
							long duration = 0;
							// With the single frame here duration becomes 100 ms, which holds the
							// 70 ms pop image before the view is removed.
							for (int c = 0; c < balloonAnimationSource.length; ++c) {
								duration += 100;
								balloonAnimation.addFrame(m_context.getResources().getDrawable(balloonAnimationSource[c]), 70);
								Log.i("", "add frame #" + c + "; id = " + balloonAnimationSource[c]);
							}
							balloonAnimation.setOneShot(true);
							view.setBackgroundDrawable(balloonAnimation);
							balloonAnimation.start();

							// Lets the fly-off removal below skip this view, which the delayed
							// runnable that follows removes.
							balloonPopped[balloonIndex] = true;
							final long animationDuration = duration;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									balloonAnimation.stop();
									MemoryManagement.removeView(view);
								}
							}, animationDuration);
						}
					});

					// Fires 100 ms after the planned flight end and removes only balloons that
					// were never tapped.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!balloonPopped[balloonIndex]) {
								MemoryManagement.removeView(balloonView);
							}
						}
					}, speed + 100);
				}

				// Chooses a sprint balloon when rand(1, 100) returns 15 or less.
				private boolean isSprintballoon() {
					return RandomService.rand(1, 100) <= 15;
				}
			}, 300);
		}
		// close the page once the longest flight (300 + 6000 ms) has ended and its balloon is gone
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewService.SafeDismiss(m_dialog);
			}
		}, 6400);
	}
}
