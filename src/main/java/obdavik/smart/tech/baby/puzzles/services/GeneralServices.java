/*
 * Adds shared page controls, namely music and sound toggle buttons, and records settings and page
 * events through an analytics logger. Each toggle reads the current state to pick its first image,
 * and on a tap plays a click, flips the state and switches the image to match. Music state lives
 * in the application controller, while sound state sits in static CExamAudioPlayer methods, so
 * every page sees the same settings.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;

public class GeneralServices 
{
	private AnalyticsLogger m_analyticsLogger;
	private Activity m_context;	
	private CApplicationController m_applicationController;
	private int m_displayWidth;
	private int m_displayHeight;
	private CExamAudioPlayer m_examAudioPlayer;
	
	/**
	 * The controller is fetched first because the shared audio player comes from it; the display
	 * size is read once and kept for later use.
	 */
	public GeneralServices(Activity context)
	{
		m_applicationController = CApplicationController.instance(context);
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
		m_context = context;		
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();

		m_analyticsLogger = new AnalyticsLogger(m_context);
	}

	public boolean shallShowMoreAppsButton() 
	{
		return true;
	} 

	public void AddRemoveAdsButton(RelativeLayout pageToLoadButtonOn, Integer delAdsButtonId, int screenPart,
			int width, int height) 
	{
	}

	/**
	 * The starting image follows the controller's music state, so a page built while music is off
	 * shows soundOffButtonId.
	 */
	public void AddMusicButton(final RelativeLayout pageToLoadButtonOn, final Integer soundOnButtonId, final Integer soundOffButtonId, 
			int buttonWidth, int horizontalDisplacement,
			int verticalDisplacement) 
	{
		View musicButton = ImageService.addImageWithWidthToLayout(m_applicationController.isMusicEnabled() ? soundOnButtonId : soundOffButtonId, buttonWidth, pageToLoadButtonOn,
				horizontalDisplacement, verticalDisplacement, 0, 0, -1, null);
		musicButton.setOnClickListener(
			new View.OnClickListener() 
			{
	
				@Override
				public void onClick(View v) 
				{
					m_examAudioPlayer.playSimpleClickSound();
					// The setting is flipped before the background is chosen, so the new image
					// reflects the new state.
					revertMusicSetting();
					v.setBackgroundResource(m_applicationController.isMusicEnabled() ? soundOnButtonId : soundOffButtonId);
				}

				// Logs the event for the state being switched to, then applies it: music that is
				// on is turned off, and music that is off is turned on.
				private void revertMusicSetting() 
				{
					if (m_applicationController.isMusicEnabled())
					{
						m_analyticsLogger.logEvent("setting", "music", "off");
						m_applicationController.turnMusicOff();
					}
					else
					{
						m_analyticsLogger.logEvent("setting", "music", "on");
						m_applicationController.turnMusicOn(true);
					}
				}
	
			});
	}
	
	public void AddHelpPointer(RelativeLayout pageToLoad, int verticalPreviousButtonPlacementShift, Point destinationToPointAt, Point fromSource, long orientationAnimationDuration, long displacementAnimationDuration, int numberOfTimesToAnimate)
	{
		
	}

	/**
	 * Only records a more-apps event with the analytics logger.
	 */
	public void LoadMoreAppsPage(int moreAppsButtonId)
	{
		m_analyticsLogger.logEvent("more-apps");
	}

	/**
	 * Mirrors AddMusicButton, but it reads and flips the static sound state in CExamAudioPlayer
	 * and logs no analytics event.
	 */
	public void AddSoundButton(final RelativeLayout pageToLoadButtonOn, final Integer soundOnButtonId, final Integer soundOffButtonId, 
			int buttonWidth, int horizontalDisplacement,
			int verticalDisplacement) 
	{
		View soundButton =  ImageService.addImageWithWidthToLayout(CExamAudioPlayer.isSoundOn() ? soundOnButtonId : soundOffButtonId, buttonWidth, pageToLoadButtonOn,
				horizontalDisplacement, verticalDisplacement, 0, 0, -1, null);
		soundButton.setOnClickListener(
				new View.OnClickListener() 
				{
		
					@Override
					public void onClick(View v) 
					{
						m_examAudioPlayer.playSimpleClickSound();
						revertSoundSetting();
						v.setBackgroundResource(CExamAudioPlayer.isSoundOn() ? soundOnButtonId : soundOffButtonId);
					}
					// Flips the global sound flag; the click sound is played before this runs, so
					// the click plays under the old setting.
					private void revertSoundSetting() 
					{
						if (CExamAudioPlayer.isSoundOn())
						{
							CExamAudioPlayer.turnSoundOff();
						}
						else
						{
							CExamAudioPlayer.turnSoundOn();
						}
					}
		
				});
	}
	
	public ImageView AddMoreAppsButton(RelativeLayout pageToLoadButtonOn, int multiplayerButtonId, int screenPart, int widthAsScreenPercentage, int horizontalFromStart) 
	{
		return null;
		
	}

	public void AddRateUsButton(RelativeLayout pageToLoadButtonOn , Integer resid, int screenPart,
			int widthAsScreenPercentage, int horizontalFromStart) 
	{
		
	}

}
