/*
 * Runs the app's landscape, full-screen start screen. It draws a scene of a train, sun, cloud and
 * a flower patch; tapping these plays frame animations and sounds, and a pulsing play button opens
 * BabyPuzzles. It can instead build a horizontally paged strip of section icons, where tapping an
 * unlocked icon hands its section type to BabyPuzzlesLesson and starts it. All sizes are scaled
 * from a 1280x768 reference by the display size captured in onCreate. The saved "onSectionsPage"
 * flag chooses which screen is built, and m_keepMusicWhenStoppingActivity lets a lesson launch
 * keep the music running through onPause/onStop.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;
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
import com.valmetor.princess.cake.ad.AdManager;
import com.valmetor.princess.cake.ad.AdManager.DialogCallback;
import com.rainbow.puzzle.R;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.GeneralServices;
import obdavik.smart.tech.baby.puzzles.services.ILesson.TSectionType;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements IPageScrollListener so the section scroll view can call startScrollToPage, and
 * OnLanguageChangeListener so language changes reach changeLanguage.
 */
public class BabyPuzzlesMain extends Activity implements IPageScrollListener, OnLanguageChangeListener {
    private CApplicationController m_applicationController;
    private CExamAudioPlayer m_examAudioPlayer;
    private LanguageService m_languageService;
    private DisplayService m_displayService;
    private GeneralServices m_generalServices;

    /**
     * Copy of m_sections.length set in onCreate; it drives the icon loop, the scroll view's page
     * count and the strip width.
     */
    private int m_sectionsNumber;

    /**
     * True while the section strip is shown; written to and read from the instance-state bundle so
     * a recreated activity rebuilds the same screen.
     */
    private boolean m_onSectionsPage;

    private HorizontalPageScrollView m_scrollView;
    private RelativeLayout m_sectionIconsLayout;

    /**
     * 1-based section index; addSectionIcon overwrites it with each icon's number while building,
     * and startScrollToPage sets it to the target page so a stale delayed pump can detect it was
     * superseded.
     */
    private int m_activeSection;

    private ImageView m_title;
    private ImageView m_train;
    private ImageView m_trainFace;
    private ImageView m_sun;
    private ImageView m_cloud;
    private ImageView m_flower;
    private ImageView m_animal;
    /**
     * m_animalSounds, m_animals and m_animalsAnimation are parallel arrays read with one shared
     * random index in addFlowers, so they must keep the same length and order.
     */
    Integer[] m_animalSounds = {
            R.raw.cow_sound,
            R.raw.rabbit_sound,
            R.raw.girrafe_sound,
            R.raw.cat_sound};

    Integer[] m_animals = {
            R.drawable.cow_1,
            R.drawable.rabbit_1,
            R.drawable.giraff_1,
            R.drawable.cat_1};
    Integer[] m_animalsAnimation = {
            R.drawable.cow_animation,
            R.drawable.rabbit_animation,
            R.drawable.giraff_animation,
            R.drawable.cat_animation};

    private ImageView m_languageFlag;
    private ImageView m_playImage;

    private ImageView m_moreApps;

    /**
     * The order here fixes the icons' left-to-right order, their view ids (1..n) and the page
     * numbers passed to loadSectionPages and startScrollToPage.
     */
    private TSectionType[] m_sections = {
            TSectionType.ANIMALS,
            TSectionType.LETTERS,
            TSectionType.COLORS,
            TSectionType.FRUITS,
            TSectionType.NUMBERS,
            TSectionType.SHAPES,
            TSectionType.VEGETABLES
    };
    /**
     * Captured once in onCreate; every size and position helper below scales from these.
     */
    private int m_displayWidth;
    private int m_displayHeight;
    private boolean m_isFirstPageActive;
    /**
     * Set just before starting a lesson so onPause, onStop and onDestroy leave the music alone;
     * onStart resets it to false.
     */
    private boolean m_keepMusicWhenStoppingActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.main_menu);
        // The audio player and language service come from the shared controller rather than being
        // created here.
        m_applicationController = CApplicationController.instance(this);
        m_displayService = new DisplayService(this);
        m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
        m_languageService = m_applicationController.m_languageService;
        m_displayWidth = m_displayService.getWidth();
        m_displayHeight = m_displayService.getHeight();
        m_sectionIconsLayout = null;
        m_sectionsNumber = m_sections.length;
        m_isFirstPageActive = true;
        m_generalServices = new GeneralServices(this);
        m_applicationController.onAppStart();
        getSectionIconDimensions();
        m_onSectionsPage = false;
        // When recreated while the section strip was shown, the strip is rebuilt at page 1 and the
        // method returns early, so the ad SDK init and banner below only run on the main-menu
        // path.
        if (savedInstanceState != null) {
            m_onSectionsPage = savedInstanceState.getBoolean("onSectionsPage");
        }
        if (m_onSectionsPage) {
            m_isFirstPageActive = false;
            loadSectionPages(1);
            return;
        }

        loadMainMenu(false);

        AdManager.InitTTSdk(this);
        // The banner is attached to the first child of the content root, which is the inflated
        // main_menu layout.
        ViewGroup contentView = ((ViewGroup) findViewById(android.R.id.content));
        View content = contentView.getChildAt(0);
        AdManager.addBannerAndAdView(this, content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        m_applicationController.handleBillingActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Same key is read back in onCreate and onRestoreInstanceState.
        savedInstanceState.putBoolean("onSectionsPage", m_onSectionsPage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onRestoreInstanceState runs after onStart, by which time onCreate has already acted on
        // this flag; this only refreshes the field.
        m_onSectionsPage = savedInstanceState.getBoolean("onSectionsPage");
    }

    /**
     * Clears the old drawables from the root layout, then rebuilds the scene. Views added later
     * draw above earlier ones, so the scene objects sit under the play, music and sound buttons.
     */
    private void loadMainMenu(boolean isAdIconVisible) {

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        MemoryManagement.unbindDrawables(mainLayout, true);

        // add background
        setBackgroundDrawable(mainLayout, R.drawable.first_bg);
        addObjects(mainLayout);
        addPlayButton(mainLayout);
        addMusicButton(mainLayout);
        addSoundButton(mainLayout);
    }


    private int getMenuTopMargin() {
        // Scaled from 1280: on a 1920-wide display this gives 22 px.
        return m_displayWidth * 15 / 1280;
    }

    private int getMenuSideMargin() {
        return m_displayWidth * 15 / 1280;
    }

    private int getMenuButtonWidth() {
        // On a 1920-wide display this gives 150 px.
        return m_displayWidth * 100 / 1280;
    }

    private int getIntbetweenMenuButtonsMargin() {
        int buttonsCount = m_generalServices.shallShowMoreAppsButton() ? 5 : 4;
        // Spreads the buttons across the width: at 1280 px with 4 buttons, (1280 - 400 - 30) / 3 =
        // 283 px; with 5 buttons, (1280 - 500 - 30) / 4 = 187 px after integer division.
        return (m_displayWidth - (buttonsCount * getMenuButtonWidth()) - getMenuSideMargin() * 2) / (buttonsCount - 1);
    }

    private void addSoundButton(RelativeLayout mainLayout) {
        // GeneralServices builds the toggle; this passes 20 where addMusicButton passes 40 plus
        // one button width.
        m_generalServices.AddSoundButton(mainLayout, R.drawable.sound_on, R.drawable.sound_off, getMenuButtonWidth(), 20, getMenuTopMargin());
    }

    private void addMusicButton(RelativeLayout mainLayout) {
        m_generalServices.AddMusicButton(mainLayout, R.drawable.music_on, R.drawable.music_off, getMenuButtonWidth(), 40 + getMenuButtonWidth(), getMenuTopMargin());
    }

    /**
     * Clicks on imageView play the AnimationDrawable background of objectBackground, which lets
     * the train body drive the separate face view. The Integer tag on objectBackground is a busy
     * flag: 1 means idle, 0 means playing, so taps during playback are ignored.
     */
    private void setObjectAnimationClickListener(final ImageView imageView, final ImageView objectBackground, final int soundId) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The cast requires the background to be an animation-list drawable; each add*
                // method sets it before installing this listener.
                final AnimationDrawable objectAnimation = (AnimationDrawable) objectBackground.getBackground();
                int tag = (Integer) objectBackground.getTag();
                if (tag == 1) {
                    // Length is estimated from the first frame's duration times the frame count;
                    // 10 frames of 100 ms give 1000 ms.
                    long total = objectAnimation.getDuration(0) * objectAnimation.getNumberOfFrames();


                    objectBackground.setTag(0);
                    // start() has no effect on an AnimationDrawable that is already running, so
                    // stop() first makes it restart from the first frame.
                    objectAnimation.stop();
                    objectAnimation.start();
                    long maxValue = total;
                    // A sound id of 0 means no sound; otherwise the lock lasts the longer of
                    // animation and audio, e.g. 1000 ms animation with 2500 ms audio stays locked
                    // 2500 ms.
                    if (soundId != 0) {
                        m_examAudioPlayer.playRawAudioFile(soundId);
                        maxValue = Math.max(m_examAudioPlayer.getRawFileLength(soundId), total);
                    }
                    // Re-enables clicks once the animation and sound are expected to have
                    // finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            objectBackground.setTag(1);
                        }

                    }, maxValue);
                }
            }
        });
    }

    /**
     * The train is added first so the sun, cloud and flowers draw above it. One second later a
     * random one of cloud, sun or flower is clicked programmatically, so the scene animates
     * without a tap.
     */
    private void addObjects(RelativeLayout mainLayout) {
        addTrain(mainLayout);
        addSun(mainLayout);
        addCloud(mainLayout);
        addFlowers(mainLayout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getClikableObject().performClick();
            }
        }, 1000);

    }

    private View getClikableObject() {
        View views[] = {m_cloud, m_sun, m_flower};
        // The random value is treated as 1-based and shifted to an array index.
        return views[RandomService.rand(1, views.length) - 1];
    }

    private void addSun(RelativeLayout mainLayout) {
        // Sun is 200/1280 of the width at (1050/1280, 12/768) of the display; at 1280x768 that is
        // 200 px wide at (1050, 12).
        int objectWidth = 200 * m_displayWidth / 1280;
        int sunSrcId = R.drawable.sun_01;
        m_sun = ImageService.addImageWithWidthToLayout(sunSrcId, objectWidth, mainLayout, m_displayWidth * 1050 / 1280, m_displayHeight * 12 / 768, 0, 0, -1, null);
        m_sun.setBackgroundResource(R.drawable.sun_animation);
        m_sun.setTag(1);
        setObjectAnimationClickListener(m_sun, m_sun, R.raw.emn_3_sound);
    }

    private void addCloud(RelativeLayout mainLayout) {
        // Cloud is 320/1280 of the width at (34/1280, 75/768) of the display.
        int objectWidth = 320 * m_displayWidth / 1280;
        int cloudSrcId = R.drawable.clowd_00001;
        m_cloud = ImageService.addImageWithWidthToLayout(cloudSrcId, objectWidth, mainLayout, m_displayWidth * 34 / 1280, m_displayHeight * 75 / 768, 0, 0, -1, null);
        m_cloud.setBackgroundResource(R.drawable.cloud_animation);
        m_cloud.setTag(1);
        setObjectAnimationClickListener(m_cloud, m_cloud, R.raw.rain_05_01);
    }

    private void addTrain(RelativeLayout mainLayout) {
        // The train spans 1121/1280 of the width and is pinned to the bottom-right corner: at 1280
        // px it is 1121 px wide at x = 159, with y leaving room for its scaled height.
        int trainWidth = 1121 * m_displayWidth / 1280;
        int trainSrcId = R.drawable.train;
        int trainScalledHeight = ImageService.getScalledHeight(this, trainSrcId, trainWidth);
        int trainX = m_displayWidth - trainWidth;
        int trainY = m_displayHeight - trainScalledHeight;
        m_train = ImageService.addImageWithWidthToLayout(trainSrcId, trainWidth, mainLayout, trainX, trainY, 0, 0, -1, null);
        int faceWidth = 84 * m_displayWidth / 1280;
        // The face is placed at fixed fractions of the train bitmap (268/1121 across, 2685/6390
        // down), so it stays on the same spot of the train at any scale. Clicks on the train body
        // animate this face.
        m_trainFace = ImageService.addImageWithWidthToLayout(R.drawable.train_0, faceWidth, mainLayout, trainX + trainWidth * 268 / 1121, trainY + trainScalledHeight * 2685 / 6390, 0, 0, -1, null);
        m_trainFace.setBackgroundResource(R.drawable.train_animation);
        m_trainFace.setTag(1);
        setObjectAnimationClickListener(m_train, m_trainFace, R.raw.train_coming_01);
    }

    private void addFlowers(RelativeLayout mainLayout) {
        // The flowers sit in the bottom-right corner. The animal shares their right edge (flowersX
        // + flowersWidth - animalWidth) and starts with its top at the display height, below the
        // visible screen.
        int flowersWidth = 234 * m_displayWidth / 1280;
        int flowersSrcId = R.drawable.flowers;
        int flowersScalledHeight = ImageService.getScalledHeight(this, flowersSrcId, flowersWidth);
        int flowersX = m_displayWidth - flowersWidth;
        int flowersY = m_displayHeight - flowersScalledHeight;
        int animalWidth = 150 * m_displayWidth / 1280;
        int animalScalledHeight = ImageService.getScalledHeight(this, m_animals[0], animalWidth);
        int animalX = flowersX + (flowersWidth - animalWidth);
        int animalY = m_displayHeight;
        // Jump height is 120% of the animal's scaled height; a 200 px tall animal rises 240 px and
        // shifts 80 px left.
        final int animalJumpHeight = animalScalledHeight * 120 / 100;
        m_animal = ImageService.addImageWithWidthToLayout(m_animals[0], animalWidth, mainLayout, animalX, animalY, 0, m_displayHeight - (animalY + animalScalledHeight), -1, null);
        // Added after the animal, so the flowers draw over it.
        m_flower = ImageService.addImageWithWidthToLayout(flowersSrcId, flowersWidth, mainLayout, flowersX, flowersY, 0, 0, -1, null);
        m_flower.setTag(1);
        m_flower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same busy-flag convention as setObjectAnimationClickListener, kept on the flower
                // view itself.
                int tag = (Integer) v.getTag();
                if (tag == 1) {
                    v.setTag(0);
                    // One index picks the matching animation and sound from the parallel arrays.
                    int index = RandomService.rand(1, m_animals.length) - 1;
                    final int animationId = m_animalsAnimation[index];
                    final int soundId = m_animalSounds[index];
                    m_animal.setBackgroundResource(animationId);

                    //handle rotation
                    m_animal.setRotation(-20);
                    // Timeline per tap: rise over 0-1500 ms; at 2000 ms the animal animates and
                    // its sound plays; the fall starts 2000 ms after that and lasts 1500 ms; the
                    // flower unlocks 3500 ms after the sound, as the animal lands.
                    ObjectAnimator jumpAnimation = ObjectAnimator.ofFloat(m_animal, "translationY",
                            0f, -animalJumpHeight);
                    ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(m_animal, "translationX",
                            0f, -animalJumpHeight / 3);
                    jumpAnimation.setDuration(1500);
                    rotateAnimation.setDuration(1500);
                    jumpAnimation.start();
                    rotateAnimation.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The background is set again and cast; it must be an animation-list
                            // resource for the cast to hold.
                            m_animal.setBackgroundResource(animationId);
                            final AnimationDrawable objectAnimation = (AnimationDrawable) m_animal.getBackground();

                            objectAnimation.stop();
                            objectAnimation.start();
                            m_examAudioPlayer.playRawAudioFile(soundId);
                            ObjectAnimator jumpAnimation =
                                    ObjectAnimator.ofFloat(m_animal, "translationY", -animalJumpHeight, 0f);
                            ObjectAnimator rotateAnimation =
                                    ObjectAnimator.ofFloat(m_animal, "translationX", -animalJumpHeight / 3, 0f);
                            jumpAnimation.setDuration(1500);
                            jumpAnimation.setStartDelay(2000);
                            rotateAnimation.setDuration(1500);
                            rotateAnimation.setStartDelay(2000);
                            jumpAnimation.start();
                            rotateAnimation.start();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.setTag(1);
                                }
                            }, 1500 + 2000);
                        }
                    }, 2000);
                }
            }
        });
    }

    private int getSettingsButtonTopMargin() {
        // A quarter of the button width: 30 px at 1280 px wide.
        return getSettingsButtonWidth() / 4;
    }

    private int getSettingsButtonWidth() {
        return m_displayWidth * 120 / 1280;
    }

    private int getPlayWidth() {
        return m_displayWidth * 120 / 1280;
    }

    private void addPlayAnimation() {
        int playWidth = getPlayWidth();
        // Shapes each 1000 ms pulse: for v below 1/3, x = 2v; otherwise x = (v+1)/2, and sin(PI*x)
        // is returned. v = 0.25 gives 1 (full 1.13 scale), v = 1/3 gives about 0.87 from both
        // branches, so there is no jump, and v = 1 returns to 0. The result is a fast swell and a
        // slower shrink.
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                double x = v < 1f / 3 ? v * 2 : (v + 1) / 2;
                return (float) Math.sin(Math.PI * x);
            }
        };

        // The pivot is given in absolute pixels at half the button width, which is the centre of
        // the square button.
        Animation playAnimation = new ScaleAnimation(1, 1.13f, 1, 1.13f, playWidth / 2, playWidth / 2);
        playAnimation.setRepeatCount(Animation.INFINITE);
        playAnimation.setDuration(1000);
        playAnimation.setInterpolator(interpolator);
        m_playImage.clearAnimation();
        m_playImage.startAnimation(playAnimation);
    }

    private void addPlayButton(RelativeLayout mainLayout) {
        int playWidth = getPlayWidth();
        m_playImage = new ImageView(this);
        // Fixed id 11 stays clear of section icon ids 1..7 and the row ids 12..14 used in
        // loadSectionPages.
        m_playImage.setId(11);
        m_playImage.setBackgroundResource(R.drawable.play_btn);
        RelativeLayout.LayoutParams playLayoutParams = new RelativeLayout.LayoutParams(playWidth,
                playWidth);
        playLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.addView(m_playImage, playLayoutParams);
        addPlayAnimation();
        m_playImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // finish() makes isFinishing true, and the keep flag is still false here, so
                // onStop stops the music for this activity.
                startActivity(new Intent(BabyPuzzlesMain.this, BabyPuzzles.class));
                finish();
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Applies the stored music preference each time the activity becomes visible; resetting
        // the keep flag means a return from a lesson restores normal pause and stop handling.
        if (m_applicationController.isMusicEnabled()) {
            m_applicationController.turnMusicOn(false);
        } else {
            m_applicationController.turnMusicOff();
        }

        m_keepMusicWhenStoppingActivity = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        m_isFirstPageActive = false;

        // Music is stopped only when this activity is finishing and no lesson launch asked to keep
        // it; a plain trip to the background is handled by onPause.
        if (m_keepMusicWhenStoppingActivity == false) {
            if (isFinishing()) {
                m_applicationController.stopMusic();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (m_keepMusicWhenStoppingActivity == false) {
            if (isFinishing()) {
                m_applicationController.stopMusic();
            }
        }
        // The ad SDK gets the destroy callback after the music check; System.gc is only a hint to
        // the runtime.
        AdManager.OnActivityDestory(this);

        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called here and on regaining window focus, because the system bars can reappear after
        // focus changes or dialogs.
        ViewService.hideSystemUI(this);

        if (m_applicationController.isMusicEnabled()) {
            m_applicationController.turnMusicOn(true);
        }

        updateAdIconSection();
        AdManager.OnActivityResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            ViewService.hideSystemUI(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when a lesson was just launched, so the music continues into it.
        if (m_keepMusicWhenStoppingActivity == false) {
            m_applicationController.pauseMusic();
        }

        AdManager.OnActivityPause(this);
    }


    protected void onDestory() {
        super.onDestroy();
        AdManager.OnActivityDestory(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void originalOnBackPressed() {
        super.onBackPressed();
    }

    private void addBackButton(RelativeLayout mainLayout) {
        // Square button 100/768 of the height with a third of that as both margins: 100 px at (33,
        // 33) on a 768-high display.
        int btnWidth = 100 * m_displayHeight / 768;
        int settingsTopMargin = btnWidth / 3;
        ImageView homeButton = ImageService.addImageWithWidthToLayout(R.drawable.home, btnWidth, mainLayout, settingsTopMargin, settingsTopMargin, 0, 0, -1, null);
        homeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the flag so a later save records the main menu, then rebuilds it in the
                // same root layout.
                m_examAudioPlayer.playClickExit();
                m_onSectionsPage = false;
                loadMainMenu(m_applicationController.GetMinutesSinceInstallation() > 60);
            }

        });
    }

    private void addSettingsButton(RelativeLayout mainLayout) {
        // Same size and position as the home button.
        int btnWidth = 100 * m_displayHeight / 768;
        int settingsTopMargin = btnWidth / 3;
        ImageView imageView = ImageService.addImageWithWidthToLayout(R.drawable.settings, btnWidth, mainLayout, settingsTopMargin, settingsTopMargin, 0, 0, -1, null);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Item ids 1 and 2 are the only values the click handler tells apart; anything
                // other than 1 falls to the mail branch.
                PopupMenu popup = new PopupMenu(BabyPuzzlesMain.this, null);
                Menu menu = popup.getMenu();
                menu.add(0, 1, 0, "隐私政策");
                menu.add(0, 2, 1, "联系我们");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            // The privacy dialog comes from AdManager; closing it needs no
                            // follow-up, so the callback is empty.
                            AdManager.ShowPrivaceDialog(BabyPuzzlesMain.this, new DialogCallback() {
                                @Override
                                public void OnDialogClosed() {

                                }
                            });
                        } else { // 2
                            try {
                                // ACTION_SENDTO with a mailto URI opens a compose screen; with no
                                // mail app installed startActivity throws
                                // ActivityNotFoundException, a RuntimeException that is caught and
                                // ignored.
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("mailto:contact@mail.example"));
                                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                startActivity(intent);
                            } catch (RuntimeException e) {

                            }
                        }
                        // Returning true marks the item click as handled.
                        return true;
                    }

                });
                popup.show();
            }

        });
    }

    private void setBackgroundDrawable(View view, int resourceId) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of
        // full-screen backgrounds that need no alpha.
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        o.inPurgeable = true;
        o.inInputShareable = true;
        InputStream stream = getResources().openRawResource(resourceId);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o);
        // The stream is closed once decoding is done; a failure to close is ignored.
        try { stream.close(); } catch (IOException e) { }
        view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    private void loadSectionPages(int sectionPage) {
        int sectionsNumber = m_sections.length;
        // Pages outside 1..m_sections.length leave the screen unchanged.
        if (sectionPage < 1 || sectionPage > sectionsNumber) {
            return;
        }
        m_onSectionsPage = true;

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        MemoryManagement.unbindDrawables(mainLayout, false);
        int displayWidth = m_displayService.getWidth();
        int displayHeight = m_displayService.getHeight();
        // The root is split into three stacked rows: settings 25%, icons 70%, banner the rest. At
        // 768 px high that is 192, 537 and 39 px.
        int sectionIconsOption1Height = 70 * displayHeight / 100;
        int settingsHeight = 25 * displayHeight / 100;
        RelativeLayout settingsLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams settingsLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                settingsHeight);

        // Ids 12, 13 and 14 chain the rows with BELOW rules and stay clear of section ids 1..7 and
        // the play button's 11.
        int lastID = 12;
        settingsLayout.setId(lastID);

        RelativeLayout sectionIconsLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams sectionIconsLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                sectionIconsOption1Height);
        sectionIconsLayoutParams.addRule(RelativeLayout.BELOW, lastID);
        lastID++;
        sectionIconsLayout.setId(lastID);

        RelativeLayout bannerLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                displayHeight - sectionIconsOption1Height - settingsHeight);
        bannerLayoutParams.addRule(RelativeLayout.BELOW, lastID);
        lastID++;
        bannerLayout.setId(lastID);

        mainLayout.addView(settingsLayout, settingsLayoutParams);
        mainLayout.addView(sectionIconsLayout, sectionIconsLayoutParams);
        mainLayout.addView(bannerLayout, bannerLayoutParams);
        // The home button goes straight on the root layout, over the settings row's top-left
        // corner.
        addBackButton(mainLayout);

        setBackgroundDrawable(mainLayout, R.drawable.sections_bg_2);


        // At 1280x768: icon = min(576, 499) = 499; margin = (1280 - 748) / 3 = 177; page width =
        // 676; strip width = 676 * 7 + 354 = 5086; vertical margin = (537 - 499) / 2 = 19.
        int sectionIconDimensions = getSectionIconDimensions();
        int betweenSectionsMargin = (displayWidth - sectionIconDimensions * 3 / 2) / 3;
        int sectionIconsTotalWidth = sectionIconDimensions + betweenSectionsMargin;
        int sectionsTotal = sectionIconsTotalWidth * m_sectionsNumber + betweenSectionsMargin * 2;
        // The scroll view receives the page count and page width so it can snap per icon and
        // report pages through startScrollToPage.
        m_scrollView = new HorizontalPageScrollView(this, this, m_sectionsNumber, sectionIconsTotalWidth);
        RelativeLayout.LayoutParams scrollviewLayoutparams = new RelativeLayout.LayoutParams(
                sectionsTotal,
                sectionIconsOption1Height);
        m_scrollView.setHorizontalScrollBarEnabled(false);
        int topMargin = (sectionIconsOption1Height - sectionIconDimensions) / 2;
        m_sectionIconsLayout = new RelativeLayout(this);
        m_scrollView.addView(m_sectionIconsLayout, new RelativeLayout.LayoutParams(
                sectionsTotal,
                LayoutParams.MATCH_PARENT));
        RelativeLayout lastLayout = null;
        // Each icon is placed RIGHT_OF the one returned by the previous call, forming one row.
        for (int sectionNumber = 1; sectionNumber <= m_sectionsNumber; sectionNumber++) {
            lastLayout = addSectionIcon(sectionNumber,
                    lastLayout,
                    sectionIconDimensions,
                    betweenSectionsMargin,
                    topMargin);
        }
        sectionIconsLayout.addView(m_scrollView, scrollviewLayoutparams);
        // Pumps the requested page's icon once the layout is built.
        startScrollToPage(sectionPage);
    }


    private RelativeLayout addSectionIcon(
            final int sectionNumber,
            RelativeLayout lastLayout,
            int sectionIconDimensions,
            int betweenSectionsMargin,
            int topMargin) {
        // During the build this equals sectionNumber, so the insert below puts each icon at child
        // index sectionNumber - 1.
        m_activeSection = sectionNumber;
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams sectionIconLayoutParams = new RelativeLayout.LayoutParams(
                sectionIconDimensions,
                sectionIconDimensions);
        final TSectionType tSectionType = m_sections[sectionNumber - 1];
        final int iconSrcId = getSectionIcon(tSectionType);
        // The view id equals the section number, which the next icon's RIGHT_OF rule refers to.
        layout.setId(sectionNumber);

        if (lastLayout != null) {
            sectionIconLayoutParams.addRule(RelativeLayout.RIGHT_OF, lastLayout.getId());
        }
        boolean isFirstSection = lastLayout == null;
        boolean isLastSection = sectionNumber == m_sections.length;
        // The first icon's left margin and the last icon's right margin are doubled to pad both
        // ends of the strip.
        sectionIconLayoutParams.setMargins(
                isFirstSection ? 2 * betweenSectionsMargin : betweenSectionsMargin,
                topMargin,
                isLastSection ? 2 * betweenSectionsMargin : 0,
                topMargin);
        if (tSectionType != TSectionType.ADS_ICON) {
            final boolean isSectionForPurchase = m_applicationController.isSectionForPurchase(tSectionType);
            setBackgroundDrawable(layout, iconSrcId);
            if (isSectionForPurchase) {

                // The lock is 129/650 of the icon, centred horizontally, with its top at 400/650:
                // for a 499 px icon it is 99 px wide at (200, 307).
                int width = 129 * sectionIconDimensions / 650;

                ImageService.addImageWithWidthToLayout(
                        R.drawable.lock,
                        width,
                        layout,
                        (sectionIconDimensions - width) / 2,
                        400 * sectionIconDimensions / 650,
                        0,
                        0,
                        -1, null);
            }

            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click sound plays for locked sections too; a locked section then does
                    // nothing more.
                    m_examAudioPlayer.playClickSectionIcon();
                    if (isSectionForPurchase) {
                        return;
                    }

                    // The section type is set statically on the lesson class before it starts; the
                    // keep flag prevents onPause and onStop from touching the music during the
                    // handoff.
                    BabyPuzzlesLesson.setSectionType(tSectionType);
                    m_keepMusicWhenStoppingActivity = true;
                    startActivity(new Intent(BabyPuzzlesMain.this, BabyPuzzlesLesson.class));
                }
            });
        }
        // startScrollToPage finds the icon with getChildAt(page - 1), so children must stay in
        // section order.
        m_sectionIconsLayout.addView(layout, m_activeSection - 1, sectionIconLayoutParams);
        return layout;
    }

    protected void loadPurchasePopUp() {
        // ignore
    }

    protected int getSectionClickShowAdPercentenge() {
        // 100 once the controller reports any correct image match, otherwise 0.
        return m_applicationController.getCorrectImageMatches() > 0 ? 100 : 0;
    }

    private Integer getSectionIcon(TSectionType sectionType) {
        switch (sectionType) {
            case LETTERS:
                return R.drawable.sec_letters;
            case NUMBERS:
                return R.drawable.sec_numbers;
            case SHAPES:
                return R.drawable.sec_shapes;
            case COLORS:
                return R.drawable.sec_colors;
            case ANIMALS:
                return R.drawable.sec_animals;
            case FRUITS:
                return R.drawable.sec_fruits;
            case VEGETABLES:
                return R.drawable.sec_veg;
        }
        // Types without a case, such as ADS_ICON, get 0.
        return 0;
    }

    private int getSectionIconDimensions() {
        // The icon is the smaller of 45% of the width and 65% of the height, so it fits the 70%
        // icon row.
        return Math.min(m_displayWidth * 45 / 100, m_displayHeight * 65 / 100);
    }

    @Override
    public void startScrollToPage(final int page) {

        // Only the most recent request is honoured: the delayed task checks that m_activeSection
        // still equals its page, so fast scrolling pumps only the icon where it stops.
        m_activeSection = page;
        int delay = 400;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() == false && m_activeSection == page) {
                    View sectionIcon = m_sectionIconsLayout.getChildAt(m_activeSection - 1);
                    // Null when the page index has no child.
                    if (sectionIcon != null) {
                        AnimationService.pump(sectionIcon, 600,
                                0);
                    }
                }
            }
        }, delay);
    }

    @Override
    public void changeLanguage() {
        // Replaces the flag image with the icon for the language service's current language.
        m_languageFlag.setBackgroundResource(m_languageService.getCurrentLanguageFlagIcon());
    }

    private void updateAdIconSection() {
    }


}
