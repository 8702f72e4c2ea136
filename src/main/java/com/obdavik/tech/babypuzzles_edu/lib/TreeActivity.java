/*
 * Runs a timed "find the matching picture on the tree" mini-game in a full-screen dialog for one
 * lesson section. The constructor fills the static picture and sound tables for the section, and
 * StartActivity builds the page. It then stacks the kids and the tree layers, reveals eleven
 * pictures one by one with click sounds, slides in a board showing the target, and says its name.
 * Each of the three correct taps raises one hidden kid with a cheer, and the third also ends the
 * game. Every delayed step checks m_isActive, which dismissal or the back button clears, so
 * nothing runs after leaving.
 */
package com.obdavik.tech.babypuzzles_edu.lib;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.rainbow.puzzle.R;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.CViewAnimationService;
import obdavik.smart.tech.baby.puzzles.services.ILesson;

public class TreeActivity {

	/**
	 * Resource id of the target picture; taps are matched by comparing a tapped image's resource
	 * id to this value.
	 */
	protected int m_correctThumbId;
	private AnalyticsLogger analyticsLogger;
	private ImageView m_girl, m_orangeBoy, m_redBoy;
	/**
	 * Counts correct taps; values 1, 2 and 3 raise the red boy, the girl and the orange boy in
	 * turn.
	 */
	private int m_currentCorrectIndex = 0;
	private Dialog m_dialog;
	private CApplicationController m_applicationController;
	private Activity m_context;
	private int m_displayWidth;
	private ILesson.TSectionType m_sectionType;
	private int m_displayHeight;
	private int m_objectIndex;
	private LanguageService m_languageService;

	/**
	 * Static and parallel with m_sounds: index k holds the picture and spoken name of object k +
	 * 1, so every new instance overwrites both tables.
	 */
	private static Integer[] m_objects;
	private static Integer[] m_sounds;
	private CExamAudioPlayer m_examAudioPlayer;
	private OnActivityFinishListener m_activityFinishListener;

	/**
	 * Cleared on dismiss or back; pending handler callbacks read it to skip work once the dialog
	 * is gone.
	 */
	private boolean m_isActive = true;
	/**
	 * Milliseconds used for each kid and board slide, as the cap on cheer delays, and as the base
	 * of the opening pause (1500 × 13 / 10 = 1950 ms).
	 */
	private long m_kidsShowTime = 1500;

	public TreeActivity(Activity context, ILesson.TSectionType sectionType, OnActivityFinishListener listener) {
		m_activityFinishListener = listener;
		m_context = context;
		m_applicationController = CApplicationController.instance(m_context);
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
		m_languageService = m_applicationController.m_languageService; 
		m_sectionType = sectionType;
		analyticsLogger = new AnalyticsLogger(context);
		fillObjects();
	}

	/**
	 * Builds m_objects and m_sounds for the section; both must have equal lengths because one
	 * index, m_objectIndex - 1, reads both.
	 */
	private void fillObjects() {
		if (m_sectionType == ILesson.TSectionType.NUMBERS) {
			m_objects = new Integer[10];
			for (int i = 0; i < 10; i++) {
				String num = Integer.toString(i + 1);
				m_objects[i] = image("tree_num_" + num);
			}
			m_sounds = m_languageService.audio(new String[] {"one","two","three","four","five","six","seven","eight","nine","ten"}); 
		} else if (m_sectionType == ILesson.TSectionType.COLORS) {
			// Color and letter pictures come from the language service, so they can differ per
			// language, while numbers, shapes and fruits use plain drawable lookups.
			m_objects = new Integer[getColorsNumber()];
			m_sounds = new Integer[getColorsNumber()];
			String[] colors = {"white", "blue", "black", "green", "yellow", "orange", "gray", "pink", "red", "brown", "violet"};
			
			for (Integer n : NumberService.range(1, getColorsNumber())) {
				String num = Integer.toString(n);
				m_objects[n - 1] = m_languageService.image("tree_col_" + num);
				m_sounds[n - 1] =  m_languageService.audio(colors[n - 1]);
			}
		} else if (m_sectionType == ILesson.TSectionType.SHAPES) {
			m_objects = new Integer[9];

			for (int i = 0; i < 9; i++) {
				String num = Integer.toString(i + 1);
				m_objects[i] = image("sh_" + num);
			}

			String[] inEnglish = new String[] { "triangle", "pentagon", "trapezoid", "star", "rectangle", "oval", "hexagon", "circle", "square" };
			
			m_sounds = m_languageService.audio(inEnglish);
		} else if (m_sectionType == ILesson.TSectionType.LETTERS) {
			
			// Arrays hold 26 entries, and the loop writes index n - 1 for each n from
			// NumberService.range(1, 26), so only the first 26 names of the letters list are read.
			m_objects = new Integer[getLettersNumber()];
			m_sounds = new Integer[getLettersNumber()];
			String[] letters = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
					"k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
					"w", "x", "y", "z", "z_1", "z_2", "z_3", "z_4", "z_5", "z_6", "z_7"};
			
			for (Integer n : NumberService.range(1, getMaxLetterIndex())) {

				String num = Integer.toString(n);
				m_objects[n - 1] = m_languageService.image("tree_let_" + num);
				m_sounds[n - 1] =  m_languageService.audio(letters[n - 1]);
			}
		} else if( m_sectionType == ILesson.TSectionType.FRUITS || m_sectionType == ILesson.TSectionType.VEGETABLES){
			

			// Fruits and vegetables share the same twelve pictures and names.
			m_objects = new Integer[12];

			for (int i = 0; i < 12; i++) {
				String num = Integer.toString(i + 1);
				m_objects[i] = image("fruit_" + num);
			}

			String[] inEnglish = new String[] { "banana", "tomato", "cucumber", "onion", "strawberry", "watermelon", "potato", "apple", "pear",
					"grape", "carrots", "fr_orange" };
			
			m_sounds = m_languageService.audio(inEnglish);
		}

	}

	private Integer image(String imageName) {
		return ImageService.getImageThumbId(m_context, imageName);
	}

	/**
	 * The dialog is transparent with a 0.2 dim and ignores outside touches, so the game can only
	 * end through the back button, the third correct tap, or other dismissal.
	 */
	public void StartActivity() {
		m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);

		m_dialog.setContentView(R.layout.feedback_page);

		RelativeLayout page = new RelativeLayout(m_context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight);

		WindowManager.LayoutParams params = m_dialog.getWindow().getAttributes();

		params.dimAmount = 0.2f;
		m_dialog.getWindow().setAttributes(params);
		m_dialog.setCanceledOnTouchOutside(false);

		m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_dialog.addContentView(page, layoutParams);
		m_dialog.show();
		// Any dismissal, however caused, clears m_isActive so queued reveals, board and sounds
		// stop.
		m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				m_isActive = false;
			}
		});
		// The tree goes in before the back button so the button is added last and sits on top of
		// the scene.
		ShowTree(page);
		addBackButton(page);
	}

	private void addBackButton(RelativeLayout layout) {
		// Button scales with screen height against a 768 px reference; at height 768 it is 100 px
		// with a 25 px margin.
		int size = 100 * m_displayHeight / 768;
		int margin = size / 4;

		ImageView backButton = ImageService.addImageWithWidthToLayout(R.drawable.back, size, layout, margin, margin, 0, 0, -1, null);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_examAudioPlayer.playClickExit();
				analyticsLogger.logEvent("tree_activity", "action", "leave");

				m_isActive = false;
				ViewService.SafeDismiss(m_dialog);
				m_activityFinishListener.finishActivity();
			}
		});
	}

	private void ShowTree(RelativeLayout p) {
		p.setBackgroundResource(R.drawable.background);
		// Target is a 1-based index into m_objects, chosen once per game and used for the board,
		// the correct pictures and the spoken name.
		m_objectIndex = RandomService.rand(1, m_objects.length);
		// Views added later draw on top, so the two boys sit behind the lower tree, the girl
		// between the lower and upper tree layers, and the pictures in front of all.
		AddRedBoy(p);
		AddOrangeBoy(p);
		AddTreeDown(p);
		AddGirl(p);
		AddTreeUp(p);
		ShowObjectsAndBoard(p);
	}

	/**
	 * Runs separate X and Y translation animators with the same duration, started together, so the
	 * view moves in a straight line.
	 */
	private void Move(View view, int from_x, int to_x, int from_y, int to_y, long duration) {
		ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", from_x, to_x);
		ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", from_y, to_y);
		moveY.setDuration(duration);
		moveX.setDuration(duration);
		moveY.start();
		moveX.start();

	}

	private void AddRedBoy(RelativeLayout p) {
	
		int width = getRedBoyWidth();
		// Placed so its right edge lands 106/725 of the tree width from the tree's left, at 80% of
		// the tree's top margin.
		m_redBoy = ImageService.addImageWithWidthToLayout(R.drawable.boy_4, width, p, 
				(getTreeLeftMargin() + 106 * getTreeWidth() / 725 -  width),
				8 * getTreeTopMargin() / 10, 0, 0, -1, null);
		// Starts hidden by translating right by its width and down 80% of its height; ShowRedBoy
		// plays the reverse move.
		HideRedBoy();
	}
	
	
	void HideRedBoy() {
		int width = getRedBoyWidth();
		Move(m_redBoy, 0, width, 0, ImageService.getScalledHeight(m_context, R.drawable.boy_4, width) * 8 / 10, m_kidsShowTime);
	}

	void ShowRedBoy() {
		int width = getRedBoyWidth();
		Move(m_redBoy, width, 0, ImageService.getScalledHeight(m_context, 
				R.drawable.boy_4, 
				width) * 8 / 10, 0, m_kidsShowTime);
		playFeedbackSound(R.raw.cartoon_hooray_1);
	}

	private int getRedBoyWidth() {
		// Scales a 291 px design width to the screen, reduced by the same ratio as the tree when
		// the tree is height-bound.
		return (int) (291 * getScallingRatio() * m_displayWidth / 1280);
	}
	
	private void AddOrangeBoy(RelativeLayout p) {
		int width = (int) (290 * getScallingRatio() *  m_displayWidth / 1280);
		
		m_orangeBoy = ImageService.addImageWithWidthToLayout(R.drawable.boy_3, width, p, 
				getTreeLeftMargin() + 570 * getTreeWidth() / 725, 
				50 * getTreeTopMargin() / 100, 0, 0, -1, null);
		HideOrangeBoy();
	}

	void HideOrangeBoy() {
		int width = (int) (290 * getScallingRatio() * m_displayWidth / 1280);
		// Hidden to the left, opposite to the red boy, and down 80% of its height.
		Move(m_orangeBoy, 0, -width, 0, ImageService.getScalledHeight(m_context, R.drawable.boy_3, width) * 8 / 10, m_kidsShowTime);
	}

	void ShowOrangeBoy() {
		int width = (int) (290 * getScallingRatio() * m_displayWidth / 1280);
		Move(m_orangeBoy, -width, 0, ImageService.getScalledHeight(m_context, R.drawable.boy_3, width) * 8 / 10, 0, m_kidsShowTime);
		playFeedbackSound(R.raw.cartoon_hello_pitched_1);
	}
	
	private void AddTreeDown(RelativeLayout page) {
		 ImageService.addImageWithWidthToLayout(R.drawable.tree_down, getTreeWidth(), page, getTreeLeftMargin(), getTreeTopMargin(), 0, 0, -1, null);
	}
	
	private void AddGirl(RelativeLayout p) {
		int girlWidth = getGirlWidth();
		// Girl is raised a third of her height above the tree top, clamped at 0 so she never
		// starts off the top of the screen.
		int height = ImageService.getScalledHeight(m_context, R.drawable.boy_2, girlWidth);

		m_girl = ImageService.addImageWithWidthToLayout(R.drawable.boy_2, girlWidth, p, 
				getTreeWidth() * 180 / 725 + getTreeLeftMargin(), 
				Math.max(0, getTreeTopMargin() - height / 3),
				0, 0, -1, null);

		HideGirl();
	}
	
	private int getGirlWidth() {
		return (int) (296 * getScallingRatio() * m_displayWidth / 1280);
	}
	
	void HideGirl() {
		// Girl moves only vertically, dropping 95% of her height behind the upper tree layer.
		Move(m_girl, 0, 0, 0, ImageService.getScalledHeight(m_context, R.drawable.boy_2, getGirlWidth()) * 95 / 100, m_kidsShowTime);
	}

	void ShowGirl() {
		Move(m_girl, 0, 0, ImageService.getScalledHeight(m_context, R.drawable.boy_2, getGirlWidth()) * 95 / 100, 0, m_kidsShowTime);
		playFeedbackSound(R.raw.cartoon_hello_2);
	}

	private void playFeedbackSound(final Integer soundResId) {
		final int sound = m_objectIndex - 1;
		// Cheer waits for the target's spoken name, which ShowNextKidAndPlaySound starts at 100
		// ms, but never longer than the slide time; a 2000 ms name waits 1500 ms.
		long delay = Math.min(m_examAudioPlayer.getRawFileLength(m_sounds[sound]),m_kidsShowTime);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				m_examAudioPlayer.playRawAudioFile(soundResId);
			}
		}, delay);

	}

	private void AddTreeUp(RelativeLayout page) {
		ImageService.addImageWithWidthToLayout(R.drawable.tree_up, getTreeWidth(), page, getTreeLeftMargin(), getTreeTopMargin(), 0, 0, -1, null);
	}

	/**
	 * Tree is bottom-aligned: its top margin is the screen height left over above the scaled tree
	 * image.
	 */
	private int getTreeTopMargin() {
		int height = getTreeHeight();
		return m_displayHeight - height;
	}

	private int getTreeHeight() {
		return ImageService.getScalledHeight(m_context, R.drawable.tree_up, getTreeWidth());
	}

	/**
	 * Tree sits at 65% of the spare width; with width 1280 and a 725 px tree it starts at 555 × 65
	 * / 100 = 360.
	 */
	private int getTreeLeftMargin() {
		return (m_displayWidth - getTreeWidth()) * 65 / 100;
	}

	private int getTreeWidth() {
		// Width is the smaller of 725/1280 of the screen width and the tree image's width when
		// scaled to 654/786 of the screen height, so the tree fits both ways.
		return Math.min(
				725 * m_displayWidth / 1280, 
				ImageService.getScalledWidth(m_context, R.drawable.tree_down, 654 * m_displayHeight / 786));
	}

	private View AddBoard(RelativeLayout p) {
		int bs = getBoardWidth();
		int bx = 50 * m_displayWidth / 1280;
		int bh = ImageService.getScalledHeight(m_context, R.drawable.border, bs);
		// Board is bottom-aligned at 50/1280 of the screen width from the left.
		int by = m_displayHeight - bh;

		RelativeLayout board = new RelativeLayout(m_context);

		RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(bs, bh);
		pars.setMargins(bx, by, 0, 0);
		p.addView(board, pars);

		board.setBackgroundResource(R.drawable.border);

		// Target thumbnail is centered horizontally and set 225/368 of the board height from its
		// top.
		int picWidth = (int) ((120 * m_displayWidth / 1280) * getScallingRatio());
		int x = (bs - picWidth) / 2;

		ImageService.addImageWithWidthToLayout(m_objects[m_objectIndex - 1], picWidth, board, x, bh * 225 / 368, 0, 0, -1, null);
		return board;
	}

	private int getBoardWidth() {
		return 219 * m_displayWidth / 1280;
	}

	float getScallingRatio() {
		// Equals 1 when the tree is width-bound and falls below 1 when height-bound; a 600 px tree
		// against a 725 px width bound gives about 0.83, which shrinks kids and pictures alike.
		return (float) getTreeWidth() / (725 * m_displayWidth / 1280);
	}

	private void ShowObjectsAndBoard(final RelativeLayout p) {
		// After 1950 ms the pictures start appearing; ShowObjects returns when the last one shows,
		// and that value delays the board.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!m_isActive) {
					return;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!m_isActive) {
							return;
						}
						final View board = AddBoard(p);

						// Board slides up from one board height below its place, then the target's
						// name plays after another slide period.
						Move(board, 0, 0, board.getLayoutParams().height, 0, m_kidsShowTime);

						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (!m_isActive) {
									return;
								}
								m_examAudioPlayer.playRawAudioFile(m_sounds[m_objectIndex - 1]);
							}
						}, m_kidsShowTime);

					}
				}, ShowObjects(p));

			}
		}, m_kidsShowTime * 13 / 10);

	}

	private long ShowObjects(RelativeLayout p) {
		int left = getTreeLeftMargin();
		int top = getTreeTopMargin();

		// Eleven spots on the tree in a 725 × 654 reference frame; each is scaled to the real tree
		// size and offset by its margins.
		Integer[] leftByTreeBase = new Integer[11];
		leftByTreeBase[0] = 0;
		leftByTreeBase[1] = 58;
		leftByTreeBase[2] = 114;
		leftByTreeBase[3] = 254;
		leftByTreeBase[4] = 434;
		leftByTreeBase[5] = 575;
		leftByTreeBase[6] = 527;
		leftByTreeBase[7] = 460;
		leftByTreeBase[8] = 192;
		leftByTreeBase[9] = 285;
		leftByTreeBase[10] = 395;

		Integer[] topByTreeBase = new Integer[] { 450, 299, 153, 80, 112, 213, 355, 485, 332, 222, 298 };

		// Distractor pool is every object index except the target, so wrong pictures always come
		// from other entries of m_objects.
		Integer[] shuffledObjects = NumberService.range(1, m_objects.length);
		shuffledObjects = NumberService.removeNumber(shuffledObjects, m_objectIndex);
		RandomService.shuffle(shuffledObjects);
		
		Integer[] shuffledObjectsWithMultRight = new Integer[leftByTreeBase.length];

		// Three of the eleven spots always hold the target, which matches the three kids raised by
		// correct taps.
		int rightObject = m_objects[m_objectIndex - 1];

		shuffledObjectsWithMultRight[0] = rightObject;
		shuffledObjectsWithMultRight[1] = rightObject;
		shuffledObjectsWithMultRight[2] = rightObject;

		m_correctThumbId = rightObject;

		// The other eight spots draw randomly from the pool with repeats allowed, so one
		// distractor can appear several times.
		for (int i = 3; i < shuffledObjectsWithMultRight.length; i++) {
			shuffledObjectsWithMultRight[i] = m_objects[shuffledObjects[RandomService.rand(1, shuffledObjects.length) - 1] - 1];
		}
	
		// Shuffling the slots scatters the three correct copies over the tree; the separate
		// selection order shuffle randomizes when each spot appears.
		RandomService.shuffle(shuffledObjectsWithMultRight);
		Integer[] selectionOrder = NumberService.range(1,leftByTreeBase.length);
		RandomService.shuffle(selectionOrder);

		int width = getTreeWidth();

		int height = getTreeHeight();
		
		final long clickPlayLength = m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);
		int pictureWidth = (int) (getScallingRatio() * 100 * m_displayWidth / 1280);
		long last = 0;
		for (int i = 0; i < selectionOrder.length; ++i) {

			int index = selectionOrder[i] - 1;
			final int thumbId = shuffledObjectsWithMultRight[index];
			final ImageView image = ImageService.addImageWithWidthToLayout(thumbId, pictureWidth, p, 
					left + leftByTreeBase[index] * width / 725, 
					top + topByTreeBase[index] * height / 654, 0, 0, -1, null);
			image.setVisibility(View.INVISIBLE);
			
			// The i-th reveal waits i click lengths plus the start offset; with a 300 ms click the
			// eleventh appears at 10 × 300 = 3000 ms.
			last = i * clickPlayLength + getStartOffset();
			new Handler().postDelayed(new Runnable() {
		
				@Override
				public void run() {
					if(!m_isActive)
						return;
					m_examAudioPlayer.playRawAudioFile(R.raw.multimedia_button_click_37);
					image.setVisibility(View.VISIBLE);
					CViewAnimationService.scaleAnimation(image, 0, 1, 0, 1, clickPlayLength, 0);
					
				}
			}, last);
			// Listener is attached at once, but the image stays invisible and so cannot be tapped
			// until its reveal runs.
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					AnimationService.pump(v, 600, 0);

					// A correct tap removes its own listener, so each of the three copies counts
					// once; the picture is hidden 1200 ms later, after the pump animation.
					if (m_correctThumbId == thumbId) {
						ShowNextKidAndPlaySound();
						v.setOnClickListener(null);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								v.setVisibility(View.INVISIBLE);
							}
						}, 1200);

					} else {
						m_examAudioPlayer.playBeep();
					}
				}
			});
		}
	
		// Delay of the last reveal, which the caller uses to wait before sliding in the board.
		return last;

	}

	protected void ShowNextKidAndPlaySound() {
		m_currentCorrectIndex++;
		// Taps past the third do nothing, so extra callbacks cannot restart kids or finish the
		// game twice.
		if (m_currentCorrectIndex > 3 || m_currentCorrectIndex < 1) {
			return;
		}

		if (m_currentCorrectIndex == 1) {
			ShowRedBoy();
		}
		if (m_currentCorrectIndex == 2) {
			ShowGirl();
		}

		if (m_currentCorrectIndex == 3) {
			ShowOrangeBoy();
			
		}
		// Each correct tap repeats the target's name 100 ms later, while the kid's cheer waits for
		// that name to finish.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				m_examAudioPlayer.playRawAudioFile(m_sounds[m_objectIndex - 1]);
			}
		}, 100);

		// Third correct tap plays applause at 300 ms and closes the game at 2000 ms unless the
		// player already left.
		if (m_currentCorrectIndex == 3) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					m_examAudioPlayer.playApplause();
				}
			}, 300);

			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!m_isActive)
						return;
					ViewService.SafeDismiss(m_dialog);
					m_activityFinishListener.finishActivity();
				}
			}, 2000);
		}

	}
	
	/**
	 * Reacts to a full-page ad closing by dismissing the dialog and reporting the game as
	 * finished; opening needs no action.
	 */
	private class TreeActivityBackListener implements FullPageAdListener {

		@Override
		public void onClose() {
			ViewService.SafeDismiss(m_dialog);
			m_activityFinishListener.finishActivity();
		
		}

		@Override
		public void onOpen() {
			
		}
	}
	
	
	private int getColorsNumber(){
		return 11;
	}
	
	private int getLettersNumber(){
		return 26;
	}
	
	private int getMaxLetterIndex(){
		return 26;
	}
	
	/**
	 * Added to every reveal delay; zero starts the first picture right when ShowObjects runs.
	 */
	private long getStartOffset(){
		return 0l;
	}
}
