/*
 * Runs a drag-and-match picture question in which three pictures are shown one at a time and the
 * child drags or taps each onto its matching shadow in a row. Construction reads the display size,
 * and every layout helper scales from it. A Question picks three picture/shadow pairs. addShadows
 * and addFirstImage then schedule timed Handler steps that reveal the shadows and the first
 * picture. Touch, drag and click events all lead to checkSelection, which advances the question
 * and, after the third match, loads the next question or launches a reward activity. Each delayed
 * step checks that its question is still current and that the lesson is active; if paused, it
 * queues itself in m_pausedSteps for resume() to replay.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.app.Activity;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.rainbow.puzzle.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionPageData implements OnActivityFinishListener {
	
	/**
	 * Reward screens; getActivityType picks one at random each time a reward is due.
	 */
	enum TActivity {
		BALLOONS,
		FACE_BALLOONS,
		ROCKETS,
	};
	
	/**
	 * One question: three picture ids, each paired with its shadow id at the same index, plus the
	 * order in which the pictures are offered for dragging.
	 */
	public class Question {
		public static final int s_imagesNumber = 3;
		/**
		 * Count of pictures matched so far; it also indexes m_shuffledImages to find the picture
		 * currently offered.
		 */
		int         m_currentDragIndex;
		/**
		 * Presentation order of the pictures, while m_images keeps the shadow order;
		 * checkSelection matches them by comparing view tags.
		 */
		public Integer[] m_shuffledImages;
		public Integer [] m_images;
		private Integer[] m_shadows;
		public Question() {
			m_currentDragIndex = 0;
			// Candidate indexes are shuffled before excluded ones are removed, so the first three
			// survivors are random. At least three must remain, or the loop below reads past the
			// array.
			Integer[] imagesIndexes = NumberService.range(1,getCurrentSectionImagesNumber());
			RandomService.shuffle(imagesIndexes);
			for (Integer index : m_excludeImageIndexes) {
				imagesIndexes = NumberService.removeNumber(imagesIndexes, index);
			}
			m_images = new Integer[s_imagesNumber];
			m_shadows = new Integer[s_imagesNumber];
			m_shuffledImages = new Integer[s_imagesNumber];
			String prefix = getCurrentSectionImagePrefix();
			for (int index = 0 ; index < s_imagesNumber ; index++) {
				// Pictures are stored in pairs: index i gives the shadow prefix+(2i-1) and the
				// coloured picture prefix+(2i). For example, index 4 with prefix "ani_" gives
				// shadow "ani_7" and picture "ani_8".
				m_shadows[index] = m_languageService.image(prefix + Integer.toString(imagesIndexes[index] * 2 - 1));
				m_images[index] = m_languageService.image(prefix + Integer.toString(imagesIndexes[index] * 2));
				m_shuffledImages[index] = m_images[index];
			}
			RandomService.shuffle(m_shuffledImages);
		}
	}

	/**
	 * Set by startActivity so that finishActivity knows a reward screen must be followed by
	 * loading the next question.
	 */
	public boolean      m_loadQuestionAfterActivityFinish;
	public boolean      m_adsEnabled                    = true;
	/**
	 * Layout switch: true puts the dragged picture above the shadows row, and false puts it at the
	 * bottom with the shadows in the upper half.
	 */
	public  boolean     m_imageIsUp                     = false;
	/**
	 * The single picture view reused for all three pictures of a question; checkSelection sets it
	 * to null once the question is finished, which blocks further checks.
	 */
	public  ImageView 	m_currentQuestionImagePlaceHolder;
	private Activity    m_context;
	private ILesson     m_lesson;
	public  Question    m_currentQuestion;
	private int         m_displayWidth;
	private int         m_displayHeight;
	private CApplicationController m_applicationController;
	/**
	 * Cleared by startDrag and set by the first drop; it keeps the DRAG_ENDED handler from beeping
	 * when a drop was handled.
	 */
	protected boolean   m_dropCompleted;
	private CExamAudioPlayer m_examAudioPlayer;
	public HashMap<Integer,Integer[]> m_questionSounds;
	public boolean                    m_keepMusicWhenStoppingActivity;
	private Integer                   m_backThumbId;
	private LanguageService           m_languageService;
	private int                       m_completedQuestions;
	/**
	 * Picture indexes the next Question must not pick.
	 */
	public List<Integer>              m_excludeImageIndexes;
	/**
	 * True from the start of checkSelection until its outcome is applied, so taps and drops during
	 * the success delay are ignored.
	 */
	private boolean                   m_checkInProgress;
	public boolean                    m_lessonIsActive;
	/**
	 * Delayed steps that came due while the lesson was paused; resume() runs them in order.
	 */
	private List<Runnable>            m_pausedSteps = new ArrayList<Runnable>();
	/**
	 * Static, so every instance shares the current section; it selects the fallback counts,
	 * prefixes and gift prefix below.
	 */
	public static ILesson.TSectionType s_sectionType = ILesson.TSectionType.ANIMALS;
	private Integer m_currentQuestionStarAnimation;
	private Integer m_currentQuestionStarAnimationFrame;
	public AnalyticsLogger m_analyticsLogger;

	public QuestionPageData(ILesson lesson) {
        m_context                       = lesson.getContext();
        m_lesson                        = lesson;
        DisplayService displayService   = new DisplayService(m_context);
        m_displayWidth                  = displayService.getWidth();
        m_displayHeight                 = displayService.getHeight();
        m_applicationController         = CApplicationController.instance(m_context);
        m_examAudioPlayer               = m_applicationController.m_examAudioPlayer;
        m_keepMusicWhenStoppingActivity = false;
        m_languageService               = m_applicationController.m_languageService;
        m_completedQuestions            = 0;
        m_excludeImageIndexes           = new ArrayList<Integer>();
        m_lessonIsActive                = true;
        m_analyticsLogger               = new AnalyticsLogger(m_context);
	}
	
	public int getCurrentQuestionNumber() {
		return m_completedQuestions + 1;
	}

	/**
	 * Schedules the first picture after all shadows have appeared and returns that delay to the
	 * caller. With a 300 ms click sound, the step is 450 ms, shadows appear at 200, 650 and 1100
	 * ms, and the picture appears at 1550 ms.
	 */
	public long addFirstImage() {
		long first_image_delay = getImageShowDelay();
		final Question question = m_currentQuestion;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skip if another question was loaded in the meantime
				if (question == m_currentQuestion && m_lessonIsActive) {
					addImage(m_currentQuestion.m_shuffledImages[0]);	
				} else if (question == m_currentQuestion) {
					// While paused, the step stores itself so resume() runs it later instead of
					// losing it.
					m_pausedSteps.add(this);
				}
			}
		}, first_image_delay);
		return first_image_delay;
	}
	
	public void addImage(int resourceId) {
		int imageWidth = getImageWidth();
		int imageTopMargin = getImageTopMargin();
		// Centres the picture horizontally. The tag stores its resource id, which checkSelection
		// compares with each shadow's tag.
		int imageLeftMargin = (m_displayWidth - imageWidth) / 2;
		playImageSounds(resourceId);
		m_currentQuestionImagePlaceHolder = ImageService.addImageWithWidthToLayout(resourceId,imageWidth,(RelativeLayout)m_context.findViewById(R.id.question_layout),imageLeftMargin,imageTopMargin,0,0,-1,null);
		m_currentQuestionImagePlaceHolder.setTag(resourceId);
		m_currentQuestionImagePlaceHolder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the picture is hidden, during a drag or a check, touches are not consumed
				// and no second drag can start.
				if(m_currentQuestionImagePlaceHolder.getVisibility() == View.VISIBLE){
					startDrag(m_currentQuestionImagePlaceHolder);
					return true;
				}else{
					return false;
				}
			}
		});
		AnimationService.pump(m_currentQuestionImagePlaceHolder, 1.2f, 300, 0, 0);		
	}

	private int getImageTopMargin() {
		// With the picture up, it is centred in the space above the shadows row; otherwise it
		// rests on the bottom edge. For a 1024x768 display the picture width is 307, giving a top
		// of (768-307-307)/2 = 77 when up or 768-307 = 461 when down.
		return m_imageIsUp 
				  ? (m_displayHeight - getShadowsLayoutHeight() - getFooterHeight() - getImageWidth()) / 2
				  : m_displayHeight - getFooterHeight() - getImageWidth();
	}
	
	private LinearLayout addShadowsLayout() {
		int imageWidth           = getImageWidth();
		int layoutHeight         = this.getShadowsLayoutHeight();
		RelativeLayout mainLayout = (RelativeLayout)m_context.findViewById(R.id.question_layout);
		// When the picture is down, the row is centred in the upper half. For 768 px of height and
		// a 307 px picture, that is (384-307)/2 = 38. When up, the row sits on the bottom edge at
		// 768-307 = 461.
		int layoutTop            = (layoutHeight - imageWidth) / 2;
		if (m_imageIsUp) {
			layoutTop            = m_displayHeight - getFooterHeight() - layoutHeight;
		}
		LinearLayout layout = new LinearLayout(m_context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(m_displayWidth, imageWidth);
		layoutParams.setMargins(0, layoutTop, 0, 0);
		mainLayout.addView(layout,layoutParams);
		return layout;
	}

	private int getShadowsLayoutHeight() {
		return m_imageIsUp
				? getImageWidth()
                : m_displayHeight / 2;
	}
	
	public void addBackButton(Integer backId) {
		ImageService.addImageWithWidthToLayout(backId,getButtonDimensions(),(RelativeLayout)m_context.findViewById(R.id.question_layout),getButtonSideMargin(),getBackTopMargin(),0,0,-1,null).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Records how many questions were completed before leaving the section.
				m_analyticsLogger.logEvent(
						s_sectionType.name(),
						"question_played_on_leave",
						Integer.toString(m_completedQuestions) );
				m_examAudioPlayer.playClickExit();
				// Keeps background music playing through pause(), which runs as the question
				// screen closes.
				m_keepMusicWhenStoppingActivity = true;
				m_lesson.handleExitQuestion(0);
			}});
			m_backThumbId = backId;
	}
	
	public void addGiftsButton(Integer backId) {
	}

	public ImageView addDressingIcon(Integer resourseId) {
		return ImageService.addImageWithWidthToLayout(resourseId, getButtonDimensions(), (RelativeLayout)(m_context.findViewById(R.id.question_layout)), getRightButtonsLeftMargin(), getDressingIconTopMargin(), 0, 0, -1, null);
	}
	
	private int getDressingIconTopMargin() {
		int topMargin = getButtonSideMargin() / 2;
		// Half a side margin from the top when the picture is up; otherwise one button height
		// above the bottom edge.
		return m_imageIsUp ? topMargin : (m_displayHeight - getButtonDimensions() - topMargin - getFooterHeight());
	}
	
	public ImageView addRoomIcon(Integer resourseId) {
		return ImageService.addImageWithWidthToLayout(resourseId,getButtonDimensions(),(RelativeLayout)m_context.findViewById(R.id.question_layout),getRightButtonsLeftMargin(),getRoomsIconTopMargin(),0,0,-1,null);
	}

	public ImageView addTreeIcon(Integer resourseId) {
		return ImageService.addImageWithWidthToLayout(resourseId,getButtonDimensions(),(RelativeLayout)m_context.findViewById(R.id.question_layout),getRightButtonsLeftMargin(),getRoomsIconTopMargin(),0,0,-1,null);
	}
	
	private int getRoomsIconTopMargin() {
		int size = getButtonDimensions();
		int sideMargin = getButtonSideMargin();
		// Places this icon one button plus a margin below the top, or two buttons plus a margin
		// above the bottom, so it does not overlap the dressing icon.
		return (m_imageIsUp ? size + sideMargin : m_displayHeight - (2 * size) - sideMargin - getFooterHeight());
	}
	
	private int getRightButtonsLeftMargin() {
		// Aligns right-hand buttons to the right edge, inset by half a side margin.
		return (m_displayWidth - getButtonDimensions()) - (getButtonSideMargin() / 2);
	}
	
	private int getButtonSideMargin() {
		return getButtonDimensions() / 3;
	}
	
	private int getButtonDimensions() {
		// Buttons are 100 px per 768 px of display height, so a 768 px tall screen gets 100 px
		// buttons and 33 px side margins.
		return ((100 * m_displayHeight) / 768);
	}
	
	private int getBackTopMargin() {
		return m_imageIsUp ? 0 : m_displayHeight - getFooterHeight() - getButtonDimensions();
	}

	private int getGiftsIconTopMargin(int margin) {
		int size = getButtonDimensions();
		return m_imageIsUp ? size + margin : m_displayHeight - getGiftsIconWidth() - size - margin - getFooterHeight();
	}

	private int getGiftsIconWidth() {
		return ((145 * m_displayHeight) / 768);
	}

	protected String getGiftPrefix() {
		// The three dress-up sections share one gift prefix, dinosaurs have their own, and every
		// other section falls through to the default.
		switch (s_sectionType) {
			case CLOTHES:
			case MAKEUP:
			case ACCESSORIES:
				return "prn_clr_3_";
			case DINOSAURS:
				return "dino_clr_";
		}
		return "kid_stk_";
	}

	public void addShadows() {
		Integer[] shadowIds = m_currentQuestion.m_shadows;
		Integer[] imageIds = m_currentQuestion.m_images;
		int imageWidth     = getImageWidth();
		RelativeLayout mainLayout = (RelativeLayout)m_context.findViewById(R.id.question_layout);
		LinearLayout layout = addShadowsLayout();
		// Splits the width left over by the three shadows into equal margins on both sides of each
		// shadow. For 1024 px and 307 px shadows that is (1024-921)/6 = 17.
		int margin         = (m_displayWidth - (shadowIds.length * imageWidth)) / (2 * shadowIds.length);
		final long clickSoundLength = m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);
		int index          = 0;
		for (index = 0; index < shadowIds.length; index++) {
			final ImageView imageView = ImageService.addImageToLayout(shadowIds[index],imageWidth, imageWidth, margin, 0, margin, 0, layout);
			// Each shadow is tagged with its coloured picture id, so a match is a tag comparison.
			imageView.setTag(imageIds[index]);
			imageView.setOnDragListener(ImageDropListener(imageView));
			// Hidden until its timed step runs; the click listener is attached only then, so a
			// shadow cannot be chosen before it appears.
			imageView.setVisibility(View.INVISIBLE);
			long startOffset = getStartOffset();
			// Shadows appear one after another, each one click-sound length plus 150 ms after the
			// previous.
			long show_image_delay = (startOffset + getInBetweenShadowsDelay() * index);
			final Question question = m_currentQuestion;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (question == m_currentQuestion && m_lessonIsActive) {
						m_examAudioPlayer.playRawAudioFile(R.raw.multimedia_button_click_37);
						imageView.setVisibility(View.VISIBLE);
						CViewAnimationService.scaleAnimation(imageView, 0, 1, 0, 1, clickSoundLength, 0);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								checkSelection(imageView);
							}});	
					} else if (question == m_currentQuestion) {
						m_pausedSteps.add(this);
					}
				}
			}, show_image_delay);
		}
		// The row and the whole screen get listeners with no target view, so a drop between or
		// outside the shadows is checked as a wrong answer.
		layout.setOnDragListener(ImageDropListener(null));
		mainLayout.setOnDragListener(ImageDropListener(null));
	}

	private long getInBetweenShadowsDelay() {
		return m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37) + 150;
	}

	private long getImageShowDelay() {
		// Three shadow steps plus the start offset, which makes the first picture appear one step
		// after the third shadow.
		return (2 * getInBetweenShadowsDelay()) + getInBetweenShadowsDelay() + getStartOffset(); 
	}

	private View.OnDragListener ImageDropListener(final ImageView imageView) {
		return new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				int action = event.getAction();
				switch (action) {
			    case DragEvent.ACTION_DRAG_ENTERED:
			    	break;
			    case DragEvent.ACTION_DRAG_EXITED:
			    	break;
			    case DragEvent.ACTION_DROP:
			    	// Setting the flag before checking keeps the later DRAG_ENDED events from also
			    	// beeping.
			    	m_dropCompleted = true;
			    	checkSelection(imageView);
			      	break;
			    // DRAG_ENDED reaches every listener; only the first one after a drag without a
			    // drop beeps and brings the hidden picture back.
			    case DragEvent.ACTION_DRAG_ENDED:
			    	if (!m_dropCompleted) {
			    		m_dropCompleted = true;
				    	m_examAudioPlayer.playIncorrectBeep();
						if (m_currentQuestionImagePlaceHolder != null) {
							makeDraggedImageVisible();
						}	
			    	}
                          break;
			    default:
                          break;
				}
                    // Returning true for every event, including the drag start, keeps the view
                    // receiving the remaining events of the drag.
                    return true;
			}
		};
	}

	private BitmapDrawable setBackgroundDrawable(View view, int resourceId) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // Decodes the resource into a 16-bit RGB_565 bitmap, which uses half the memory of
	    // ARGB_8888 but has no alpha channel.
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    options.inPurgeable = true;
	    options.inInputShareable = true;
	    InputStream stream = m_context.getResources().openRawResource(resourceId);
	    Bitmap bitmap = BitmapFactory.decodeStream(stream, null,options);
	    // Closing errors are ignored because the bitmap has already been decoded.
	    try { stream.close(); } catch (IOException e) { }
		BitmapDrawable drawable = new BitmapDrawable(m_context.getResources(), bitmap);
	    view.setBackgroundDrawable(drawable);   
	    return drawable;  
	}
	
	/**
	 * A null selectedImageView comes from a drop outside any shadow and always counts as wrong.
	 */
	private void checkSelection(final ImageView selectedImageView) {
		if (m_checkInProgress)
			return;
		if (m_currentQuestionImagePlaceHolder == null)
			return;
		m_checkInProgress = true;
		// Hidden first; the success path reshows it after its delay, and the failure path reshows
		// it at once.
		m_currentQuestionImagePlaceHolder.setVisibility(View.INVISIBLE);
		RelativeLayout mainLayout = (RelativeLayout)m_context.findViewById(R.id.question_layout);
		Integer success = null;
		if (selectedImageView != null) {
			if (((Integer)m_currentQuestionImagePlaceHolder.getTag()).equals(selectedImageView.getTag())) {
				success = 1;
			}	
		} 
		if (success != null ) {
			// Replaces the shadow with its coloured picture and removes its click listener, so a
			// matched slot cannot be chosen again.
			ImageService.setImage(selectedImageView, (Integer)selectedImageView.getTag());
			selectedImageView.setOnClickListener(null);
			m_currentQuestion.m_currentDragIndex++;
			m_applicationController.registerCorrectImageMatch();
			int[] location = new int[2];
			selectedImageView.getLocationOnScreen(location);
			// Overlays the star animation at the matched shadow's screen position and at its
			// width. setStarAnimation must have run before, or these ids are null.
			ImageView star = ImageService.addImageWithWidthToLayout(
				m_currentQuestionStarAnimationFrame,
				selectedImageView.getWidth(),
				mainLayout,
				location[0],
				location[1],
				0,
				0,
				-1,
				null);
			setBackgroundDrawable(star, m_currentQuestionStarAnimation);
			m_examAudioPlayer.playRawAudioFile(getStarSound());
			MemoryManagement.removeView(star);
			long delay = m_lesson.showGiftIfNeeded();
			// Waits for the lesson's gift display if it returns a delay, otherwise 1200 ms.
			// m_checkInProgress stays true throughout, and if paused it stays true until resume()
			// replays the step.
			delay      = (delay == 0 ? 1200 : delay);
			new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (m_lessonIsActive) {
							if (m_currentQuestion.m_currentDragIndex >= Question.s_imagesNumber) {
								m_examAudioPlayer.playCorrectAnswer();	
								m_applicationController.finishQuestion(s_sectionType,1,1,Question.s_imagesNumber);
								// Every 4th or 5th played question shows a reward activity instead of the smiley
								if (m_applicationController.getPlayedQuestionsNumber() % 4 == 0) {
									startActivity();
								} else if (m_applicationController.getPlayedQuestionsNumber() % 5 == 0) {
									startActivity();
								} else {
									m_completedQuestions++;
									showSmilyAnimationAndLoadNextQuestion();	
								}
								// Clearing the placeholder makes any late checkSelection call
								// return at once.
								m_currentQuestionImagePlaceHolder = null;
							} else {
								// Fewer than three matches, so the same view shows the next
								// shuffled picture; the index is below three here.
								makeDraggedImageVisible();
								showNextImage();
							}
							m_checkInProgress = false;
						} else {
							m_pausedSteps.add(this);
						}
					}
				}, delay);
		} else {
			m_examAudioPlayer.playIncorrectBeep();
			makeDraggedImageVisible();
			m_checkInProgress = false;
		}
	}

	private void showNextImage() {
		Integer image = m_currentQuestion.m_shuffledImages[m_currentQuestion.m_currentDragIndex];
		playImageSounds(image);
		// Reuses the one placeholder view by swapping its background and tag instead of adding a
		// new view.
		ImageService.setBackground(m_currentQuestionImagePlaceHolder, image);
		m_currentQuestionImagePlaceHolder.setTag(image);
		AnimationService.pump(m_currentQuestionImagePlaceHolder, 1.2f, 300, 0, 0);
	}

	private void makeDraggedImageVisible() {
		// Posted to the view's queue, so it runs on the UI thread after the current touch or drag
		// event has been handled.
		m_currentQuestionImagePlaceHolder.post(new Runnable() {
			@Override
			public void run() {
				m_currentQuestionImagePlaceHolder.setVisibility(View.VISIBLE);
			}});
	}

	private void showSmilyAnimationAndLoadNextQuestion() {
		Integer[] smileysList = new Integer[]{
			R.drawable.happy1_1,
			R.drawable.happy2_1,
			R.drawable.happy3_1,
			R.drawable.happy4_1,
			R.drawable.happy5_1,
		};
		Integer[] animationList = new Integer[]{
			R.drawable.new_happy1_animation,
			R.drawable.new_happy2_animation,
			R.drawable.new_happy3_animation,
			R.drawable.new_happy4_animation,
			R.drawable.new_happy5_animation
		};
		// The smiley is a third of the display height wide and centred horizontally. Both lists
		// are indexed with the same random pick, so each still image matches its animation.
		int width 		 = m_displayHeight / 3;
		int index        = RandomService.rand(1,smileysList.length) - 1;
		int leftMargin   = (m_displayWidth - width) / 2;
		int scalledHeight = ImageService.getScalledHeight(m_context,smileysList[index],width);
		int topMargin    = getSmilyTopMargin(scalledHeight);
		ImageView smiley = ImageService.addImageWithWidthToLayout(smileysList[index], width,(RelativeLayout)m_context.findViewById(R.id.question_layout),leftMargin,topMargin,0,0,-1,null);
		setBackgroundDrawable(smiley, animationList[index]);
		m_examAudioPlayer.playRawAudioFile(R.raw.chime_flourish_01_01);
		// The next question is requested right away; the smiley and chime overlap its start.
		m_lesson.loadQuestion();
	}

	private int getSmilyTopMargin(int smilyHeight) {
		int height    = m_displayHeight;
		if (m_imageIsUp) {
			return (smilyHeight / 5);
		} else {
			// When the picture is down, the smiley sits in the lower half, a tenth of the free
			// space below the middle. For 768 px of height and a 256 px smiley that is 384 +
			// 128/10 = 396.
			return (height / 2) + ((height / 2) - smilyHeight) / 10;
		}
	}

	public int getDressingGiftTopMargin(int giftHeight) {
		int height   = m_displayHeight;
		// Centres the gift vertically in the upper or lower half. For 768 px of height and a 200
		// px gift that is 92, or 476 in the lower half.
		int topMargin = ((height/ 2) - giftHeight) / 2;
		return m_imageIsUp
				? topMargin
                  : ((height / 2) + topMargin);
	}

	private TActivity getActivityType() {
		TActivity activity;
		// Picks 1 to 50 for face balloons, 51 to 100 for balloons and the rest for rockets.
		int       index = RandomService.rand(1, 150);
		if (index  <= 50) {
			activity = TActivity.FACE_BALLOONS;
		} else if (index <= 100) {
			activity = TActivity.BALLOONS;
		} else {
			activity = TActivity.ROCKETS;
		}
		return activity;
	}

	private void startActivity() {
		TActivity type = getActivityType();
		if (type == TActivity.BALLOONS) {
			new BalloonsPopActivity(m_context, this).StartActivity();	
		} else if (type == TActivity.FACE_BALLOONS) {
			new FaceBalloonsPopActivity(m_context, this).StartActivity();
		} else {
			new RocketActivity(m_context, this).StartActivity();
		}
		// The reward activity reports back through finishActivity, which uses this flag to load
		// the next question.
		m_loadQuestionAfterActivityFinish = true;
	}

	public int getFooterHeight() {
		// Always 0, so every formula that subtracts the footer height uses the full display.
		return 0; 
	}
	
	public void inserBanner(RelativeLayout mainLayout) {
	}
	
	public void enableAds() {
	}

	public void disableAds() {
	}
	
	private void playImageSounds(Integer imageId) {
		m_lesson.playImageSounds(imageId);
	}
	
	protected Integer getStarSound() {
		Integer[] sounds = new Integer[] {
				R.raw.success_playful_13,
				R.raw.cartoon_sounds_gliss_01,
				R.raw.cartoon_sounds_gliss_02,
				R.raw.right_answer_39653786,
				R.raw.right_answer_39653787,
				R.raw.right_answer_39653788,
				R.raw.right_answer_39653789,
		};
		// Subtracting 1 turns the 1-based random pick into an array index.
		int index = RandomService.rand(1, sounds.length) - 1;
		return sounds[index];
	}

	protected int getGiftsNumber() {
		return 30;
	}
	
	public void setStarAnimation() {
		// Parallel arrays: the same index picks an animation and its first frame, which
		// checkSelection shows as the star overlay and its background.
		Integer[] starAnimations = new Integer[] {
			R.drawable.st_1_animation,
			R.drawable.st_2_animation,
			R.drawable.all_stars,
			R.drawable.blue_stars,
			R.drawable.pink_stars,
			R.drawable.red_stars,
		};
		Integer[] starImages = new Integer[] {
			R.drawable.st_1_00000,
			R.drawable.st_2_00000,
			R.drawable.all_00000,
			R.drawable.blue1_00000,
			R.drawable.pink1_00000,
			R.drawable.red1_00000,
		};
		int index = RandomService.rand(1, starAnimations.length) - 1;
		m_currentQuestionStarAnimation = starAnimations[index];
		m_currentQuestionStarAnimationFrame = starImages[index];
	}
	
	private int getImageWidth() {
		// Three pictures must fit in 90% of the width, and two picture heights in 95% of the
		// height less the footer. For 1024x768 that is min(921/3, 729/2) = 307.
		int width = m_displayWidth * 9 / 10;
		int height = m_displayHeight * 95 / 100;
		return Math.min(width / 3, (height - getFooterHeight()) / 2);
	}

	private long getStartOffset() {
		return 200;
	}
	
	private boolean isAdsVersion() {
		return true;
	}

	private void startDrag(ImageView imageView) {
		// The view itself is the drag's local state. The flag is reset before the original is
		// hidden, so the drag shadow is the only thing that moves.
		ClipData data = ClipData.newPlainText("", "");
	    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(imageView);
	    imageView.startDrag(data, shadowBuilder, imageView, 0);
	    m_dropCompleted = false;
	    imageView.setVisibility(View.INVISIBLE);
	}

	public int getCurrentSectionImagesNumber() {
		// A positive count from the lesson overrides the per-section table, which gives the number
		// of picture pairs; unknown sections get 1.
		int numberOfImages = m_lesson.getCurrentSectionImagesNumber();
		if (numberOfImages > 0)
			return numberOfImages;
		switch (s_sectionType) {
			case ACCESSORIES:
				return 25;
			case MAKEUP:
				return 40;
			case CLOTHES:
				return 33;
			case DINOSAURS:
				return 79;
			case MUSIC:
				return 25;
			case COLORS:
				return 11;
			case SHAPES:
				return 9;
			case FRUITS:
				return 16;
			case VEGETABLES:
				return 19;
			case NUMBERS:
				return 11;
			case CARS:
				return 25;
			case TOOLS:
				return 26;
			case LETTERS:
				return 33;
			case ANIMALS:
				return 80;
			case TOYS:
				return 26;
		}
		return 1;
	}
	
	public String getCurrentSectionImagePrefix() {
		// A non-null prefix from the lesson overrides the per-section table.
		String prefix = m_lesson.getCurrentSectionImagePrefix();
		if (prefix != null)
			return prefix;
		switch (s_sectionType) {
			case ACCESSORIES:
				return "acces_";
			case MAKEUP:
				return "mak_";
			case CLOTHES:
				return "dress_";
			case DINOSAURS:
				return "din_";
			case MUSIC:
				return "musical_";
			case COLORS:
				return "col_";
			case SHAPES:
				return "sha_";
			case FRUITS:
				return "frt_";
			case VEGETABLES:
				return "veg_";
			case NUMBERS:
				return "num_";
			case LETTERS:
				return "let_";
			case CARS:
				return "car_";
			case TOYS:
				return "toy_";
			case TOOLS:
				return "tool_";
			case ANIMALS:
				return "ani_";
		}
		return "";
	}
	
	@Override
	public void finishActivity() {
		if (m_loadQuestionAfterActivityFinish) {
			m_lessonIsActive = true;
			m_lesson.loadQuestion();
			m_loadQuestionAfterActivityFinish = false;
		}
	}

	public void pause() {
		if (!m_keepMusicWhenStoppingActivity) {
			m_applicationController.pauseMusic();	
		}
		// Delayed steps check m_lessonIsActive, so nothing is shown or played while paused; the
		// question's own steps wait in m_pausedSteps.
		m_lessonIsActive = false;
	}
	
	public void resume() {
		if (m_applicationController.isMusicEnabled()) {
			m_applicationController.turnMusicOn(false);	
		}
		m_lessonIsActive = true;
		// The list is swapped out before replaying, so a step that queues itself again during the
		// loop goes into the new list instead of the one being iterated.
		List<Runnable> steps = m_pausedSteps;
		m_pausedSteps = new ArrayList<Runnable>();
		for (Runnable step : steps) {
			step.run();
		}
	}
	
	public void addSounds(Integer questionIndex, String audioName, Integer soundId){
	    // An empty name skips the audio lookup, and 0 means no sound. The entry for questionIndex
	    // is replaced with one or both ids, the named audio first.
	    Integer audioId = 0;
	 	if(!audioName.equals(""))
	 		audioId = this.getAudio(audioName);
	 	if(audioId != 0 && soundId != 0)
	 		this.addSounds(questionIndex, audioId, soundId);
	 	else if(audioId != 0)
	 		this.addSound(questionIndex, audioId);
	 	else if(soundId != 0)
	 		this.addSound(questionIndex, soundId);
	}
	
	private void addSound(int questionIndex, Integer soundId) {
		m_questionSounds.put(questionIndex, new Integer[]{soundId});
	}

	private void addSounds(Integer questionIndex, Integer audioId, Integer soundId) {
		m_questionSounds.put(questionIndex, new Integer[]{audioId,soundId});
	}
	
	private Integer getAudio(String audioPrefix){
		return m_languageService.audio(audioPrefix);
	}
	
	public void startFlurrySession() {
	}

	public void endFlurrySession() {
	}
}
