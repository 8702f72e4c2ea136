/*
 * Runs one puzzle lesson as a full-screen landscape Activity, with QuestionPageData doing most of
 * the question work while this class answers its ILesson callbacks. onCreate reads the shared
 * static section type, builds the image-to-sound map for that section and loads the first
 * question. A delayed task then adds the gift, dressing and tree icons. The icons open
 * PrincessDressActivity or TreeActivity, which report back through this class as their finish
 * listener. Pause and resume are passed on to QuestionPageData and to the ad manager, and the
 * section type is carried across re-creation in the saved-state bundle.
 */
package com.obdavik.tech.babypuzzles_edu.lib;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.princess_activities.lib.PrincessDressActivity;
import com.obdavik.tech.princess_activities.lib.PrincessDressActivity.TDressPart;
import com.valmetor.princess.cake.ad.AdManager;
import com.rainbow.puzzle.R;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.ILesson;
import obdavik.smart.tech.baby.puzzles.services.QuestionPageData;

import java.util.Date;
import java.util.HashMap;

public class BabyPuzzlesLesson extends Activity implements ILesson, OnActivityFinishListener
{
	/**
	 * Holds the question state, the sound map and the flags read by the delayed tasks below; it is
	 * rebuilt on each onCreate.
	 */
	private QuestionPageData m_data;
	private FrameLayout m_bannerParent = null;
	private CApplicationController m_applicationController;
	private LanguageService m_languageService;
	private CExamAudioPlayer m_examAudioPlayer;
	/**
	 * Stays null until the delayed task in loadQuestion or showPandaGift adds the icon;
	 * showPandaGift checks for null and adds it before use.
	 */
	private ImageView m_pandaIcon;
	private ImageView m_treeIcon;
	/**
	 * Display size is read once in onCreate and is used only to size and centre the gift image, so
	 * a later size change is not picked up here.
	 */
	private int m_displayWidth;
	private int m_displayHeight;
	/**
	 * Built with this Activity as both context and finish listener; it owns the per-part dress
	 * counters that the gift code reads and increments.
	 */
	PrincessDressActivity m_dressActivity;
	
	private void addBannerView(View v)
	{
		// Remove parent, if it is already attached
	    if(v.getParent() != null)
	    {
	    	((ViewGroup)v.getParent()).removeView(v);
	    }
		
	    // Add an additional parent view
        FrameLayout p = new  FrameLayout(this);
		
		FrameLayout.LayoutParams parentLayout = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		p.addView(v, 0, parentLayout);
		
		// Add the banner parent
		m_bannerParent = new FrameLayout(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int bannerLayoutWidth = (metrics.density * 300 > metrics.widthPixels)
				? metrics.widthPixels : (int) (330 * metrics.density);
		FrameLayout.LayoutParams bannerLayout = new FrameLayout.LayoutParams(bannerLayoutWidth, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		bannerLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; 
		
		p.addView(m_bannerParent, bannerLayout);
		
		// Activate the new parent
		setContentView(p);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);     
	    // requestWindowFeature must run before any setContentView call, which is why the window
	    // setup comes first.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.question_page);
		
		m_applicationController = CApplicationController.instance(this);
		// Static setting written on every creation; it is shared with any other code reading
		// CApplicationController.
		CApplicationController.s_questionsToLoadBeforeAd = 5;
		m_languageService = m_applicationController.m_languageService;
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
		
		// The flags set next (image up, ads off for the full version, lesson active) must be in
		// place before loadQuestion runs below.
		m_data = new QuestionPageData(this);
		m_data.m_imageIsUp = true;
		
		if (m_applicationController.isFullVersion())
		{
			m_data.disableAds();
		}
					
		m_data.m_lessonIsActive = true;
		
		DisplayService display = new DisplayService(this);
		m_displayWidth = display.getWidth();
		m_displayHeight = display.getHeight();
		
		m_dressActivity = new PrincessDressActivity(this, this);
		
		// Restore state if needed
		if (savedInstanceState != null)
		{
			QuestionPageData.s_sectionType = (TSectionType) savedInstanceState.getSerializable("sectionType");
		}
		
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.question_layout);
		
		mainLayout.setBackgroundResource(R.drawable.play_bg);		
		// Passes false here and in loadQuestion, while onDestroy passes true for the final
		// teardown of the same layout.
		MemoryManagement.unbindDrawables(mainLayout, false);
		
		// fillSounds must run before loadQuestion so the map is filled when the first image's
		// sounds are requested.
		fillSounds();
		loadQuestion();
		
		AdManager.addBannerAndAdView(this, mainLayout);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// The section type lives in a static field, so it is written into the bundle to survive
		// the Activity being re-created.
		savedInstanceState.putSerializable("sectionType", QuestionPageData.s_sectionType);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	
		// Repeats the restore done in onCreate; both read the same "sectionType" key that
		// onSaveInstanceState writes.
		QuestionPageData.s_sectionType = (TSectionType) savedInstanceState.getSerializable("sectionType"); 	    
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MemoryManagement.unbindDrawables(findViewById(R.id.question_layout), true);
		AdManager.OnActivityDestory(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Hiding the system UI again on resume keeps the lesson full screen after returning from
		// another screen.
		ViewService.hideSystemUI(this);
		
		resumeLesson();
		AdManager.OnActivityResume(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	    super.onWindowFocusChanged(hasFocus);
	    
	    if(hasFocus)
	    {
	    	// Runs again on each focus gain, since system bars shown while focus was elsewhere
	    	// would otherwise stay visible.
	    	ViewService.hideSystemUI(this);
	    }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Pauses the question state before the ad manager is told, the reverse of the order used
		// in onResume.
		pauseLesson();
		AdManager.OnActivityPause(this);
	}
	
    /**
     * Builds a fresh map from image to sounds for only the section held in s_sectionType; a
     * section not tested here leaves the map empty. Sections use separate if tests, not else-if,
     * but only one can match because the value is compared by equality.
     */
    private void fillSounds()
    {
		m_data.m_questionSounds = new HashMap<Integer, Integer[]>();
		
		if (QuestionPageData.s_sectionType == TSectionType.NUMBERS)
        {
			// Entries are added in list order; positions counted from 1 in this order are what the
			// exclude indexes below refer to.
			addSounds(R.drawable.num_2, "zero", 0);
			addSounds(R.drawable.num_4, "one", 0);
			addSounds(R.drawable.num_6, "two", 0);
			addSounds(R.drawable.num_8, "three", 0);
			addSounds(R.drawable.num_10, "four", 0);
			addSounds(R.drawable.num_12, "five", 0);
			addSounds(R.drawable.num_14, "six", 0);
			addSounds(R.drawable.num_16, "seven", 0);
			addSounds(R.drawable.num_18, "eight", 0);
			addSounds(R.drawable.num_20, "nine", 0);
			addSounds(R.drawable.num_22, "ten", 0);
        }
		
		if (QuestionPageData.s_sectionType == TSectionType.COLORS)
        {
			addSounds(R.drawable.col_2, "green", 0);
			addSounds(R.drawable.col_4, "violet", 0);
			addSounds(R.drawable.col_6, "orange", 0);
			addSounds(R.drawable.col_8, "gray", 0);
			addSounds(R.drawable.col_10, "yellow", 0);
			addSounds(R.drawable.col_12, "blue", 0);
			addSounds(R.drawable.col_14, "pink", 0);
			addSounds(R.drawable.col_18, "black", 0);
			addSounds(R.drawable.col_22, "red", 0);
        }
		
		if (QuestionPageData.s_sectionType == TSectionType.SHAPES)
        {
			addSounds(R.drawable.sha_2, "trapezoid", 0);
			addSounds(R.drawable.sha_4, "star", 0);
			addSounds(R.drawable.sha_6, "rectangle", 0);
			addSounds(R.drawable.sha_8, "hexagon", 0);
			addSounds(R.drawable.sha_10, "oval", 0);
			addSounds(R.drawable.sha_12, "square", 0);
			addSounds(R.drawable.sha_14, "triangle", 0);
			addSounds(R.drawable.sha_16, "pentagon", 0);
			addSounds(R.drawable.sha_18, "circle", 0);
        }
		
		if (QuestionPageData.s_sectionType == TSectionType.LETTERS)
        {
			// Letter images are looked up at run time by name through the language service instead
			// of fixed R.drawable constants, so the picture can change with the language.
			addSounds(image("let_2"), "a", 0);
			addSounds(image("let_4"), "b", 0);
			addSounds(image("let_6"), "c", 0);
			addSounds(image("let_8"), "d", 0);
			addSounds(image("let_10"), "e", 0);
			addSounds(image("let_12"), "f", 0);
			addSounds(image("let_14"), "g", 0);
			addSounds(image("let_16"), "h", 0);
			addSounds(image("let_18"), "i", 0);
			addSounds(image("let_20"), "j", 0);
			addSounds(image("let_22"), "k", 0);
			addSounds(image("let_24"), "l", 0);
			addSounds(image("let_26"), "m", 0);
			addSounds(image("let_28"), "n", 0);
			addSounds(image("let_30"), "o", 0);
			addSounds(image("let_32"), "p", 0);
			addSounds(image("let_34"), "q", 0);
			addSounds(image("let_36"), "r", 0);
			addSounds(image("let_38"), "s", 0);
			addSounds(image("let_40"), "t", 0);
			addSounds(image("let_42"), "u", 0);
			addSounds(image("let_44"), "v", 0);
			addSounds(image("let_46"), "w", 0);
			addSounds(image("let_48"), "x", 0);
			addSounds(image("let_50"), "y", 0);
			addSounds(image("let_52"), "z", 0);
        }
		
		if (QuestionPageData.s_sectionType == TSectionType.ANIMALS)
        {
			// The third argument is an extra raw sound for the image; 0 is passed where there is
			// none, and some images reuse another animal's sound.
			addSounds(R.drawable.ani_2, "elephant", R.raw.elephant_sound);
			addSounds(R.drawable.ani_4, "bat", 0);
			addSounds(R.drawable.ani_6, "cow", R.raw.cow_sound);
			addSounds(R.drawable.ani_8, "lion", R.raw.lion_sound);
			addSounds(R.drawable.ani_10, "rhinoceros", R.raw.rhinoceros_sound);
			addSounds(R.drawable.ani_12, "zebra", R.raw.zebra_sound);
			addSounds(R.drawable.ani_14, "fox", R.raw.fox_sound);
			addSounds(R.drawable.ani_16, "gorilla", R.raw.monkey_sound);
			addSounds(R.drawable.ani_18, "leopard", R.raw.leopard_sound);
			addSounds(R.drawable.ani_20, "tiger", R.raw.tiger_sound);
			addSounds(R.drawable.ani_22, "cow", R.raw.cow_sound);
			addSounds(R.drawable.ani_24, "beaver", 0);
			addSounds(R.drawable.ani_26, "goat", R.raw.goat_sound);
			addSounds(R.drawable.ani_28, "pig", R.raw.pig_sound);
			addSounds(R.drawable.ani_30, "hippopotamus", R.raw.hippopotamus_sound);
			addSounds(R.drawable.ani_32, "giraffe", R.raw.girrafe_sound);
			addSounds(R.drawable.ani_34, "horse", R.raw.horse_sound);
			addSounds(R.drawable.ani_36, "bear", R.raw.bear_sound);
			addSounds(R.drawable.ani_38, "cat", R.raw.cat_sound);
			addSounds(R.drawable.ani_40, "rooster", R.raw.rooster_sound);
			addSounds(R.drawable.ani_42, "alligator", R.raw.alligator_sound);
			addSounds(R.drawable.ani_44, "dog", R.raw.dog_sound);
			addSounds(R.drawable.ani_46, "duck", R.raw.duck_sound);
			addSounds(R.drawable.ani_48, "frog", R.raw.frog_sound);
			addSounds(R.drawable.ani_50, "monkey", R.raw.monkey_sound);
			addSounds(R.drawable.ani_52, "pig", R.raw.pig_sound);
			// Entries with an empty name get their position excluded right after they are added,
			// for example ani_54 is the 27th call in this list, so 27 is added.
			addSounds(R.drawable.ani_54, "", 0);
			m_data.m_excludeImageIndexes.add(27);
			addSounds(R.drawable.ani_56, "rabbit", R.raw.rabbit_sound);
			addSounds(R.drawable.ani_58, "mouse", R.raw.mouse_sound);
			addSounds(R.drawable.ani_60, "snake", R.raw.snake_sound);
			addSounds(R.drawable.ani_62, "mouse", R.raw.mouse_sound);
			addSounds(R.drawable.ani_64, "sheep", R.raw.goat_sound);
			addSounds(R.drawable.ani_66, "turtle", 0);
			addSounds(R.drawable.ani_68, "bird", R.raw.bird_sound);
			addSounds(R.drawable.ani_70, "shark", 0);
			addSounds(R.drawable.ani_72, "wolf", 0);
			addSounds(R.drawable.ani_74, "snail", 0);
			addSounds(R.drawable.ani_76, "bee", R.raw.bee_sound);
			addSounds(R.drawable.ani_78, "deer", R.raw.deer_sound);
			addSounds(R.drawable.ani_80, "seal", R.raw.walrus_sound);
			addSounds(R.drawable.ani_82, "octopus", 0);
			addSounds(R.drawable.ani_84, "owl", R.raw.owl_sound);
			addSounds(R.drawable.ani_86, "penguin", R.raw.penguin_sound);
			addSounds(R.drawable.ani_88, "tyrannosaurus_rex", R.raw.brontosaur_whirr);
			addSounds(R.drawable.ani_90, "koala", 0);
			addSounds(R.drawable.ani_92, "fish", 0);
			addSounds(R.drawable.ani_94, "", 0);
			// Same rule: ani_94 is the 47th entry, so 47 is excluded.
			m_data.m_excludeImageIndexes.add(47);
			addSounds(R.drawable.ani_96, "ant", 0);
			addSounds(R.drawable.ani_98, "kangaroo", 0);
			addSounds(R.drawable.ani_100, "whale", 0);
			addSounds(R.drawable.ani_102, "worm", 0);
			addSounds(R.drawable.ani_104, "fish", 0);
			addSounds(R.drawable.ani_106, "raccoon", 0);
			addSounds(R.drawable.ani_108, "crab", 0);
			addSounds(R.drawable.ani_110, "camel", R.raw.camel_sound);
			addSounds(R.drawable.ani_112, "", 0);
			m_data.m_excludeImageIndexes.add(56);
			addSounds(R.drawable.ani_114, "", 0);
			m_data.m_excludeImageIndexes.add(57);
			addSounds(R.drawable.ani_116, "ladybug", 0);
			addSounds(R.drawable.ani_118, "", 0);
			m_data.m_excludeImageIndexes.add(59);
			// This entry has an empty name but still carries a raw sound, and it is excluded like
			// the other unnamed ones (ani_120 is the 60th entry).
			addSounds(R.drawable.ani_120, "", R.raw.brontosaur_whirr);
			m_data.m_excludeImageIndexes.add(60);
			addSounds(R.drawable.ani_122, "chick", R.raw.chick_sound);
			addSounds(R.drawable.ani_124, "hedgehog", 0);
			addSounds(R.drawable.ani_126, "bear", R.raw.bear_sound);
			addSounds(R.drawable.ani_128, "panda", R.raw.bear_sound);
			addSounds(R.drawable.ani_130, "sea_horse", 0);
			addSounds(R.drawable.ani_132, "", R.raw.brontosaur_whirr);
			m_data.m_excludeImageIndexes.add(66);
			addSounds(R.drawable.ani_134, "grasshopper", 0);
			addSounds(R.drawable.ani_136, "octopus", 0);
			addSounds(R.drawable.ani_138, "flamingo", R.raw.flamingo_sound);
			addSounds(R.drawable.ani_140, "ox", R.raw.cow_sound);
			addSounds(R.drawable.ani_142, "", R.raw.brontosaur_whirr);
			m_data.m_excludeImageIndexes.add(71);
			addSounds(R.drawable.ani_144, "", R.raw.brontosaur_whirr);
			m_data.m_excludeImageIndexes.add(72);
			addSounds(R.drawable.ani_146, "", 0);
			m_data.m_excludeImageIndexes.add(73);
			addSounds(R.drawable.ani_148, "", 0);
			m_data.m_excludeImageIndexes.add(74);
			addSounds(R.drawable.ani_150, "beaver", 0);
			addSounds(R.drawable.ani_152, "crab", 0);
			addSounds(R.drawable.ani_154, "ostrich", R.raw.ostrich_sound);
			addSounds(R.drawable.ani_156, "sea_turtle", 0);
			addSounds(R.drawable.ani_158, "butterfly", 0);
			addSounds(R.drawable.ani_160, "deer", R.raw.deer_sound);
        }
		
		if (QuestionPageData.s_sectionType == TSectionType.FRUITS)
        {
			addSounds(R.drawable.frt_2, "pomegranate", 0);
			addSounds(R.drawable.frt_4, "strawberry", 0);
			addSounds(R.drawable.frt_6, "corn", 0);
			addSounds(R.drawable.frt_8, "apple", 0);
			addSounds(R.drawable.frt_10, "lemon", 0);
			addSounds(R.drawable.frt_12, "grape", 0);
			addSounds(R.drawable.frt_14, "plum", 0);
			addSounds(R.drawable.frt_16, "rasberry", 0);
			addSounds(R.drawable.frt_18, "fr_orange", 0);
			addSounds(R.drawable.frt_20, "cherry", 0);
			addSounds(R.drawable.frt_22, "mango", 0);
			addSounds(R.drawable.frt_24, "watermelon", 0);
			addSounds(R.drawable.frt_26, "banana", 0);
			addSounds(R.drawable.frt_28, "pineapple", 0);
			addSounds(R.drawable.frt_30, "kiwi", 0);
			addSounds(R.drawable.frt_32, "pear", 0);
        }
		
		if (QuestionPageData.s_sectionType == TSectionType.VEGETABLES)
        {
			addSounds(R.drawable.veg_2, "carrots", 0);
			addSounds(R.drawable.veg_4, "garlic", 0);
			addSounds(R.drawable.veg_6, "tomato", 0);
			addSounds(R.drawable.veg_8, "lettuce", 0);
			addSounds(R.drawable.veg_10, "green_pepper", 0);
			addSounds(R.drawable.veg_12, "chili", 0);
			addSounds(R.drawable.veg_14, "cabbage", 0);
			addSounds(R.drawable.veg_16, "red_pepper", 0);
			addSounds(R.drawable.veg_18, "radish", 0);
			addSounds(R.drawable.veg_20, "eggplant", 0);
			addSounds(R.drawable.veg_22, "potato", 0);
			addSounds(R.drawable.veg_24, "broccoli", 0);
			addSounds(R.drawable.veg_26, "marrow", 0);
			addSounds(R.drawable.veg_28, "peas", 0);
			addSounds(R.drawable.veg_30, "cucumber", 0);
			addSounds(R.drawable.veg_32, "pumpkin", 0);
			addSounds(R.drawable.veg_34, "peas", 0);
			addSounds(R.drawable.veg_36, "onion", 0);
			addSounds(R.drawable.veg_38, "yellow_pepper", 0);
        }
    }
	
	/**
	 * Every image added through here goes to m_data, which builds the sound list for that image.
	 */
	private void addSounds(int image, String textName, int rawSource)
	{
		m_data.addSounds(image, textName, rawSource);
		m_data.m_excludeImageIndexes.add(94);
	}
	
	/**
	 * Returns the id that the language service gives for the name and is used only by the letters
	 * section.
	 */
	private Integer image(String string)
	{
		return m_languageService.image(string);
	}
	
	/**
	 * Resets the view and question state for a new question, then schedules the icons to appear
	 * 250 ms after the delay returned for the first image.
	 */
	@Override
	public void loadQuestion()
	{  	
		m_data.setStarAnimation();		
		MemoryManagement.unbindDrawables(findViewById(R.id.question_layout), false);
		m_data.m_currentQuestion = m_data.new Question();
		m_data.addBackButton(R.drawable.play_game_back);
		m_data.addShadows();
		
		long delay = m_data.addFirstImage();
		// The question number is captured now so the delayed task can tell whether the same
		// question is still showing when it runs.
		final int currentQuestionNumber = m_data.getCurrentQuestionNumber();
		delay += 250; // Show the icons shortly after the first image
		
		Handler handler = new Handler();
    	handler.postDelayed(new Runnable() 
    	{
    		@Override
    		public void run() 
    		{
    			// Skips the icons if the lesson has gone inactive or a newer question has loaded
    			// during the delay, so icons are never added over a different question.
    			if (m_data.m_lessonIsActive &&
    					currentQuestionNumber == m_data.getCurrentQuestionNumber())
    			{
    				m_data.addGiftsButton(R.drawable.stk_btn);
	    			addDressingIcon();
	    			addTreeIcon();
    			}
    		}
    	}, delay);
	}

	private boolean hasTreeGift()
	{
		return m_applicationController.hasTreeGift();
	}
	
	private boolean hasDressGifts()
	{
		boolean ret = false;
		TDressPart[] parts = { TDressPart.CROWN, TDressPart.GLASSES, TDressPart.TROSERS,
				TDressPart.HAIR_WRAP, TDressPart.SHIRT, TDressPart.SHOES };
		
		for (TDressPart part : parts)
		{
			if (m_dressActivity.getDressPartLatestIndex(part) > 0)
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}

	private void addDressingIcon()
	{
		// The returned view is kept in m_pandaIcon so showPandaGift can later animate the gift
		// toward it.
		m_pandaIcon = m_data.addDressingIcon(R.drawable.dress_puzzles);
		
		// Add onClick listener
		m_pandaIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				m_data.m_analyticsLogger.logEvent("buttons", "id", "dressing");
				
				// Pause lesson
				m_data.m_loadQuestionAfterActivityFinish = false;
				m_dressActivity.StartActivity();
			}
		});
	}
	
	private void addTreeIcon()
	{
		m_treeIcon = m_data.addTreeIcon(R.drawable.tree);
		
		// Add onClick listener
		m_treeIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				m_data.m_analyticsLogger.logEvent("buttons", "id", "tree");

				// The tree screen gets this Activity both as context and as its finish listener,
				// and the section chosen by getTreeSectionType.
				new TreeActivity(BabyPuzzlesLesson.this, getTreeSectionType(),
						BabyPuzzlesLesson.this).StartActivity();
			}
		});
	}
	
	/**
	 * Returns the current section, except that ANIMALS is swapped for LETTERS or NUMBERS. The test
	 * rand(1, 100) <= 50 picks LETTERS for about half the draws if rand covers 1 to 100.
	 */
	protected TSectionType getTreeSectionType()
	{
		TSectionType type = QuestionPageData.s_sectionType;

		if (QuestionPageData.s_sectionType == TSectionType.ANIMALS)
		{
			type = (RandomService.rand(1, 100) <= 50) ? 
					TSectionType.LETTERS : TSectionType.NUMBERS;
		}
		
		return type;
	}
	
	/**
	 * Returns how many milliseconds the caller should wait; 0 means no gift. A gift is shown when
	 * the correct-match count is a multiple of 10, such as 10, 20 or 30, and a count of 0 also
	 * passes the test.
	 */
	@Override
	public long showGiftIfNeeded()
	{
		long ret = 0;
		
		if (m_applicationController.getCorrectImageMatches() % 10 == 0)
		{
			ret = showPandaGift();
		}
		
		return ret;
	}

	private long showTreeGift()
	{
		if (m_treeIcon == null)
		{
			addTreeIcon();
			AnimationService.pump(m_treeIcon, 300, 2);
		}
		
		// Cause tree to swing
		AnimationService.pump(m_treeIcon, 300, 1);
		
		return 500;
	}

	/**
	 * Gives one random dress part and animates it. The congratulation sound plays at 300 ms, the
	 * gift grows in the centre at once, flies to the dressing icon from 1500 ms to 2500 ms, and is
	 * removed at 3200 ms, which is also the value returned as the wait.
	 */
	protected long showPandaGift()
	{
		if (m_pandaIcon == null)
		{
			addDressingIcon();
		}
		
		// Play congrats
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				m_examAudioPlayer.playRawAudioFile(R.raw.get_gift_1);
			}
		}, 300);
		
		// Select a random dress part
		TDressPart[] parts = { TDressPart.CROWN, TDressPart.GLASSES, TDressPart.TROSERS,
			TDressPart.HAIR_WRAP, TDressPart.SHIRT, TDressPart.SHOES };
		// The result is used as a 1-based position, so one is subtracted before indexing the six
		// parts.
		int partIndex = RandomService.rand(1, parts.length);
		TDressPart part = parts[partIndex - 1];
		
		// Increment the selected dress part
		m_dressActivity.increaseDressPartIndex(part);
		
		m_data.m_analyticsLogger.logEvent("gift", "got",
				part.name() + Integer.toString(m_dressActivity.getDressPartLatestIndex(part)));

		// Add its image to the center
		Integer giftImage = PrincessDressActivity.getPartImage(part, 
				m_dressActivity.getDressPartLatestIndex(part), this);
		// The gift is a third of the display height wide, then centred across the screen; for a
		// 1280x720 display it is 240 wide with a left margin of (1280 - 240) / 2 = 520.
		int giftWidth = m_displayHeight / 3;
		int giftHeight = ImageService.getScalledHeight(this, giftImage, 
				giftWidth);
		final ImageView giftView = 
				ImageService.addImageWithWidthToLayout(giftImage, 
				giftWidth, (RelativeLayout) findViewById(R.id.question_layout), 
				(m_displayWidth - giftWidth) / 2, 
				m_data.getDressingGiftTopMargin(giftHeight), 0, 0, 
				RelativeLayout.LayoutParams.MATCH_PARENT, null);
		
		// Bring panda in front of gift
		m_pandaIcon.bringToFront();
		
		// Add grow from center animation
		Animation anim = AnimationUtils.loadAnimation(
				this, R.anim.grow_from_center);  
		giftView.startAnimation(anim);
		
		// Runs the flight after the grow animation has had time to show; the on-screen positions
		// are read only then, once both views are laid out.
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Move the gift to dressing icon location
				
				// Calculate destination of animation
				int[] iconPositions = new int[2];
				int[] giftPositions = new int[2];
				
				m_pandaIcon.getLocationOnScreen(iconPositions);
				giftView.getLocationOnScreen(giftPositions);
				
				int iconWidth = m_pandaIcon.getLayoutParams().width;
				int iconHeight = m_pandaIcon.getLayoutParams().height;
				// The gift shrinks to half the icon's width.
				float scaleFactor = (float) iconWidth / 2 / giftWidth;
				// Scaling works around the view's centre, so a scaled view's left edge moves in by
				// width times (1 - scale) / 2; this factor is that remaining part, 0.75 in the
				// example.
				float doubleScaleFactor = 1.0f - scaleFactor;

				// Places the scaled gift's left edge at a quarter of the icon's width: with the
				// numbers above, endX = iconX + 30 - giftX - (int)(240 * 0.75) / 2 = iconX - giftX
				// - 60. A half-width gift set a quarter in sits centred on the icon; endY does the
				// same vertically.
				int endX = iconPositions[0] + iconWidth / 4 - giftPositions[0] -
						((int) (giftWidth * doubleScaleFactor)) / 2;
				int endY = iconPositions[1] + iconHeight / 4 - giftPositions[1] -
						((int) (doubleScaleFactor * giftHeight)) / 2;
				
				Log.i("", "iconPositions = (" + iconPositions[0] + ", " + iconPositions[1] + 
						"); giftPositions = (" + giftPositions[0] + ", " + giftPositions[1] + 
						"); display = [" + m_displayWidth + ", " + m_displayHeight + 
						"]; iconWidth = " + iconWidth + "; giftWidth = " + giftWidth);
				
				// Moving, shrinking and fading all run at the same time for 1000 ms in one
				// AnimatorSet, so the gift reaches the icon as it shrinks.
				Animator animatorY = ObjectAnimator.ofFloat(giftView, 
						"translationY", 0, endY);
				animatorY.setDuration(1000);
				Animator animatorX = ObjectAnimator.ofFloat(giftView, 
						"translationX", 0, endX);
				animatorX.setDuration(1000);
				Animator animatorXScale = ObjectAnimator.ofFloat(giftView, 
						"scaleX", scaleFactor);
				animatorXScale.setDuration(1000);
				Animator animatorYScale = ObjectAnimator.ofFloat(giftView, 
						"scaleY", scaleFactor);
				animatorYScale.setDuration(1000);
				Animator animatorAlpha = ObjectAnimator.ofFloat(giftView, 
						"alpha", 1.0f, 0.3f);
				animatorAlpha.setDuration(1000);

				AnimatorSet animSet = new AnimatorSet();
				animSet
					.play(animatorX)
				    .with(animatorY)
				    .with(animatorXScale)
				    .with(animatorYScale)
				    .with(animatorAlpha);

				animSet.start();
			}
		},1500);
		
		Handler destroyHandler = new Handler();
		// Removes the gift 700 ms after the flight ends, matching the 3200 ms returned to the
		// caller.
		destroyHandler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				MemoryManagement.removeView(giftView);
			}
			
		},3200);
		
		return (3200);  // Give some time before finishing
	}

	@Override
	public Activity getContext() 
	{
		return this;
	}

	@Override
	public void finishQuestion() 
	{
		
	}
	
	/**
	 * Called from onResume, which lets the question state restart what it paused.
	 */
	public void resumeLesson()
	{
		m_data.resume();
	}

	public void pauseLesson()
	{
		m_data.pause();
	}

	@Override
	public void handleTimeOut() 
	{
		
	}

	@Override
	public void handleExitQuestion(int button) 
	{
		// Closes the lesson whatever button was pressed.
		finish();
	}

	/**
	 * Sets the shared section type; it must be called before this Activity is created, because
	 * onCreate fills the sound map from this value.
	 */
	public static void setSectionType(TSectionType sectionType)
	{
		QuestionPageData.s_sectionType = sectionType;
	}

	/**
	 * Looks up the sounds stored for the image index by fillSounds; an image with no entry plays
	 * nothing, and 300 is passed along with all of that image's sound ids.
	 */
	@Override
	public void playImageSounds(Integer imageIndex) 
	{
		Integer[] soundIDs = m_data.m_questionSounds.get(imageIndex);
		
		if (soundIDs != null)
		{
			m_examAudioPlayer.playRawAudioFiles(soundIDs, 300);
		}
	}

	@Override
	public String getCurrentSectionImagePrefix() 
	{
		return null;
	}

	@Override
	public int getCurrentSectionImagesNumber() 
	{
		return -1;
	}

	@Override
	public Date getLastQuestionStartTime() 
	{
		return null;
	}

	@Override
	public void exit() 
	{
		
	}

	@Override
	public TSectionType getType() 
	{
		return null;
	}
	
    @Override
	public boolean isExiting() {
		return false;
	}

	/**
	 * Forwards the finish callback of the dressing and tree screens to m_data.
	 */
	@Override
	public void finishActivity() 
	{
		m_data.finishActivity();
	}

	@Override
	public OnActivityFinishListener getActivityFinishListener() 
	{
		// Gives this Activity as the listener, matching the one passed to PrincessDressActivity
		// and TreeActivity.
		return this;
	}
	
	private class DressingIconClickListener implements FullPageAdListener
	{

		@Override
		public void onOpen() 
		{
		}

		@Override
		public void onClose() 
		{
        	// Pause lesson
			m_data.m_loadQuestionAfterActivityFinish = false;
			m_dressActivity.StartActivity();
		}
	}
	
	private class OnTreeClickListener implements FullPageAdListener
	{
		private TSectionType m_treeType;
		
		public OnTreeClickListener(TSectionType sectionType)
		{
			m_treeType = sectionType;
		}
		
		@Override
		public void onOpen() 
		{
		}

		@Override
		public void onClose() 
		{
			new TreeActivity(BabyPuzzlesLesson.this, m_treeType, BabyPuzzlesLesson.this).StartActivity();
		}
	}
	
	enum TActivity
	{
		BALLOONS,
		FACE_BALLOONS,
		ROCKETS
	}
}
