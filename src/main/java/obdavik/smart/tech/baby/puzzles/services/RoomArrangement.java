/*
 * Runs a full-screen puzzle dialog in which the player drags object pictures from a scrolling side
 * strip onto matching shadow outlines in a room picture. Show builds the dialog, then AddRoom
 * places the shadows and their drop listeners, AddRibon builds three cells and fills them from
 * m_ribonImages, and AddBackButton adds the close button. startDrag and the drop listeners share
 * m_draggedImage and m_dropCompleted during each drag. A correct drop swaps the shadow for the
 * real picture, removes that picture from the strip, refills it and plays a star animation and
 * sound; when no strip pictures remain the dialog plays applause and dismisses itself, which calls
 * the finish listener.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Pair;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.rainbow.puzzle.R;

import java.util.ArrayList;
import java.util.List;

public class RoomArrangement {

    /**
     * Strip pictures that have not yet been placed; matched ones are removed, so its size is the
     * number still to solve.
     */
    private List<ImageView> m_ribonImages;

    /**
     * True from Show until dismissal; the back button and the delayed callbacks check it so they
     * do nothing once the dialog is gone.
     */
    protected boolean m_activityIsActive;

    /**
     * Cell, wrapped by the cell count, that receives the first picture in FillRibon; it only
     * changes when there are fewer pictures than cells.
     */
    private int m_startCellFillIndex = 0;
    /**
     * List index, wrapped by the list size, of the picture shown first; it only changes when
     * pictures fill every cell.
     */
    private int m_startCellImageIndex = 0;

    private Activity m_context;

    private RelativeLayout m_ribonLayout;

    private OnActivityFinishListener m_activityFinishListener;

    /**
     * Set by startDrag and read by every drop listener to compare tags and to restore visibility
     * after a miss.
     */
    protected ImageView m_draggedImage;

    private Dialog m_dialog;

    private RelativeLayout m_activityMainLayout;

    /**
     * Room width, used so strip pictures and drag shadows are scaled to the size they have on the
     * room background.
     */
    private int m_imageAreaWidth;

    /**
     * Cleared when a drag starts and set once a drop or drag end is handled, so the drag-end case
     * runs its miss handling only once.
     */
    private boolean m_dropCompleted;

    /**
     * Animation drawable chosen by setStarAnimation; it is paired with the preview frame below by
     * sharing one random index.
     */
    private Integer m_currentImageStarAnimation;

    private Integer m_currentImageStarAnimationFrame;

    private Integer m_bg;

    private Integer m_back;

    private CExamAudioPlayer m_examAudioPlayer;

    private RoomObjectsData m_roomData;

    private RoomRibonData m_ribonData;

    private LanguageService m_languageService;

    /**
     * Set to 3 in CreateRibonObjects; it must be set before FillRibon or either move method runs.
     */
    private int m_ribonCellsNumber;

    private AnalyticsLogger m_analyticsLogger;

    private int m_displayWidth;

    private int m_displayHeight;

    public RoomArrangement(Integer a_bg, Integer a_back, RoomObjectsData a_roomData, RoomRibonData a_ribonData, Activity a_context,
                           LanguageService a_languageService, OnActivityFinishListener a_activityFinishListener) {
        m_bg = a_bg;
        m_back = a_back;
        m_roomData = a_roomData;
        m_ribonData = a_ribonData;
        m_context = a_context;
        m_languageService = a_languageService;
        m_activityFinishListener = a_activityFinishListener;
        m_examAudioPlayer = new CExamAudioPlayer(m_context, m_languageService);
        m_analyticsLogger = new AnalyticsLogger(m_context);
        // Display size is read once here, and every layout size below is derived from it.
        DisplayService l_displayService = new DisplayService(m_context);
        m_displayWidth = l_displayService.getWidth();
        m_displayHeight = l_displayService.getHeight();
    }

    public void Show() {

        m_activityIsActive = true;


        // Builds a dialog styled to fill the screen; m_activityMainLayout is then added over
        // room_page at display size to hold the room, strip and button.
        m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
        ViewService.SetFullPage(m_dialog);
        m_dialog.setContentView(R.layout.room_page);
        m_activityMainLayout = new RelativeLayout(m_context);
        m_activityMainLayout.setBackgroundResource(m_bg);
        ViewGroup.LayoutParams l_mainLayoutLP = new ViewGroup.LayoutParams(
                m_displayWidth, m_displayHeight);

        // Dims what lies behind the dialog only lightly, and touches outside it do not close it,
        // so only the back button or the end of the game dismisses it.
        WindowManager.LayoutParams dialogParams = m_dialog.getWindow().getAttributes();
        dialogParams.dimAmount = 0.2f;
        m_dialog.getWindow().setAttributes(dialogParams);
        m_dialog.setCanceledOnTouchOutside(false);
        m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_dialog.addContentView(m_activityMainLayout, l_mainLayoutLP);


        m_dialog.show();
        // Attached after show; any dismissal goes through this listener, so finishActivity runs on
        // both the back button and the automatic close.
        m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //Called whichever way the dialog is dismissed
                m_activityIsActive = false;
                m_activityFinishListener.finishActivity();
            }});
        // The back button is added last, so as the latest child of the main layout it is drawn
        // above the room and the strip.
        AddRoom();
        AddRibon();
        AddBackButton();
    }

    private int getButtonSideMargin() {
        // A fifth of the button side, used both as the right and the top margin.
        return getButtonDimensions() / 5;
    }

    private int getButtonDimensions() {
        // Button side scales with display height against a 768-pixel base: a 1536-pixel-high
        // display gives 200 pixels, with a 40-pixel margin.
        return m_displayHeight * 100 / 768;
    }

    private void AddBackButton() {
        int buttonDimension = getButtonDimensions();
        // Pins the button to the top-right corner, inset by the side margin, and dismisses only
        // while the dialog is still active.
        ImageService.addImageWithWidthToLayout(m_back, buttonDimension, m_activityMainLayout,
                m_displayWidth - buttonDimension - getButtonSideMargin(), getButtonSideMargin(), 0, 0,
                -1, null).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_activityIsActive)
                    m_dialog.dismiss();
            }
        });
    }

    private void AddRibon() {
        // The strip fills the full display height at the left edge, its width derived from the
        // strip background's aspect ratio.
        int l_workHeight = GetWorkHeight();

        int l_ribonWidth = GetRibonWidth();

        m_ribonLayout = new RelativeLayout(m_context);

        m_activityMainLayout.addView(m_ribonLayout, new RelativeLayout.LayoutParams(l_ribonWidth, l_workHeight));

        m_ribonLayout.setBackgroundResource(m_ribonData.m_bg);

        // The cells must be created before the arrow buttons, because FillRibon finds cells as
        // children 0 to 2 of m_ribonLayout and the buttons come after them.
        CreateRibonObjects();

        FillRibon();

        ImageView l_buttonUpImage = ImageService.addImageWithWidthToLayout(
                m_ribonData.m_buttonUp, l_ribonWidth, m_ribonLayout, 0, 0,
                0, 0, -1, null);
        // The top arrow calls MoveObjectsDown, which steps the start index back so earlier
        // pictures come into view.
        l_buttonUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoveObjectsDown();
            }
        });

        // The bottom arrow is aligned to the strip's bottom edge and steps the start index
        // forward.
        ImageView l_buttonDownImage = ImageService.addImageWithWidthToLayout(
                m_ribonData.m_buttonDown, l_ribonWidth, m_ribonLayout, 0, 0,
                0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM , null);

        l_buttonDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoveObjectsUp();
            }
        });
    }

    /**
     * Walks each cell from m_startCellFillIndex, wrapping around, and clears it; it then places
     * pictures from m_startCellImageIndex until the pictures run out. It returns the number
     * placed, which is the smaller of cells and pictures, so 0 means every picture is solved.
     * Example with 3 cells, 2 pictures and fill index 1: cell 1 gets picture 0, cell 2 gets
     * picture 1, and cell 0 is cleared and left empty.
     */
    private int FillRibon() {
        int l_filledCellsCount = 0;

        int l_imagesCount = m_ribonImages.size();

        for (int i = 0; i < m_ribonCellsNumber; i++) {
            RelativeLayout l_currentCell = (RelativeLayout)m_ribonLayout.getChildAt(
                    NumberService.mod(m_startCellFillIndex + i, m_ribonCellsNumber));

            // The cell is cleared before the stop check, so cells past the last picture lose stale
            // pictures; with an empty list the loop stops here before computing a remainder by
            // zero.
            l_currentCell.removeAllViews();

            if (l_filledCellsCount >= l_imagesCount)
                break;

            ImageView l_currentImageInTheList = m_ribonImages.get(
                    NumberService.mod(m_startCellImageIndex + i, l_imagesCount));
            AddImageToCell(l_currentCell, l_currentImageInTheList);

            l_filledCellsCount++;
        }

        return l_filledCellsCount;
    }

    private int GetRibonButtonHeight() {
        return ImageService.getScalledHeight(m_context, m_ribonData.m_buttonUp, GetRibonWidth());
    }

    private int GetRibonWidth() {
        return ImageService.getScalledWidth(m_context, m_ribonData.m_bg, GetWorkHeight());
    }

    private int GetWorkHeight() {
        return m_displayHeight;
    }

    private void CreateRibonObjects() {
        //Create layouts for the ribon objects

        int l_ribonWidth = GetRibonWidth();

        int l_ribonObjectWidth = l_ribonWidth * 90 / 100;

        m_ribonCellsNumber = 3;
        // Cells share the height left between the two arrow buttons: height 768 with 84-pixel
        // buttons gives (768 - 168) / 3 = 200, so cell tops are at 84, 284 and 484.
        int l_ribonObjectHeight = (GetWorkHeight() - 2 * GetRibonButtonHeight()) / m_ribonCellsNumber;

        // Cells are 90% of the strip width and centred horizontally.
        int l_ribonObjectLeftMargin = (l_ribonWidth - l_ribonObjectWidth) / 2;

        for (int i = 0; i < m_ribonCellsNumber; i++) {
            RelativeLayout l_ribonObject = new RelativeLayout(m_context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(l_ribonObjectWidth,
                    l_ribonObjectHeight);
            lp.topMargin = GetRibonButtonHeight() + i * l_ribonObjectHeight;
            lp.leftMargin = l_ribonObjectLeftMargin;
            l_ribonObject.setLayoutParams(lp);
            // Cells are inserted at explicit indices 0 to 2 so that getChildAt in FillRibon maps
            // each cell index to its cell.
            m_ribonLayout.addView(l_ribonObject, i);
        }

        m_ribonImages = new ArrayList<ImageView>();

        // Pictures must fit in 85% of the cell width and 95% of the cell height.
        int l_imageAreaWidth = l_ribonObjectWidth * 85 / 100;
        int l_imageAreaHeight = l_ribonObjectHeight * 95 / 100;
        m_imageAreaWidth = GetImagesAreaWidth();

        // Add the images stored in the object to a list to be added to the ribon in the Fill ribon function
        for (int i = 0; i < m_roomData.m_images.length; i++) {
            // A fixed piece is already in place in the room, so it gets no ribbon image.
            if (IsFixed(i + 1))
                continue;
            Integer l_imageResourceId = m_roomData.m_images[i];

            // Starts from the width the picture would have on the room background and caps it at
            // the cell area width; GetImageWidth then shrinks it further only if its scaled height
            // still exceeds the area height.
            int l_currentImageWidth = ImageService.getImageWidthOnBackground(m_context, l_imageResourceId, m_roomData.m_bg,
                    m_imageAreaWidth);
            l_currentImageWidth = Math.min(l_imageAreaWidth, l_currentImageWidth);

            int l_currentImageHeight = ImageService.getScalledHeight(m_context, l_imageResourceId, l_currentImageWidth);

            l_currentImageWidth = GetImageWidth(l_imageResourceId, l_currentImageWidth,
                    Math.min(l_currentImageHeight, l_imageAreaHeight));
            l_currentImageHeight = ImageService.getScalledHeight(m_context, l_imageResourceId, l_currentImageWidth);

            final ImageView image = new ImageView(m_context);
            image.setBackgroundResource(l_imageResourceId);

            RelativeLayout.LayoutParams l_currentImageLayoutParam = new RelativeLayout.LayoutParams(
                    l_currentImageWidth, l_currentImageHeight);
            // Centres the picture inside its cell.
            l_currentImageLayoutParam.leftMargin = (l_ribonObjectWidth - l_currentImageWidth) / 2;
            l_currentImageLayoutParam.topMargin = (l_ribonObjectHeight - l_currentImageHeight) / 2;
            image.setLayoutParams(l_currentImageLayoutParam);

            // The tag holds the picture's resource id; drop listeners compare it with the shadow's
            // tag, and GetImageIndex uses it to find the picture in the list.
            image.setTag(l_imageResourceId);

            image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // startDrag hides the picture, so later events of the same touch return false
                    // here instead of starting a second drag.
                    if (image.getVisibility() != View.VISIBLE)
                        return false;
                    startDrag(image);
                    return true;
                }
            });

            m_ribonImages.add(image);
        }

    }

    /**
     * Keeps the given width unless the scaled height is taller than the limit, and in that case
     * returns the width that gives exactly the limit height.
     */
    private int GetImageWidth(Integer a_imageId, int l_currentImageWidth, int l_imageAreaHeight) {
        int l_res = l_currentImageWidth;
        int l_height = ImageService.getScalledHeight(m_context, a_imageId, l_res);
        if (l_height > l_imageAreaHeight)
            l_res = ImageService.getScalledWidth(m_context, a_imageId, l_imageAreaHeight);
        return l_res;
    }

    private void MoveObjectsUp() {
        int l_imagesNumber = m_ribonImages.size();

        // With at least as many pictures as cells, the pictures rotate through the full cells;
        // otherwise the partial set shifts to the previous cell index. Example: with 2 pictures
        // and 3 cells, the fill index goes from 1 to 0.
        if (l_imagesNumber >= m_ribonCellsNumber) {
            m_startCellImageIndex = NumberService.mod(m_startCellImageIndex + 1, m_ribonImages.size());
        } else {
            m_startCellFillIndex = NumberService.mod(m_startCellFillIndex - 1, m_ribonCellsNumber);
        }

        FillRibon();
    }

    private void AddImageToCell(RelativeLayout l_currentCell, ImageView l_currentImageInTheList) {
        // A view can have only one parent and addView throws if it already has one, so the picture
        // is detached from its previous cell first.
        if (l_currentImageInTheList.getParent() != null)
            ((ViewGroup)l_currentImageInTheList.getParent()).removeView(l_currentImageInTheList);
        l_currentCell.addView(l_currentImageInTheList);
    }

    private void MoveObjectsDown() {
        int l_imagesNumber = m_ribonImages.size();

        if (l_imagesNumber >= m_ribonCellsNumber) {
            m_startCellImageIndex = NumberService.mod(m_startCellImageIndex - 1, m_ribonImages.size());
        } else {
            m_startCellFillIndex = NumberService.mod(m_startCellFillIndex + 1, m_ribonCellsNumber);
        }

        FillRibon();
    }

    private void AddRoom() {
        // The room is scaled to the picture area width with its background's aspect ratio, centred
        // vertically and right-aligned. The right margin centres it in the space beside the strip:
        // a 1366-pixel display, 200-pixel strip and 1100-pixel room give (1366 - 200 - 1100) / 2 =
        // 33.
        int l_roomWidth = GetImagesAreaWidth();

        int l_roomHeight = ImageService.getScalledHeight(m_context, m_roomData.m_bg, l_roomWidth);

        RelativeLayout l_room = new RelativeLayout(m_context);
        l_room.setBackgroundResource(m_roomData.m_bg);

        RelativeLayout.LayoutParams l_roomLP = new RelativeLayout.LayoutParams(l_roomWidth, l_roomHeight);
        l_roomLP.topMargin = (GetWorkHeight() - l_roomHeight) / 2;
        l_roomLP.rightMargin = (m_displayWidth - GetRibonWidth() - l_roomWidth) / 2;
        l_roomLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        m_activityMainLayout.addView(l_room, l_roomLP);

        for (int i = 0; i < m_roomData.m_shadows.length; i++) {
            Pair<Integer, Integer> l_currentImagePosition = m_roomData.m_positions.get(i);
            // Positions use a 1240 by 720 design grid scaled to the room: x = 620 in a
            // 1100-pixel-wide room gives 550.
            int l_left = l_currentImagePosition.first * l_roomWidth / 1240;
            int l_top = l_currentImagePosition.second * l_roomHeight / 720;
            Integer l_currentImage = m_roomData.m_images[i];
            Integer l_currentImageShadow = m_roomData.m_shadows[i];

            int l_imageWidth = ImageService.getImageWidthOnBackground(m_context, l_currentImageShadow, m_roomData.m_bg,
                    l_roomWidth);
            // Fixed positions show the real picture with no tag or drop listener; all other
            // positions show the shadow, tagged with the real picture id that a drop must match.
            boolean l_isFixed = IsFixed(i + 1);
            Integer l_imageToDisplay = l_isFixed ? l_currentImage : l_currentImageShadow;
            ImageView l_imageView = ImageService.addImageWithWidthToLayout(l_imageToDisplay, l_imageWidth, l_room, l_left, l_top,
                    0, 0, -1, null);

            if (!l_isFixed) {
                l_imageView.setTag(l_currentImage);
                l_imageView.setOnDragListener(ImageDropListener(l_imageView));
            }
        }

        // The main layout gets a listener with no target view, so a drop anywhere outside a shadow
        // counts as a miss.
        m_activityMainLayout.setOnDragListener(ImageDropListener(null));
    }

    /**
     * Positions are 1-based, so callers pass the array index plus one; with no fixed list, nothing
     * is fixed.
     */
    private boolean IsFixed(int a_position) {
        if (m_roomData.m_fixedPositions == null)
            return false;

        for (Integer i : m_roomData.m_fixedPositions)
            if (a_position == i)
                return true;

        return false;
    }

    private int GetImagesAreaWidth() {
        // Takes the smaller of the space beside the strip and the room's width at full height, so
        // the room fits in both directions.
        return Math.min(m_displayWidth - GetRibonWidth(), ImageService.getScalledWidth(m_context, m_roomData.m_bg, GetWorkHeight()));
    }

    private void startDrag(ImageView a_image) {
        // The clip data is empty; the dragged view itself is passed as local state, and listeners
        // read m_draggedImage instead.
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new ImageDragShadowBuilder(a_image);

        a_image.startDrag(data, shadowBuilder, a_image, 0);
        m_draggedImage = a_image;
        m_dropCompleted = false;

        // The original is hidden so it looks lifted out of the strip; MakeDraggedImageVisible
        // brings it back after a miss.
        a_image.setVisibility(View.INVISIBLE);
    }

    public void setStarAnimation() {
        Integer[] l_starAnimations = new Integer[]{ R.drawable.st_1_animation, R.drawable.st_2_animation,
                R.drawable.all_stars,R.drawable.blue_stars, R.drawable.pink_stars, R.drawable.red_stars };

        Integer[] l_starAnimationPreviews = new Integer[]{ R.drawable.st_1_00000, R.drawable.st_2_00000,
                R.drawable.all_00000,R.drawable.blue1_00000, R.drawable.pink1_00000, R.drawable.red1_00000 };

        // One random index selects from both parallel arrays, so each animation keeps its matching
        // preview frame.
        int l_randomIndex = RandomService.rand(1, l_starAnimations.length) - 1;

        m_currentImageStarAnimation = l_starAnimations[l_randomIndex];
        m_currentImageStarAnimationFrame = l_starAnimationPreviews[l_randomIndex];
    }

    protected Integer getStarSound() {
        Integer[] l_sounds = new Integer[]{ R.raw.cartoon_sounds_gliss_01, R.raw.cartoon_sounds_gliss_02,
                R.raw.right_answer_39653786, R.raw.right_answer_39653787, R.raw.right_answer_39653788, R.raw.right_answer_39653789 };
        // Picks one of the success sounds at random for each correct drop.
        int l_index = RandomService.rand(1, l_sounds.length) - 1;
        return l_sounds[l_index];
    }

    /**
     * A listener is made for each unsolved shadow with that shadow as its target, and one for the
     * main layout with null as its target.
     */
    private View.OnDragListener ImageDropListener(final ImageView a_imageView) {
        return new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // do nothing
                        break;
                    case DragEvent.ACTION_DROP:
                        Integer l_match = null;

                        if (a_imageView != null) {
                            // A match requires the dragged picture's tag, its resource id, to
                            // equal the shadow's tag.
                            Integer l_draggedImageTag = (Integer)m_draggedImage.getTag();
                            Integer l_imageViewTag = (Integer)a_imageView.getTag();
                            if (l_draggedImageTag.equals(l_imageViewTag))
                                l_match = 1;
                        }

                        if (l_match != null) {
                            //put the image in the place of the shadow
                            ImageService.setImage(a_imageView, (Integer)a_imageView.getTag());

                            // The picture is removed before FillRibon so the refill leaves it out
                            // and the returned count reaches 0 once the last one is placed.
                            MarkDraggedImageMatched();
                            final int l_filledCells = FillRibon();

                            setStarAnimation();

                            int []l_screenLocation = new int[2];
                            a_imageView.getLocationOnScreen(l_screenLocation);
                            // The star overlay is sized to the shadow's width and placed at the
                            // shadow's screen position in the main layout.
                            final ImageView l_starImage = ImageService.addImageWithWidthToLayout(
                                    m_currentImageStarAnimationFrame, a_imageView.getWidth(), m_activityMainLayout,
                                    l_screenLocation[0], l_screenLocation[1], 0, 0, -1, null);
                            l_starImage.setBackgroundResource(m_currentImageStarAnimation);
                            // The cast needs m_currentImageStarAnimation to be an animation-list
                            // drawable.
                            AnimationDrawable frameAnimation = (AnimationDrawable) l_starImage.getBackground();
                            frameAnimation.start();
                            m_examAudioPlayer.playRawAudioFile(getStarSound());

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MemoryManagement.removeView(l_starImage);
                                }
                            }, frameAnimation.getNumberOfFrames() * frameAnimation.getDuration(1));

                            // After 1.2 seconds the correct-answer sound plays, or, if no strip
                            // pictures remained, applause plays and the dialog closes 2 seconds
                            // later; each step is skipped if the dialog was dismissed in between.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!m_activityIsActive)
                                        return;
                                    if (l_filledCells == 0) {
                                        m_examAudioPlayer.playApplause();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (m_activityIsActive) {
                                                    m_dialog.dismiss();
                                                }
                                            }
                                        }, 2000);
                                    }
                                    else
                                        m_examAudioPlayer.playCorrectAnswer();
                                }
                            }, 1200);
                        } else {
                            m_examAudioPlayer.playIncorrectBeep();
                            MakeDraggedImageVisible();
                        }

                        // Marks the drop handled so the drag-end events that follow do not repeat
                        // the miss handling.
                        m_dropCompleted = true;
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // do nothing
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        // do nothing
                        break;
                    // Every listener that returned true for the drag start receives the end event;
                    // the first one to run handles a drag released over no target, and the flag
                    // keeps the others from beeping again.
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (!m_dropCompleted) {
                            m_dropCompleted = true;
                            m_examAudioPlayer.playIncorrectBeep();

                            if (m_draggedImage != null)
                                MakeDraggedImageVisible();
                        }
                        break;
                    default:
                        break;
                }
                // Returning true for every event, including the drag start, keeps each listener
                // receiving the drop and end events.
                return true;
            }
        };
    }

    private void MakeDraggedImageVisible() {
        // Posted to the view's queue, so the picture reappears after the current drag event has
        // been handled.
        m_draggedImage.post(new Runnable() {
            @Override
            public void run() {
                m_draggedImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Removes the matched picture from the list. If the start index was on the last entry it moves
     * to the new last entry so it stays in range: with 4 pictures and index 3 it becomes 2. When
     * the list becomes empty the index becomes -1, which FillRibon never uses because it stops
     * first.
     */
    private void MarkDraggedImageMatched() {
        Integer l_draggedImageTag = (Integer)m_draggedImage.getTag();
        int l_index = GetImageIndex(l_draggedImageTag);
        if (l_index == -1 || l_index >= m_ribonImages.size())
            return;

        Integer l_wasAtTheEnd = m_startCellImageIndex == m_ribonImages.size() - 1 ? 1 : null;

        m_ribonImages.remove(l_index);

        if (l_wasAtTheEnd != null)
            m_startCellImageIndex = m_ribonImages.size() - 1;
    }

    /**
     * Linear search returning the first picture whose tag equals the given id, or -1.
     */
    private int GetImageIndex(Integer a_tag) {
        for (int i = 0; i < m_ribonImages.size(); i++) {
            Integer l_currentTag = (Integer) m_ribonImages.get(i).getTag();
            if (l_currentTag.equals(a_tag))
                return i;
        }

        return -1;
    }

    /**
     * Sizes the drag shadow to the width the picture will have in the room rather than its smaller
     * strip size, and draws it scaled to that size.
     */
    private class ImageDragShadowBuilder extends View.DragShadowBuilder {
        private Point mShadowSize;

        public ImageDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics (Point a_shadowSize, Point a_shadowTouchPoint) {
            Integer l_imageTag = (Integer)getView().getTag();
            int l_imageWidth = ImageService.getImageWidthOnBackground(m_context, l_imageTag, m_roomData.m_bg,
                    m_imageAreaWidth);
            int l_imageHeight = ImageService.getScalledHeight(m_context, l_imageTag, l_imageWidth);
            a_shadowSize.set(l_imageWidth, l_imageHeight);
            mShadowSize = a_shadowSize;
            // The touch point is the centre, so the finger holds the shadow by its middle.
            a_shadowTouchPoint.set(l_imageWidth / 2, l_imageHeight / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scales the drawing from the view's strip size to the shadow size: a 100-pixel-wide
            // view with a 150-pixel shadow scales by 1.5.
            canvas.scale(mShadowSize.x / (float) getView().getWidth(),
                    mShadowSize.y / (float) getView().getHeight());
            getView().draw(canvas);
        }
    }

    private class RoomPageBackListener implements FullPageAdListener {
        @Override
        public void onOpen() {

        }

        @Override
        public void onClose() {
            // Closing calls finishActivity and then dismisses the dialog, whose dismiss listener
            // from Show also calls finishActivity.
            m_activityFinishListener.finishActivity();
            m_dialog.dismiss();
        }
    }
}
