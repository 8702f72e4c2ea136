/*
 * Builds a full-screen landscape menu of puzzle sections and starts a lesson activity for the
 * section a child taps. onCreate takes the shared audio player and language service from the
 * application controller, then reaches loadSectionPages(1), either directly or through
 * loadMainMenu. loadSectionPages rebuilds the main layout as a top band, a paged horizontal scroll
 * of section icons and a bottom band. The scroll view reports page changes through
 * startScrollToPage, which pumps the icon of that page. Lifecycle methods drive background music
 * through the controller; m_keepMusicWhenStoppingActivity is raised before a lesson starts so
 * pausing and stopping leave the music running.
 */
package com.obdavik.tech.babypuzzles_edu.lib;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.HorizontalPageScrollView;
import com.obdavik.tech.general.utils.IPageScrollListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.rainbow.puzzle.R;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.GeneralServices;
import obdavik.smart.tech.baby.puzzles.services.ILesson;

import java.io.IOException;
import java.io.InputStream;

public class BabyPuzzles extends     Activity 
implements IPageScrollListener,
OnLanguageChangeListener
{ 
	/**
	 * Screen size in pixels, read once in onCreate; the layout helpers scale design values laid
	 * out for a 1280x768 screen against these.
	 */
	private int 					m_displayHeight;
	private int 					m_displayWidth;
	private int 					m_sectionsNumber;
	/**
	 * 1-based section position; overwritten by addSectionIcon while icons are built and by
	 * startScrollToPage, whose delayed pump compares against it.
	 */
	private int 					m_activeSection;
	/**
	 * Saved under "onSectionsPage" so a recreated activity knows the section pages were showing.
	 */
	private boolean 				m_onSectionsPage;
	private boolean 				m_isFirstPageActive;
	/**
	 * Set just before a lesson is launched and cleared in onStart, so music survives only the
	 * switch to the lesson.
	 */
	private boolean 				m_keepMusicWhenStoppingActivity;

	private HorizontalPageScrollView m_scrollView;
	private CApplicationController 	m_applicationController;
	private GeneralServices 		m_generalServices;
	private RelativeLayout 			m_sectionIconsLayout;
	private CExamAudioPlayer 		m_examAudioPlayer;
	private LanguageService 		m_languageService;
	private DisplayService 			m_displayService;
	private ImageView 				m_moreApps;
	private ImageView 				m_languageFlag;
	private ImageView 				m_playImage;
	private ImageView 				m_train;
	private ImageView 				m_trainFace;
	private ImageView 				m_title;
	private ImageView 				m_sun;
	private ImageView 				m_cloud;
	private ImageView 				m_flower;
	private ImageView 				m_animal;

	/**
	 * Parallel to m_animals and m_animalsAnimation: the flower listener uses one random index for
	 * all three, so they must keep the same length and order.
	 */
	Integer[] 						m_animalSounds = 
		{	R.raw.cow_sound,
		R.raw.rabbit_sound,
		R.raw.girrafe_sound,
		R.raw.cat_sound,
		};

	Integer[] 						m_animals = 
		{	R.drawable.cow_1,
		R.drawable.rabbit_1,
		R.drawable.giraff_1,
		R.drawable.cat_1,
		};

	Integer[] 						m_animalsAnimation = 
		{	R.drawable.cow_animation,
		R.drawable.rabbit_animation,
		R.drawable.giraff_animation,
		R.drawable.cat_animation,
		};
	
	/**
	 * Order of icons on the section page; the entry at 1-based position n gets view id n and child
	 * index n-1 in m_sectionIconsLayout.
	 */
	private ILesson.TSectionType[] 	m_sections =
		{	ILesson.TSectionType.ANIMALS,
		ILesson.TSectionType.LETTERS,
		ILesson.TSectionType.COLORS,
		ILesson.TSectionType.FRUITS,
		ILesson.TSectionType.NUMBERS,
		ILesson.TSectionType.SHAPES,
		ILesson.TSectionType.VEGETABLES
		};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);        
		// Removes the title-bar of the program.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested before setContentView, as Android requires, and the
		// window is made full screen before the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.main_menu);
		// The controller must exist before the next lines, which take the audio player and
		// language service from it.
		m_applicationController = CApplicationController.instance(this);
		
		this.m_displayService = new DisplayService(this);
		this.m_examAudioPlayer = this.m_applicationController.m_examAudioPlayer;
		this.m_languageService = this.m_applicationController.m_languageService;

		m_displayWidth = m_displayService.getWidth();
		m_displayHeight = m_displayService.getHeight();
		m_sectionIconsLayout = null;
		m_sectionsNumber = m_sections.length;
		m_isFirstPageActive = true;
		m_generalServices = new GeneralServices(this);

		this.m_applicationController.onAppStart();
		getSectionIconDimensions();
		
		m_onSectionsPage = false;
		
		if(savedInstanceState != null)
		{
			m_onSectionsPage = savedInstanceState.getBoolean("onSectionsPage");
		}
		
		// Both branches end on section page 1; the else path also plays a click sound through
		// loadMainMenu.
		if(m_onSectionsPage)
		{
			m_isFirstPageActive = false;
			loadSectionPages(1);
		}
		else
		{
			loadMainMenu(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Pass on the activity result to the helper for handling
	    Log.i("","onActivityResult("+requestCode+","+resultCode+","+data);
	    // Billing results are handled by the controller, not by this activity.
	    m_applicationController.handleBillingActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);

		// The key must match the one read back in onCreate and onRestoreInstanceState.
		savedInstanceState.putBoolean("onSectionsPage",m_onSectionsPage);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		m_onSectionsPage = savedInstanceState.getBoolean("onSectionsPage");
	}


/**
 * Plays a click, marks the first page inactive and rebuilds the section pages from page 1; reached
 * from onCreate and from the home button.
 */
private void loadMainMenu(boolean i_showInterstitialAd)
{

	this.m_examAudioPlayer.playSimpleClickSound();
	m_isFirstPageActive = false;
	
	
	loadSectionPages(1);
}

private int getMenuTopMargin()
{
	// 15 px on a 1280 px wide screen; on a 1920 px screen 1920*15/1280 = 22 after integer
	// division.
	return 	m_displayWidth*15/1280;
}

private int getMenuSideMargin()
{
	return 	m_displayWidth*15/1280;
}

private int getMenuButtonWidth()
{
	return 	m_displayWidth*100/1280;
}

/**
 * Spreads the remaining width evenly between four buttons, or five when the more-apps button is
 * shown. At width 1280 with four buttons: 1280 - 400 - 30 = 850 free, 850/3 = 283 px; with five:
 * 750/4 = 187 px.
 */
private int getIntbetweenMenuButtonsMargin()
{
	int  iCount = 4;
	
	if(m_generalServices.shallShowMoreAppsButton())
		iCount = 5;
	
	int freeSpace = m_displayWidth - (iCount * getMenuButtonWidth()) - 2*getMenuSideMargin();
	return (freeSpace / (iCount - 1));
}

	private void addSoundButton(RelativeLayout layout)
	{
		// The sound button sits in slot 1, or slot 2 when more-apps is shown; slot k starts at
		// side margin + k*(gap + button). At 1280 wide with four buttons that is 15 + 383 = 398
		// px.
		m_generalServices.AddSoundButton(layout,
				R.drawable.sound_on,R.drawable.sound_off,
				getMenuButtonWidth(),
				getMenuSideMargin()+ (m_generalServices.shallShowMoreAppsButton() ? 2 : 1 )*(getIntbetweenMenuButtonsMargin() + getMenuButtonWidth()),
				getMenuTopMargin());
	}

	private void addMusicButton(RelativeLayout layout)
	{
		// The music button takes the slot after the sound button: 15 + 2*383 = 781 px at 1280 wide
		// with four buttons.
		m_generalServices.AddMusicButton(layout,
				R.drawable.music_on,R.drawable.music_off,
				getMenuButtonWidth(),
				getMenuSideMargin()+ (m_generalServices.shallShowMoreAppsButton() ? 3 : 2 )*(getIntbetweenMenuButtonsMargin() + getMenuButtonWidth()),
				getMenuTopMargin());
	}
	
	/**
	 * A click on container replays the frame animation on animatedView's background and plays the
	 * sound. animatedView needs an AnimationDrawable background and an Integer tag set beforehand,
	 * or the casts fail. Tag 1 means ready and 0 means playing; the tag returns to 1 after the
	 * longer of the animation and the sound, so clicks during playback are ignored.
	 */
	private void setObjectAnimationClickListener(ImageView container,final ImageView animatedView,final int soundResourceId)
	{
		container.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				long duration;
				AnimationDrawable frameAnimation =  (AnimationDrawable)animatedView.getBackground();
				
				// The tag marks whether the animation may be started again
				if((Integer)animatedView.getTag() == 1)
				{
					// Assumes every frame lasts as long as the first: 10 frames of 100 ms give
					// 1000 ms, and a 1500 ms sound would raise it to 1500.
					duration = frameAnimation.getNumberOfFrames() * frameAnimation.getDuration(0);
					animatedView.setTag(0);
					// Stopping first makes start() replay the sequence from its first frame.
					frameAnimation.stop();
					frameAnimation.start();
					
					// A resource id of 0 means the object has no sound.
					if(soundResourceId != 0)
					{
						m_examAudioPlayer.playRawAudioFile(soundResourceId);
						duration = Math.max(m_examAudioPlayer.getRawFileLength(soundResourceId),duration);
					}
					
					final Handler handler = new Handler();
					Runnable enableClick = new Runnable() {
	
						@Override
						public void run() {
							animatedView.setTag(1);
							
						}
					};
					handler.postDelayed(enableClick, duration);
				}	
			}
		});	
	}
	
	/**
	 * Views added later draw on top, so the train is at the back and the flowers in front. One
	 * second after building, a click is simulated on a random cloud, sun or flower so the scene
	 * starts moving.
	 */
	private void addObjects(RelativeLayout mainLayout)	
	{	addTrain(mainLayout);	
		addSun(mainLayout);	
		addCloud(mainLayout);	
		addFlowers(mainLayout);		
		final Handler handler = new Handler();
		Runnable start = new Runnable() {

			@Override
			public void run() {	getClikableObject().performClick();}
		};
		handler.postDelayed(start, 1000);
	}

	private View getClikableObject()
	{	View[] clickableObjects = {	m_cloud, m_sun,	m_flower };
		// One is subtracted so the draw, whose lower bound is 1, indexes the three views from 0.
		int  n = RandomService.rand(1, clickableObjects.length) -1;
		
		return clickableObjects[n];
	}
	
	private void addSun(RelativeLayout mainLayout)	
	{	int imgWidth = m_displayWidth*200/1280;
		int x = 		m_displayWidth*1050/1280;
		int y = 		m_displayHeight*12/768;
	
		m_sun = ImageService.addImageWithWidthToLayout(	R.drawable.sun_01,
				imgWidth, mainLayout, x,	y, 0, 0, -1, null);	
		m_sun.setBackgroundResource(R.drawable.sun_animation);	
		m_sun.setTag(1);	
		setObjectAnimationClickListener(m_sun,m_sun,R.raw.emn_3_sound);
	}
	
	private void addCloud(RelativeLayout mainLayout)	
	{	int imgWidth = m_displayWidth*320/1280;
		int x = m_displayWidth*34/1280; 
		int y = m_displayHeight*75/768;
		
		m_cloud = ImageService.addImageWithWidthToLayout(	R.drawable.clowd_00001,	imgWidth, mainLayout,x, y,	0,	0,	-1, null);	
		m_cloud.setBackgroundResource(R.drawable.cloud_animation);	
		m_cloud.setTag(1);
		setObjectAnimationClickListener(m_cloud,m_cloud,R.raw.rain_05_01);
	}
	
	/**
	 * The train is anchored to the bottom-right corner, its height scaled from the image's aspect
	 * ratio. The face is placed at fractions of the train image, 268/1121 across and 2685/6390
	 * down, so it stays on the train at any scale. Clicks on the train body animate the separate
	 * face view.
	 */
	private void addTrain(RelativeLayout mainLayout)	
	{	int imgWidth = 	m_displayWidth*1121/1280;
		int imgHeight = ImageService.getScalledHeight(this, R.drawable.train,imgWidth);
		int x = 		m_displayWidth-imgWidth;
		int y = 		m_displayHeight-imgHeight;

		m_train = ImageService.addImageWithWidthToLayout(	R.drawable.train,	imgWidth,
				mainLayout,x,	y, 0, 0, -1, null);		
		
		int faceWidth = 	m_displayWidth*84/1280;
		
		int faceX = 	x + imgWidth*268/1121;
		int faceY = 	y + imgHeight*2685/6390;
		
		m_trainFace = ImageService.addImageWithWidthToLayout(R.drawable.train_0, faceWidth, mainLayout, faceX,	faceY	,	0,	0,	-1, null);		
		m_trainFace.setBackgroundResource(R.drawable.train_animation);		
		m_trainFace.setTag(1);			
		setObjectAnimationClickListener(m_train,m_trainFace,R.raw.train_coming_01);	
	}

	/**
	 * The animal is added before the flowers so the flowers cover it. A click sets tag 0, picks a
	 * random animal, tilts it and raises it over 1.5 s; at 2 s its frame animation and sound start
	 * and the descent begins 2 s later, lasting 1.5 s. The click is enabled again at 2 + 3.5 = 5.5
	 * s, when the animal is back down.
	 */
	private void addFlowers(RelativeLayout mainLayout)	
	{	int imgWidth = 	m_displayWidth*234/1280;
		int imgHeight = ImageService.getScalledHeight(this, R.drawable.flowers,imgWidth);
		int x = 		m_displayWidth-imgWidth;
		int y = 		m_displayHeight-imgHeight;
		
		final int animalWidth	=   	m_displayWidth*150/1280;
		final int animalHeight	=   	(ImageService.getScalledHeight(this, m_animals[0],animalWidth));
		// The rise is 120% of the animal's height: a 150 px wide animal 200 px tall moves up 240
		// px and left 80 px.
		final int animalRise	=   	animalHeight*120/100;
		
		// The animal starts below the screen and rises from behind the flowers
		int animal_x = 	x + (imgWidth-animalWidth);
		int animal_y = 	m_displayHeight;
		int animal_right = 	0;
		int animal_bottom = 	-animalHeight;

		m_animal = ImageService.addImageWithWidthToLayout(	m_animals[0],	animalWidth,
				mainLayout,animal_x,	animal_y,animal_right,animal_bottom,	-1,null);		
		
		m_flower = ImageService.addImageWithWidthToLayout(	R.drawable.flowers,	imgWidth,
				mainLayout,x,	y, 0, 0, -1, null);		
		
		
		
		m_flower.setTag(1);

		m_flower.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(final View v) 
			{
				if((Integer)v.getTag() == 1)
				{
					v.setTag(0);
					
					int  n = RandomService.rand(1, m_animals.length) -1;
					final int animalAnimation = 	m_animalsAnimation[n];
					final int animalSound = 		m_animalSounds[n];

					m_animal.setBackgroundResource(animalAnimation);
					m_animal.setRotation(-20);
					
					ObjectAnimator movingUp = ObjectAnimator.ofFloat(m_animal, "translationY", 0f,  -animalRise); 
		            ObjectAnimator rotating = ObjectAnimator.ofFloat(m_animal, "translationX", 0f,  -animalRise/3);
		            movingUp .setDuration(1500);
		            rotating.setDuration(1500);
		            movingUp.start();
		            rotating.start();
		            
					final Handler handler = new Handler();
					Runnable hideAnimal = new Runnable() {
	
						@Override
						public void run()
						{	
							m_animal.setBackgroundResource(animalAnimation);
							// Every animal animation resource must be an AnimationDrawable, or
							// this cast fails.
							AnimationDrawable frameAnimation =  (AnimationDrawable)m_animal.getBackground();

							frameAnimation.stop();
							frameAnimation.start();
							
							
							m_examAudioPlayer.playRawAudioFile(animalSound);

							
							ObjectAnimator hideMovingUp = ObjectAnimator.ofFloat(m_animal, "translationY", -animalRise,  0f); 
				            ObjectAnimator hideRotating = ObjectAnimator.ofFloat(m_animal, "translationX", -animalRise/3, 0f);
				            hideMovingUp .setDuration(1500).setStartDelay(2000);
				            hideRotating.setDuration(1500).setStartDelay(2000);
				            hideMovingUp.start();
				            hideRotating.start();
							
				            
							final Handler handler = new Handler();
							Runnable enableClick = new Runnable() {
			
								@Override
								public void run() {	v.setTag(1);}
							};
							handler.postDelayed(enableClick, 3500);  
							
						}
					};
					handler.postDelayed(hideAnimal, 2000);  
					
				}
			}
		});	
	}
	
private int getSettingsButtonTopMargin()
{
	// A quarter of the button width: 30 px at 1280 wide.
	return 	getSettingsButtonWidth()/4;
}

private int getSettingsButtonWidth()
{
	return 	m_displayWidth*120/1280;
}

private int getPlayWidth()
{
	return 	m_displayWidth*120/1280;
}

/**
 * Each 1000 ms cycle swells the play button to 1.13 and lets it settle. Below t = 1/3 the
 * interpolator maps t to 2t, above it to (t+1)/2, both meeting at 2/3, then takes sin(pi*x). The
 * scale peaks at 250 ms, falls to about 0.87 of the swell by 333 ms, then eases to rest over the
 * remaining 667 ms.
 */
private void addPlayAnimation()
{
	int width = 	getPlayWidth();
	
	Interpolator interpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
	      if (t < 0.33333334F)
	        t = t * 2F;
	      else
	        t = (t + 1F) / 2F;

	      return (float) Math.sin(t * Math.PI);
		}
   };
	
	// The pivot is in pixels, width/2 on both axes, which is the centre of the square button.
	Animation animation = new ScaleAnimation(1, 1.13F, 1, 1.13F, width/2, width/2);

	animation.setRepeatCount(Animation.INFINITE);
	animation.setDuration(1000);
	animation.setInterpolator(interpolator);
	
	// Clearing first replaces any pulse already running on the view.
	m_playImage.clearAnimation();
	m_playImage.startAnimation(animation);
}

/**
 * Places a square play button in the centre of the layout with a repeating pulse; a click stops
 * the pulse and opens the section pages at page 1.
 */
private void addPlayButton(RelativeLayout mainLayout)
	{
		int width = 	getPlayWidth();
		
		m_playImage = new ImageView(this);
		m_playImage.setId(11);		
		
		
		m_playImage.setBackgroundResource(R.drawable.play_btn);
		
		RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(width, width);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(m_playImage, params);

		addPlayAnimation();
		
		m_playImage.setOnClickListener(new View.OnClickListener() 
 					{	@Override
	public void onClick(View v) {
		m_examAudioPlayer.playSimpleClickSound();
		m_playImage.clearAnimation();
		m_isFirstPageActive = false;
		loadSectionPages(1);
		}
	});
	}
	

@Override
protected void onStart() {
    super.onStart();
    
    // Applies the stored music preference each time the activity becomes visible.
    if(m_applicationController.isMusicEnabled())
    	m_applicationController.turnMusicOn(false);
	else
		m_applicationController.turnMusicOff();
    
	// Cleared here so that, after returning from a lesson, leaving this screen pauses or stops the
	// music again.
	m_keepMusicWhenStoppingActivity = false;
}

@Override
protected void onStop() {
	
	super.onStop();
	
	m_isFirstPageActive = false;
	
	// Music stops only when the activity is finishing and no lesson was just launched.
	if(!m_keepMusicWhenStoppingActivity && isFinishing())
	{
		m_applicationController.stopMusic();
	}
}
@Override
protected void onDestroy() 
{
	super.onDestroy();
	
	if(!m_keepMusicWhenStoppingActivity  && isFinishing() )
	{
		m_applicationController.stopMusic();
	}

	System.gc();
}

@Override
public void onResume() 
{
	super.onResume();

	// System bars are hidden again on every resume, and on regaining window focus below.
	ViewService.hideSystemUI(this);
	
	if (m_applicationController.isMusicEnabled())
		m_applicationController.turnMusicOn(true);
	
	updateAdIconSection();	
}


@Override
public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if(hasFocus) {
    	ViewService.hideSystemUI(this);
    }
}




@Override
public void onPause() {
        super.onPause();

	if (!m_keepMusicWhenStoppingActivity)
		m_applicationController.pauseMusic();
}

@Override
public void onBackPressed() 
{
	super.onBackPressed();
}

/**
 * Calls Activity's default back handling directly, bypassing any override of onBackPressed.
 */
protected void originalOnBackPressed() 
{
	super.onBackPressed();
}

private void addBackButton(RelativeLayout mainLayout)
{
	// Sized from the height: 100 px at 768 tall, 140 px at 1080, with a margin of a third of that.
	int width = 	m_displayHeight*100/768;
	int margin =	width/3;
	
	ImageView  backImg = ImageService.addImageWithWidthToLayout(R.drawable.home,width,mainLayout,margin,margin,0,0,-1,null);
	backImg.setOnClickListener(new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			m_examAudioPlayer.playClickExit();
			// The argument becomes true once the controller reports more than 60 minutes since
			// installation.
			loadMainMenu(m_applicationController.GetMinutesSinceInstallation() > 60);
		}
	});

}

	/**
	 * Decodes the image as RGB_565, two bytes per pixel with no alpha, so transparent areas turn
	 * opaque; a 1280x768 image takes 1,966,080 bytes instead of twice that as ARGB_8888. The
	 * stream is closed after decoding, and a failure to close is ignored.
	 */
	private  void setBackgroundDrawable(View mainView,int imageResourceId)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		InputStream stream = getResources().openRawResource(imageResourceId);
		Bitmap bitmap = BitmapFactory.decodeStream(stream,null, options);
		try { stream.close(); } catch (IOException e) { }
		
		mainView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}

private void loadSectionPages(int startPage)
{
	// Page numbers outside 1..m_sections.length leave the screen unchanged.
	if(startPage < 1 || startPage > m_sections.length)
		return;

	m_onSectionsPage = true;
	
	RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.main_layout);

	MemoryManagement.unbindDrawables(mainLayout,false);

	int displayWidth = m_displayService.getWidth();
	int displayHeight = m_displayService.getHeight();
	// The top band gets 25% of the height, the scroll 70% and the bottom band the rest, which
	// absorbs rounding: on 768 px that is 192, 537 and 39.
	int scrollHeight = 70 *  displayHeight/100;
	int topFixedHeight = 25 * displayHeight/100;
	
	RelativeLayout settingsLayout = new RelativeLayout(this);
	
	RelativeLayout.LayoutParams settingsLayoutParams =  new RelativeLayout.LayoutParams
			(RelativeLayout.LayoutParams.MATCH_PARENT,topFixedHeight);
	// Ids 12, 13 and 14 let each band's BELOW rule point at the band above it.
	settingsLayout.setId(12);
	
	RelativeLayout scrollLayout = new RelativeLayout(this);
	
	RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,scrollHeight);
	scrollLayoutParams.addRule(RelativeLayout.BELOW,settingsLayout.getId());
	scrollLayout.setId(13);


	View bottomLayout = new RelativeLayout(this);
	
	RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,displayHeight - scrollHeight - topFixedHeight);
	bottomLayoutParams.addRule(RelativeLayout.BELOW,scrollLayout.getId());
	bottomLayout.setId(14);
	
	mainLayout.addView(settingsLayout,settingsLayoutParams);
	mainLayout.addView(scrollLayout,scrollLayoutParams);
	mainLayout.addView(bottomLayout,bottomLayoutParams);
	
	// The home button is added after the bands, so it draws over the top band.
	addBackButton(mainLayout);
	
	setBackgroundDrawable(mainLayout,R.drawable.sections_bg_2);

	int itemWidth = getSectionIconDimensions();
	// On 1280x768 the icon is 499 px, so the margin is (1280 - 748)/3 = 177 px, one page step is
	// 676 px and the scroll content is 7*676 + 354 = 5086 px wide.
	int itemMargin = (displayWidth - (itemWidth*3/2))/3;

	// This activity is the page listener, and each page is one icon plus one margin wide.
	HorizontalPageScrollView scrollView = new HorizontalPageScrollView(this, this,m_sections.length, itemWidth+itemMargin);
	int scrollingWidth = m_sectionsNumber*(itemWidth+itemMargin) + 2*itemMargin;	
		
	RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
			scrollingWidth,scrollHeight);
	scrollView.setHorizontalScrollBarEnabled(false);

	// Centres the icons vertically in the scroll band: (537 - 499)/2 = 19 px on 1280x768.
	int icon_top_margin = (scrollHeight - getSectionIconDimensions())/2;
	
	m_sectionIconsLayout = new RelativeLayout(this);
	
	scrollView.addView(m_sectionIconsLayout,new RelativeLayout.LayoutParams(
			scrollingWidth,RelativeLayout.LayoutParams.MATCH_PARENT));

	RelativeLayout layoutElement =  null;
	
	// Each icon is placed right of the one returned before it; the first gets no RIGHT_OF rule.
	for(int n = 1; n <= m_sections.length; n++)
	{
		layoutElement = addSectionIcon(n,
				layoutElement,
				itemWidth,itemMargin,
				icon_top_margin);
		
	}	
	
	scrollLayout.addView(scrollView,scrollViewParams);
	
	startScrollToPage(startPage);
}

/**
 * Creates one section icon with view id sectionPosition and adds it at child index
 * sectionPosition-1, the index startScrollToPage reads back. It also overwrites m_activeSection.
 * An ADS_ICON entry gets only its layout slot, with no background or click handling. A locked
 * section shows a lock and ignores clicks beyond the click sound.
 */
private RelativeLayout addSectionIcon(
		int sectionPosition,
		RelativeLayout parentLayout,
		int iconWidth,
		int margin,
		int top_margin
		)
{
	m_activeSection = sectionPosition;
	
	final RelativeLayout sectionIcon = new RelativeLayout(this);
	RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(iconWidth,iconWidth);
	ILesson.TSectionType sectionType = m_sections[m_activeSection - 1];
	final boolean isSectionForPurchase;
	final Integer sectionIconBackground = getSectionIcon(sectionType);
	final ILesson.TSectionType sectionTypeFinal =  sectionType;
	
	sectionIcon.setId(m_activeSection);
	
	if(parentLayout != null) layoutParams.addRule(RelativeLayout.RIGHT_OF, parentLayout.getId());
	// The first and last icons get a double outer margin
	layoutParams.setMargins(parentLayout == null ? 2*margin : margin, top_margin, m_activeSection == m_sections.length ? 2*margin : 0, top_margin);
	
	if(sectionTypeFinal != ILesson.TSectionType.ADS_ICON)
	{
		isSectionForPurchase = m_applicationController.isSectionForPurchase(sectionTypeFinal);

		setBackgroundDrawable(sectionIcon,sectionIconBackground.intValue());
		
		if(isSectionForPurchase)
		{
			
			// The lock is 129/650 of the icon, centred horizontally, its top at 400/650 down: on a
			// 499 px icon that is 99 px at (200, 307).
			int lockSize = iconWidth*129/650;

			ImageService.addImageWithWidthToLayout(
					R.drawable.lock,lockSize,sectionIcon,
					(iconWidth - lockSize)/2,
					iconWidth*400/650,
					0,0,-1,null
					);
		}
		
		sectionIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				m_examAudioPlayer.playClickSectionIcon();
				if(!isSectionForPurchase)
				{
					// The section type is stored before the lesson activity starts so the lesson
					// can read it; the keep flag then lets the music continue across the switch.
					BabyPuzzlesLesson.setSectionType(sectionTypeFinal);
					
					m_keepMusicWhenStoppingActivity = true;
					startActivity(new Intent(BabyPuzzles.this, BabyPuzzlesLesson.class));
					
				}
			}
		});	
	}
	
	m_sectionIconsLayout.addView(sectionIcon, (m_activeSection-1), layoutParams);
	
	return sectionIcon;
}

protected int getSectionClickShowAdPercentenge()
{
	// 100 once the controller counts at least one correct image match, otherwise 0.
	return ((m_applicationController.getCorrectImageMatches() > 0) ? 100  : 0);

}

private Integer getSectionIcon(ILesson.TSectionType i_sectionType) {
	switch(i_sectionType)
	{
	case ANIMALS: 		return R.drawable.sec_animals;
	case LETTERS: 		return R.drawable.sec_letters;
	case COLORS: 		return R.drawable.sec_colors;
	case FRUITS: 		return R.drawable.sec_fruits;
	case NUMBERS: 		return R.drawable.sec_numbers;
	case SHAPES: 		return R.drawable.sec_shapes;
	case VEGETABLES: 	return R.drawable.sec_veg;
	}
	
	// Types without an icon, such as ADS_ICON, yield 0; addSectionIcon never decodes a background
	// for ADS_ICON.
	return 0;
}

private int getSectionIconDimensions()
{
	// The smaller of 45% of the width and 65% of the height: on 1280x768 that is min(576, 499) =
	// 499 px.
	return Math.min(45*m_displayWidth/100 , 65*m_displayHeight/100) ;
}


/**
 * Called by the scroll view and at the end of loadSectionPages. After 400 ms the icon at child
 * index iPage-1 gets a 600 ms pump, unless the activity is finishing or a later call has changed
 * the active page.
 */
@Override
public void startScrollToPage(final int  iPage)
{
	m_activeSection = iPage;
	final Handler handler = new Handler();
	Runnable pumpIcon = new Runnable() {
		
		@Override
		public void run()
		{
			if(!isFinishing())
			{
				// Only pump the icon if no other page was selected meanwhile
				if(m_activeSection == iPage)
				{
					View v = m_sectionIconsLayout.getChildAt(m_activeSection - 1);
					
					int animationTime = 600;
					
					if(v != null)
						AnimationService.pump(v, animationTime,0);
				}
			}
		}
	};
	
	handler.postDelayed(pumpIcon, 400);
}
	

@Override
public void changeLanguage() 
{
	// Shows the flag icon of the language the language service currently holds.
	m_languageFlag.setBackgroundResource(m_languageService.getCurrentLanguageFlagIcon());
}

private void updateAdIconSection()
{
}

protected void loadPurchasePopUp()
{
}
}
