/*
 * Runs a full-screen dress-up game inside a dialog: two shelf columns each show one current
 * variant per clothing part, and the player drags them onto matching placeholders laid over a
 * princess figure. StartActivity builds the dialog, and loadPage then adds the shelves, the
 * princess and the back button. Touch listeners record the dragged part, its source view and its
 * reset image in shared fields, and the drop listeners read those fields to choose between
 * dressing the princess, throwing the image off the bottom of the screen, or cycling the shelf to
 * its next variant. Per-part progress and a help flag live in SharedPreferences, so the outfit and
 * unlocks outlive the dialog: the highest unlocked index, the index worn, and whether the part was
 * ever matched.
 */
package com.obdavik.tech.princess_activities.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.GeneralServices;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.rainbow.puzzle.R;

import java.util.HashMap;

/**
 * Not an Android Activity itself: it borrows the host Activity as its Context and reports back
 * through the finish listener when the back button closes the dialog.
 */
public class PrincessDressActivity {
	private Activity m_context;
	private OnActivityFinishListener m_activityFinishListener;
	
	/**
	 * True when the current drag began on a shelf, false when it began on a placeholder. It is set
	 * on touch and not cleared when the drag ends, so it holds until the next touch.
	 */
	protected boolean m_isShelfImageDragged;
	/**
	 * Background put on the drag source as soon as the drag starts: 0 for shelf images, which
	 * clears the background, and the part's default image for placeholders.
	 */
	protected Integer m_draggedImageResetResourceId;
	protected TDressPart m_draggedImagePartType;
	
	/**
	 * Sounds for correct drops; playGirlSoundEffect picks one at random each time.
	 */
	private Integer[] m_girlSounds = { 
			 R.raw.aha_1, R.raw.aha_2, R.raw.female_mm, 
			 R.raw.female_voice_a_ha_1, R.raw.female_voice_a_ha_2, R.raw.female_voice_a_ha_3, R.raw.female_voice_a_ha_4, 
			 R.raw.female_voice_aha_1, R.raw.female_voice_aha_2, R.raw.female_voice_aha_3, 
			 R.raw.female_voice_ewww_1, R.raw.female_voice_ewww_2, R.raw.female_voice_ewww_3, 
			 R.raw.female_voice_hm_1, R.raw.female_voice_m_mm2, R.raw.female_voice_m_mm_1, R.raw.female_voice_mm_hmm, R.raw.female_voice_mmm_1, R.raw.female_voice_nmm2, 
			 R.raw.female_voice_oh_1, R.raw.female_voice_oh_2, 
			 R.raw.female_voice_ow_1, R.raw.female_voice_ow_2, R.raw.female_voice_ow_3, 
			 R.raw.female_voice_woohoo1, R.raw.female_voice_woohoo_2, R.raw.female_voice_woohoo_3, 
			 R.raw.female_voice_wow_1, R.raw.female_voice_wow_2, R.raw.female_voice_wow_3, 
			 R.raw.female_voice_ye_1, R.raw.female_voice_ye_2, R.raw.female_voice_ye_3, R.raw.female_voicemm_2
			 };
	
	/**
	 * Only the first six values get shelves, placeholders and file prefixes; any other value falls
	 * to the default branches, which give an empty prefix and a width of 0.
	 */
	public enum TDressPart { CROWN, GLASSES, TROSERS, HAIR_WRAP, SHIRT, SHOES, HAT, MUS, TIE, SOCKS };

	/**
	 * Counts correct drops for this object only; it is not stored in preferences.
	 */
	private int m_correctDrops = 0;

	private Dialog m_dialog;
	private int m_displayWidth;
	private int m_displayHeight;
	private CExamAudioPlayer m_examAudioPlayer;
	private RelativeLayout m_activityMainLayout;
	private ImageView m_currentDragImage;
	/**
	 * Placeholder that matches the shelf part being dragged. It is set on shelf touch and cleared
	 * after each shelf drop, and drops compare the target view with it by identity.
	 */
	protected ImageView m_dragCorrectPlaceHolder;
	private static final String PREFERENCES = "baby_puzzles_2";

	private AnalyticsLogger m_analyticsLogger;
	private HashMap<TDressPart, Integer> m_partsIncorrectDrops;

	private int m_startedDrags = 0;

	/**
	 * Top margin of the princess layout within the root layout; because the crown sits at y 0
	 * inside that layout, this is also the crown's top edge for the pointer help.
	 */
	private int m_hatGlobalTopMargin;

	/**
	 * Filled by addPrincess; drop handling and addPartHelp look placeholders up here, so the
	 * princess must be built before any drop.
	 */
	private HashMap<TDressPart, ImageView> m_partsPlaceHolders;

	/**
	 * Display size is read once here, and all later layout math scales design ratios (over 1280
	 * wide and 768 high) against these two values.
	 */
	public PrincessDressActivity(Activity context, OnActivityFinishListener activityFinishListener) {
		m_context = context;
		m_activityFinishListener = activityFinishListener;
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
		m_examAudioPlayer = new CExamAudioPlayer(m_context, null);
		m_analyticsLogger = new AnalyticsLogger(m_context);
	}

	public void StartActivity() {
		// The root layout is added over the feedback_page content with addContentView and sized to
		// the whole display. Touching outside does not close the dialog, so only the back button
		// ends the game.
		m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);
		m_dialog.setContentView(R.layout.feedback_page);

		m_activityMainLayout = new RelativeLayout(m_context);
		m_activityMainLayout.setBackgroundResource(R.drawable.sec_bg);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight);
		WindowManager.LayoutParams params = m_dialog.getWindow().getAttributes();
		params.dimAmount = 0.2f;
		m_dialog.getWindow().setAttributes(params);
		
		m_dialog.setCanceledOnTouchOutside(false);
		
		m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		m_dialog.addContentView(m_activityMainLayout, layoutParams);
		m_dialog.show();

		m_analyticsLogger.logEvent("panda_activity", "action", "started");

		loadPage(m_activityMainLayout);
	}

	private void playGirlSoundEffect() {
		// Plays 300 ms after the drop. The random value minus one is used as the array index, so
		// rand must return a value from 1 to the array length.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				m_examAudioPlayer.playRawAudioFile(m_girlSounds[RandomService.rand(1, m_girlSounds.length) - 1]);
			}
		}, 300);
	}

	/**
	 * The princess is added after the shelves, so it draws above the shelves layout that spans the
	 * middle of the screen. The pointer help reads the crown placeholder, which addPrincess
	 * creates.
	 */
	private void loadPage(RelativeLayout parentView) {
		addShelves(parentView);
		addPrincess(parentView);
		addBackButton(parentView);

		if (isPointerHelpNeeded())
			addPointerHelp();
	}

	private void addPointerHelp() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Example at 1280 wide: the pointer is 80 and the offset 64. The start x is 109 +
				// 43 - 64 = 88, the middle of the left column, and the start y is 530 / 6 = 88,
				// the middle of the first of three slots, where the crown sits.
				int pointerSize = m_displayWidth * 80/1280;
				int pointerOffset = pointerSize * 8 / 10;
				
				// from the middle of the left shelves column to the crown place holder
				Point startPoint = new Point(
						getShelfWidth()/2 + getShelfSideMargin() - pointerOffset, 
						getShelvesHeigh() / 6);
				
				// Ends at the screen's horizontal centre, three quarters of the way down the crown
				// placeholder.
				Point endPoint = new Point(m_displayWidth / 2 - pointerOffset,
						m_hatGlobalTopMargin + m_partsPlaceHolders.get(TDressPart.CROWN).getLayoutParams().height * 3/4);
				
				GeneralServices.addHelpPointer(m_activityMainLayout, pointerSize, startPoint, endPoint, 1500, 1000, 1);	
			}
		}, 1000);

	}

	/**
	 * These three helpers repeat the sizes addShelves computes inline and must stay in step with
	 * it for the pointer to land on the crown shelf.
	 */
	private int getShelvesHeigh() {
		return m_displayHeight * 530/768;
	}

	private int getShelfSideMargin(){
		return getShelfWidth() / 5;
	}
	
	private int getShelfWidth() {
		return m_displayWidth * 218/1280;
	}

	/**
	 * The stored flag defaults to true and turns false on any call of setDressPartRecentIndex,
	 * even a removal with index 0, so the pointer shows until the player first changes any part.
	 */
	private boolean isPointerHelpNeeded() {
		return isDressHelpNeeded();
	}

	private void addPrincess(RelativeLayout parentView) {
		m_partsPlaceHolders = new HashMap<TDressPart, ImageView>();
		m_partsIncorrectDrops = new HashMap<TDressPart, Integer>();
		
		int princessWidth = m_displayWidth * 273/1280;

		// The crown band is 92% of the crown image's height at a width of 186/273 of the figure;
		// every placeholder except the crown and shoes is pushed down by it, so the crown fits
		// above the head.
		int princessCrownD = princessWidth * 186 / 273;
		int crownBandHeight = ImageService.getScalledHeight(m_context, R.drawable.crn_0, princessCrownD)
				* 92 / 100;
		int princessHeight = ImageService.getScalledHeight(m_context, R.drawable.full_princess, princessWidth);

		int placesTotalHeight = crownBandHeight + princessHeight;
		// When band plus figure is taller than the display, width and both heights are scaled by
		// displayHeight / total. For example, with a total of 900 on a 768 display, a width of 273
		// becomes 232.
		if (placesTotalHeight > m_displayHeight) {
			int newModifiedWidth = princessWidth * m_displayHeight / placesTotalHeight;
			crownBandHeight = crownBandHeight * m_displayHeight / placesTotalHeight;
			princessHeight = princessHeight * m_displayHeight / placesTotalHeight;
			princessWidth = newModifiedWidth;

			placesTotalHeight = m_displayHeight;
		}

		RelativeLayout princessLayout = new RelativeLayout(m_context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(princessWidth, placesTotalHeight);
		// The figure is centred across and placed five sixths of the way down the spare height, so
		// it sits low. After the scaling above, the spare height is never negative.
		int topMargin = Math.max(0, (m_displayHeight - placesTotalHeight) * 5 / 6);
		layoutParams.setMargins((m_displayWidth - princessWidth) / 2, topMargin, 0, 0);

		parentView.addView(princessLayout, layoutParams);
		
		// The figure is bottom-aligned, which leaves the crown band free at the top of the layout.
		ImageService.addImageWithWidthToLayout(R.drawable.full_princess, princessWidth, princessLayout, 0, 0,
				0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);

		// Shoes sit on the layout's bottom edge: y is the total height minus the shoe image height
		// at shoe width.
		int shoesWidth = princessWidth * 127 / 273;
		int y = placesTotalHeight - ImageService.getScalledHeight(m_context, R.drawable.sho_0, shoesWidth);
		addPartImage(TDressPart.SHOES, shoesWidth, y, princessWidth, princessLayout);

		int trosersWidth = princessWidth * 125 / 273;
		// Vertical positions are the band height plus a fraction of the figure's height out of
		// 500, and widths are fractions of the 273 design width.
		addPartImage(TDressPart.TROSERS, trosersWidth, crownBandHeight + princessHeight * 313 / 500,
				princessWidth, princessLayout);

		int shirtWidth = princessWidth * 235 / 273;
		addPartImage(TDressPart.SHIRT, shirtWidth, crownBandHeight + princessHeight * 200 / 500,
				princessWidth, princessLayout);
		
		int hairWidth = princessWidth * 84 / 273;
		// The hair wrap takes an explicit left margin of a quarter of its width instead of being
		// centred.
		addPartImage(TDressPart.HAIR_WRAP, hairWidth, crownBandHeight + princessHeight * 35 / 500, princessWidth,
				princessLayout, hairWidth/4);

		int princessCrownWidth = princessWidth * 186 / 273;
		addPartImage(TDressPart.CROWN, princessCrownWidth, 0, princessWidth, princessLayout);

		m_hatGlobalTopMargin = topMargin;
		
		int glassesWidth = princessWidth * 142 / 273;
		addPartImage(TDressPart.GLASSES, glassesWidth, crownBandHeight + princessHeight * 93 / 500,
				princessWidth, princessLayout);

		// Drops on the figure outside any placeholder reach this listener and count as wrong drops
		// or removals.
		princessLayout.setOnDragListener(ImageDropListener(princessLayout));

	}

	/**
	 * Centres the part on the figure. For example, a width of 127 on a 273 figure gives a left
	 * margin of (273 - 127) / 2 = 73.
	 */
	private void addPartImage(final TDressPart part, int width, int y, int girlImageWidth, RelativeLayout princessLayout) {
		addPartImage(part, width, y, girlImageWidth, princessLayout, (girlImageWidth - width)/2);
	}

	/**
	 * Image an empty placeholder shows: sht_11 for the shirt and the index 0 image for the hair
	 * wrap. Other parts get 0, which clears the background and leaves the slot blank.
	 */
	private Integer getPartDefaultImage(TDressPart part){
		if (part == TDressPart.SHIRT)
			return R.drawable.sht_11;
		else if (part == TDressPart.HAIR_WRAP)
			return getPartImage(TDressPart.HAIR_WRAP, 0, m_context);

		
		return 0;
	}
	
	/**
	 * Builds a placeholder showing the stored worn index, so the outfit chosen earlier is restored
	 * when the dialog opens.
	 */
	private void addPartImage(final TDressPart part, int width, int y, int girlImageWidth, RelativeLayout princessLayout, int leftMargin) {
		int index = getDressPartRecentIndex(part);
		final ImageView addedImage = ImageService.addImageWithWidthToLayout(getPartImage(part, index, m_context),
				width, princessLayout, leftMargin, y, 0,
				0, -1, null);
		// Index 0 means nothing is worn: the default image goes to the background and no resource
		// tag is set. Drop code treats a missing tag as an empty placeholder.
		if (index == 0)
			addedImage.setBackgroundResource(getPartDefaultImage(part));
		else
			addedImage.setTag(R.string.imageResIdKey, getPartImage(part, index, m_context));
		
		// Any touch starts a drag of the worn part. For an empty placeholder, the drop throws
		// nothing and only resets the stored index to 0.
		addedImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_isShelfImageDragged = false;
				m_draggedImagePartType = part;
				m_draggedImageResetResourceId = getPartDefaultImage(m_draggedImagePartType);
				startDrag(addedImage);
				return true;
			}
		});
		m_partsPlaceHolders.put(part, addedImage);
		m_partsIncorrectDrops.put(part, 0);

		addedImage.setOnDragListener(ImageDropListener(addedImage));

	}

	private void addShelves(RelativeLayout parentView) {
		int shelfWidth = m_displayWidth * 218/1280;
		int shelfHeight = m_displayHeight * 530/768;

		// The shelves layout is the display width minus two fifths of a shelf and is centred, so
		// each column stands a fifth of a shelf in from the screen edge (43 px at 1280 wide).
		int shelvesLayoutWidth = m_displayWidth - shelfWidth / 5 * 2;
		RelativeLayout shelvesLayout = new RelativeLayout(m_context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(shelvesLayoutWidth, shelfHeight);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parentView.addView(shelvesLayout, layoutParams);

		LinearLayout leftShelf = new LinearLayout(m_context);
		RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(shelfWidth, shelfHeight);
		shelvesLayout.addView(leftShelf, leftLayoutParams);
		leftShelf.setOrientation(LinearLayout.VERTICAL);

		TDressPart[] leftParts = new TDressPart[] { TDressPart.CROWN, TDressPart.GLASSES, TDressPart.TROSERS };
		for (TDressPart part : leftParts) {
			addShelf(part, leftShelf);
		}

		LinearLayout rightShelf = new LinearLayout(m_context);
		RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(shelfWidth, shelfHeight);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		shelvesLayout.addView(rightShelf, rightLayoutParams);
		rightShelf.setOrientation(LinearLayout.VERTICAL);

		TDressPart[] rightParts = new TDressPart[] { TDressPart.SHOES, TDressPart.HAIR_WRAP, TDressPart.SHIRT };
		for (TDressPart part : rightParts) {
			addShelf(part, rightShelf);
		}

		// Every container, the root included, handles drops, so a drop anywhere on the screen is
		// resolved by ImageDropListener.
		shelvesLayout.setOnDragListener(ImageDropListener(shelvesLayout));
		leftShelf.setOnDragListener(ImageDropListener(leftShelf));
		rightShelf.setOnDragListener(ImageDropListener(rightShelf));
		parentView.setOnDragListener(ImageDropListener(null));
	}

	private void addShelf(final TDressPart tDressPart, LinearLayout parentShelf) {
		
		// Each part gets a third of the column's height, with the plank image bottom-aligned in
		// it. The part image rests on the plank, raised by a further fifteenth of the plank
		// height.
		int shelfWidth = parentShelf.getLayoutParams().width;
		int shelfPartHeight = parentShelf.getLayoutParams().height/3;
		RelativeLayout shelfLayout = new RelativeLayout(m_context);
		parentShelf.addView(shelfLayout, new LinearLayout.LayoutParams(shelfWidth, shelfPartHeight));

		int shelfImageHeight = ImageService.getScalledHeight(m_context, R.drawable.activity_shelf, shelfWidth);
		ImageService.addImageWithWidthToLayout(R.drawable.activity_shelf, shelfWidth, shelfLayout, 0, 0, 0, 0,
				RelativeLayout.ALIGN_PARENT_BOTTOM, null);

		
		
		int partimageHeight = shelfPartHeight - shelfImageHeight;
		int partImageWidth = getPartWidth(tDressPart, shelfWidth, partimageHeight);		
		final int bottomMargin = shelfImageHeight + shelfImageHeight / 15;
		
		
		// The index tag set below is what marks a view as a shelf image; placeholders never carry
		// it.
		final int partMaxIndex = getPartShelfImageIndex(tDressPart);		
		Integer imageId = getPartImage(tDressPart, partMaxIndex, m_context);
	
		final ImageView addedImage = ImageService.addImageWithWidthToLayout(imageId, partImageWidth,
				shelfLayout, (shelfWidth - partImageWidth)/2, 0, 0, bottomMargin, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
		
		addedImage.setTag(R.string.imageResIdKey, imageId);
		addedImage.setTag(R.string.imageIndexKey, partMaxIndex);

		// Dragging is enabled only when at least one variant is unlocked; the stored default of 1
		// meets this.
		if (getDressPartLatestIndex(tDressPart) > 0) {
			addedImage.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					m_analyticsLogger.logEvent("panda_activity", "start_drag", tDressPart.name());
					m_startedDrags++;

					m_draggedImagePartType = tDressPart;
					m_dragCorrectPlaceHolder = m_partsPlaceHolders.get(tDressPart);
					m_isShelfImageDragged = true;
					// The shelf slot is cleared while dragging, and setShelfNextImage fills it
					// again after the drop.
					m_draggedImageResetResourceId = 0;

					startDrag(addedImage);

					return true;
				}
			});
			// The shelf image is itself a drop target, so dropping onto a shelf image is handled
			// by ShelfDropListener rather than the container's listener.
			addedImage.setOnDragListener(ShelfDropListener(addedImage));
		}

		shelfLayout.setOnDragListener(ImageDropListener(shelfLayout));
	}

	/**
	 * Passes the view as the drag's local state. Its background is set to the reset image right
	 * after the drag begins, and it becomes m_currentDragImage, which every drop handler reads.
	 */
	private void startDrag(ImageView addedImage) {
		addedImage.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(addedImage), addedImage, 0);
		addedImage.setBackgroundResource(m_draggedImageResetResourceId);
		m_currentDragImage = addedImage;
	}

	private View.OnDragListener ShelfDropListener(final ImageView image) {
		return new View.OnDragListener() {
			public boolean onDrag(View v, DragEvent event) {

				int action = event.getAction();

				switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					break;
				case DragEvent.ACTION_DROP:
					// if shelf item dropped over large shelves item

					if (image == m_currentDragImage) { // leave shelf image
						// Dropping an image back onto itself restores its background from the
						// resource tag, undoing the clear made by startDrag.
						m_currentDragImage.setBackgroundResource((Integer) m_currentDragImage
								.getTag(R.string.imageResIdKey));
					} else { // change shelf image
						m_analyticsLogger.logEvent("panda_activity", "shelf_image", "change");

						// Throws the dragged image from the drop point, using the target shelf
						// image's screen position as the origin. The dragged image, not the
						// target, then changes.
						throwDraggedImage(event, image);

						// Only shelf images carry an index tag; a dropped worn part falls away
						// and is taken off, as on any other spot.
						if (m_currentDragImage.getTag(R.string.imageIndexKey) != null)
							setShelfNextImage();
						else {
							m_currentDragImage.setTag(R.string.imageResIdKey, null);
							setDressPartRecentIndex(m_draggedImagePartType, 0);
						}
					}
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					break;
				default:
					break;

				}
				return true;
			}
		};
	}

	private View.OnDragListener ImageDropListener(final View parentPlaceHolder) {
		return new View.OnDragListener() {
			public boolean onDrag(View v, DragEvent event) {
				int action = event.getAction();

				switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					break;
				case DragEvent.ACTION_DROP:
					if (m_isShelfImageDragged) { // action for any shelf image
													// drag
						if (v == m_dragCorrectPlaceHolder) { // correct drop
																// handle

							Log.i("", "correct drop");

							// A correct drop copies the shelf image's resource id onto the
							// placeholder's background and tag, then stores the shelf index as the
							// worn index, which also marks the part as matched.
							m_correctDrops++;

							playGirlSoundEffect();
							m_analyticsLogger.logEvent("panda_activity", "shelf_image", "correct_drop");
							
							v.setBackgroundResource((Integer) m_currentDragImage.getTag(R.string.imageResIdKey));
							v.setTag(R.string.imageResIdKey, m_currentDragImage
									.getTag(R.string.imageResIdKey));

							setDressPartRecentIndex(m_draggedImagePartType,
									(Integer) m_currentDragImage.getTag(R.string.imageIndexKey));
						} else { // incorrect drop handle
							Log.i("", "incorrect drop");
							m_analyticsLogger.logEvent("panda_activity", "shelf_image", "incorrect_drop");

							// The wrong-drop count lives only in memory and is reset each time
							// addPrincess runs.
							m_partsIncorrectDrops.put(m_draggedImagePartType, m_partsIncorrectDrops
									.get(m_draggedImagePartType) + 1);
							throwDraggedImage(event, v);

							if (isPartHelpNeeded(m_draggedImagePartType)) {
								addPartHelp();
							}
						}

						// After every shelf drop, right or wrong, the shelf moves on to its next
						// variant.
						m_dragCorrectPlaceHolder = null;
						setShelfNextImage();

					} else { // action for small selected part

						// A worn part dropped back onto its own placeholder stays in place;
						// dropped anywhere else, it is thrown and taken off.
						if (v == m_currentDragImage && m_currentDragImage.getTag(R.string.imageResIdKey) != null) {
							Log.i("", "part drop - leave");
							m_analyticsLogger.logEvent("panda_activity", "selected_part", "leave");
							v.setBackgroundResource((Integer) m_currentDragImage
									.getTag(R.string.imageResIdKey));
							v.setTag(R.string.imageResIdKey, m_currentDragImage
									.getTag(R.string.imageResIdKey));
						} else {
							throwDraggedImage(event, v);
							m_analyticsLogger.logEvent("panda_activity", "selected_part", "remove");

							// No resource tag marks the placeholder as empty.
							m_currentDragImage.setTag(R.string.imageResIdKey, null);

							// set to recent index = 0

							setDressPartRecentIndex(m_draggedImagePartType, 0);
						}
					}

					break;
				case DragEvent.ACTION_DRAG_ENDED:
					break;
				default:
					break;

				}
				return true;
			}

			private void addPartHelp() {
				// Flashes the dragged image on the correct placeholder, then restores its default
				// image after 1200 ms. No resource tag keeps the placeholder counted as empty.
				final ImageView placeHolder = m_partsPlaceHolders.get(m_draggedImagePartType);
				final Integer defaultImage = getPartDefaultImage(m_draggedImagePartType);
				placeHolder.setBackgroundResource((Integer) m_currentDragImage
						.getTag(R.string.imageResIdKey));
				placeHolder.setTag(R.string.imageResIdKey, null);

				AnimationService.fade(placeHolder, 0, 1, 300, 4, 0);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						placeHolder.setBackgroundResource(defaultImage);
					}
				}, 1200);
			}
		};
	}

	/**
	 * Help starts on the third wrong drop of a part never matched: the count reaches 3, and
	 * because it is never reset, each later wrong drop also shows help until the part is matched.
	 */
	protected boolean isPartHelpNeeded(TDressPart partType) {
		return !isDressPartMatched(partType) && m_partsIncorrectDrops.get(partType) >= 3; 
	}

	private void throwDraggedImage(DragEvent event, View v) {
		// Only an image with a resource tag is thrown; empty placeholders have none.
		if (m_currentDragImage != null && m_currentDragImage.getTag(R.string.imageResIdKey) != null) {

			int[] location = new int[] { 0, 0 };
			if (v != null)
				v.getLocationOnScreen(location);

			final int throwableResourceId = (Integer) m_currentDragImage.getTag(R.string.imageResIdKey);

			int width = m_currentDragImage.getWidth();

			// Event coordinates are relative to the receiving view, so its screen position is
			// added, and the copy is centred on the drop point. For example, a view at (100, 200),
			// a drop at (30, 40) and an 80x60 image give a left of 90 and a top of 210.
			final int leftMargin = (int) (event.getX() - m_currentDragImage.getWidth() / 2 + location[0]);
			final int topMargin = (int) (event.getY() - m_currentDragImage.getHeight() / 2 + location[1]);
			
			ImageView thrownImage = ImageService.addImageWithWidthToLayout(throwableResourceId,
					m_currentDragImage.getWidth(),
					m_activityMainLayout,
					leftMargin,
					topMargin, m_displayWidth - (width + leftMargin),
					m_displayHeight - (topMargin + ImageService.getScalledHeight(m_context, throwableResourceId, width)), -1, null);

			throwImage(thrownImage);
		}
	}

	protected void throwImage(final View imageToThrow) {
		// Slides the copy down by the display height over 2000 ms and removes it after the same
		// 2000 ms, as the motion ends.
		ObjectAnimator translation = ObjectAnimator.ofFloat(imageToThrow, "translationY", 0, m_displayHeight);
		translation.setDuration(2000);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(translation);
		animatorSet.start();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				MemoryManagement.removeView(imageToThrow);
			}
		}, 2000);
	}

	/**
	 * Cycles the dragged shelf image through 1 to the latest unlocked index, wrapping from the
	 * last back to 1, so index 0 never returns; with a latest of 3 it goes 1, 2, 3, 1. It unboxes
	 * the index tag, so m_currentDragImage must be a shelf image.
	 */
	private void setShelfNextImage() {
		
		int maxIndex = getDressPartLatestIndex(m_draggedImagePartType);		
		int nextImageIndex = (Integer) m_currentDragImage.getTag(R.string.imageIndexKey) == maxIndex ?
					1 : (Integer) m_currentDragImage.getTag(R.string.imageIndexKey) + 1;				

		Integer imageId = getPartImage(m_draggedImagePartType, nextImageIndex, m_context);
		m_currentDragImage.setBackgroundResource(imageId);

		m_currentDragImage.setTag(R.string.imageResIdKey, imageId);
		m_currentDragImage.setTag(R.string.imageIndexKey, nextImageIndex);
	}

	/**
	 * Chooses the variant a shelf shows when the game opens. With a latest of 4: if 4 is worn, the
	 * shelf shows 1; if 2 is worn, it shows 4. With nothing unlocked (a latest of 0), it shows 0.
	 */
	private Integer getPartShelfImageIndex(TDressPart partType) {
		int maxIndex = getDressPartLatestIndex(partType);
		int selectedIndex = getDressPartRecentIndex(partType);

		if (maxIndex == selectedIndex) {
			if (maxIndex == 0)
				return 0;

			return 1;
		}

		return maxIndex;
	}

	/**
	 * Builds the resource name from prefix and index, e.g. CROWN and 3 give "crn_3". It is static,
	 * so it needs only a Context.
	 */
	public static Integer getPartImage(TDressPart partType, int partImageIndex, Context context) {
		return ImageService.getImageThumbId(context, getPrefix(partType) + Integer.toString(partImageIndex));
	}

	private static String getPrefix(TDressPart partType) {
		switch (partType) {
		case CROWN:
			return "crn_";
		case GLASSES:
			return "sun_";
		case TROSERS:
			return "trs_";
		case SHIRT:
			return "sht_";
		case SHOES:
			return "sho_";
		case HAIR_WRAP:
			return "wrp_";
		default:
			return "";
		}
	}

	/**
	 * Shelf image width as a share of the shelf width; at a shelf width of 218, the crown gets 130
	 * and the shirt 196.
	 */
	private int getPartWidth(TDressPart partType, int shelfWidth, int partImageHeight) {
		switch (partType) {
		case GLASSES:
			return shelfWidth * 55/100;
		case SHOES:
			return shelfWidth * 55/100;
		case CROWN:
			return shelfWidth * 60 / 100;
		case TROSERS:
			return shelfWidth * 60 / 100;
		case SHIRT:
			return shelfWidth * 90 / 100;
		case HAIR_WRAP:
			return shelfWidth * 40 / 100;
		default:
			return 0;

		}
	}

	private void addBackButton(RelativeLayout parentView) {
		// The back button is 100/768 of the display height, sits at the bottom left and keeps a
		// margin of a quarter of its size.
		int size = m_displayHeight * 100 / 768;
		int margin = size/4;
		final ImageView backImage = ImageService.addImageWithWidthToLayout(R.drawable.back, size, parentView, 
				margin, 0, 0,
				Math.max(margin, 0),
				RelativeLayout.ALIGN_PARENT_BOTTOM, null);

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plays the exit click, dismisses the dialog, then tells the listener the game has
				// finished.
				m_examAudioPlayer.playClickExit();
				ViewService.SafeDismiss(m_dialog);
				m_activityFinishListener.finishActivity();
			}
		});
	}
	
	/**
	 * Unlocks one more variant per call, up to 10; at 10 nothing is written. From the default of
	 * 1, the first call stores 2.
	 */
	public void increaseDressPartIndex(TDressPart part){
		int dressPartLatestIndex = getDressPartLatestIndex(part);
		if (dressPartLatestIndex < 10){
			SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(getDressPartLatestIndexSettingString(part), dressPartLatestIndex + 1);
			// commit writes to storage before returning, and here it runs on the calling thread.
			editor.commit();
		}
	}
	
	/**
	 * A default of 0 means nothing is worn.
	 */
	public int getDressPartRecentIndex(TDressPart part){
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(getDressPartRecentIndexSettingString(part), 0);
	}

	/**
	 * Any call also marks the part as matched and turns off the global help flag, even when index
	 * 0 removes the part.
	 */
	public void setDressPartRecentIndex(TDressPart part, int index){
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(getDressPartRecentIndexSettingString(part), index);
		editor.commit();
		
		registerDressPartMatched(part);
	}
	
	/**
	 * Keys are a fixed text plus the enum name, e.g. "dress_latest_indexCROWN"; renaming a value
	 * or changing the text would orphan stored progress.
	 */
	private String getDressPartLatestIndexSettingString(TDressPart part){
		return new String("dress_latest_index" + String.valueOf(part));
	}
	
	private String getDressPartRecentIndexSettingString(TDressPart part){
		return new String("dress_recent_index" + String.valueOf(part));
	}
	
	/**
	 * Defaults to 1, so the first variant is unlocked before anything is stored.
	 */
	public int getDressPartLatestIndex(TDressPart part){
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(getDressPartLatestIndexSettingString(part), 1);
	}

	private void registerDressHelpNeeded(boolean needed){
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(getDressHelpNeedSettingString(), needed);
		editor.commit();
	}

	private boolean isDressHelpNeeded(){
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean(getDressHelpNeedSettingString(), true);
	}

	
	/**
	 * Nothing here sets the matched flag back to false, so once set, a part keeps it.
	 */
	private void registerDressPartMatched(TDressPart part){
		registerDressHelpNeeded(false);
		
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(getDressPartMatchedSettingString(part), true);
		editor.commit();
	}

	private boolean isDressPartMatched(TDressPart part){
		SharedPreferences settings = m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean(getDressPartMatchedSettingString(part), false);
	}

	private String getDressHelpNeedSettingString(){
		return new String("dress_help_need");
	}
	/**
	 * Stored key is literally "dress_part_ " + name + "_matched", space included; existing flags
	 * are read only under this exact form.
	 */
	private String getDressPartMatchedSettingString(TDressPart part){
		return new String("dress_part_ " + String.valueOf(part) + "_matched");
	}
}
