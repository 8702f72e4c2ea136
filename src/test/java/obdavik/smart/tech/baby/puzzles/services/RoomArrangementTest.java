/*
 * Drives RoomArrangement through its dialog: a room of four pieces, a ribbon of three cells, and
 * up and down buttons. open builds the room data and finds the ribbon and room layouts by the
 * drawable their backgrounds were made from. cells, slot and picture find views by image-id tags.
 * drop sends a touch to the picture and delivers the drop straight to the slot's listener. The
 * tests cover ribbon rotation, a wrong drop that changes nothing, right drops that fill the room
 * and close the dialog, and fixed pieces left off the ribbon.
 */
package obdavik.smart.tech.baby.puzzles.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.util.Pair;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdavik.tech.general.utils.LanguageService;
import com.rainbow.puzzle.R;
import com.rainbow.puzzle.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
public class RoomArrangementTest {
    /**
     * Counts calls of the finish callback; it is an array so that the lambda can change it.
     */
    private final int[] finished = {0};
    private RoomObjectsData room;
    private ViewGroup ribbon;
    private ViewGroup roomLayout;
    private Dialog dialog;

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /** Shows a room of four pieces; the fixed ones (1-based) start in place. */
    private void open(Integer... fixed) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanguageService language = CApplicationController.instance(activity).m_languageService;
        // One slot position per piece, four in all; "col_" and the null are passed as they stand.
        room = new RoomObjectsData(R.drawable.play_bg, "col_", Arrays.asList(new Pair<>(100, 100),
                new Pair<>(400, 100), new Pair<>(700, 100), new Pair<>(400, 400)), null, language);
        // SetFixed is called only when pieces are given, so open() with no arguments leaves all
        // four pieces on the ribbon.
        if (fixed.length > 0) {
            room.SetFixed(fixed);
        }
        RoomRibonData ribbonData = new RoomRibonData(R.drawable.border, R.drawable.sound_on, R.drawable.sound_off);
        new RoomArrangement(R.drawable.background, R.drawable.back, room, ribbonData, activity, language,
                () -> finished[0]++).Show();
        dialog = ShadowDialog.getLatestDialog();
        // Backgrounds are compared by the resource they were created from: border marks the
        // ribbon, play_bg the room.
        for (View view : TestHost.views(dialog.getWindow().getDecorView())) {
            int background = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
            if (background == R.drawable.border) {
                ribbon = (ViewGroup) view;
            } else if (background == R.drawable.play_bg) {
                roomLayout = (ViewGroup) view;
            }
        }
    }

    /** What each of the three ribbon cells shows, by image id (0 for an empty cell). */
    private List<Integer> cells() {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ViewGroup cell = (ViewGroup) ribbon.getChildAt(i);
            // The ribbon's first three children are cells, each holding at most one picture tagged
            // with its image id; children 3 and 4 are the up and down buttons.
            shown.add(cell.getChildCount() == 0 ? 0 : (Integer) cell.getChildAt(0).getTag());
        }
        return shown;
    }

    /** The room's slot that takes the given image. */
    private ImageView slot(int image) {
        for (int i = 0; i < roomLayout.getChildCount(); i++) {
            // Room slots are tagged with the image id they accept; returns null when no slot
            // carries that id, as for a fixed piece.
            if (Integer.valueOf(image).equals(roomLayout.getChildAt(i).getTag())) {
                return (ImageView) roomLayout.getChildAt(i);
            }
        }
        return null;
    }

    private View picture(int image) {
        for (int i = 0; i < 3; i++) {
            ViewGroup cell = (ViewGroup) ribbon.getChildAt(i);
            if (cell.getChildCount() > 0 && cell.getChildAt(0).getTag().equals(image)) {
                return cell.getChildAt(0);
            }
        }
        return null;
    }

    private void drop(int image, ImageView on) {
        View picture = picture(image);
        long now = SystemClock.uptimeMillis();
        // A touch-down goes to the picture before the drop, in the order a real drag has, and the
        // picture is the drop's local state.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        TestHost.drag(on, DragEvent.ACTION_DROP, picture);
    }

    @Test
    public void ribbonButtonsRotateThePictures() {
        open();
        Integer[] images = room.m_images;
        // The ribbon first shows images 0 to 2; down moves one step to 1 to 3, and two ups from
        // there give 3, 0, 1, so the ribbon wraps round the four images.
        assertEquals(Arrays.asList(images[0], images[1], images[2]), cells());
        ribbon.getChildAt(4).performClick(); // down button
        assertEquals(Arrays.asList(images[1], images[2], images[3]), cells());
        ribbon.getChildAt(3).performClick(); // up button
        ribbon.getChildAt(3).performClick();
        assertEquals(Arrays.asList(images[3], images[0], images[1]), cells());
    }

    @Test
    public void rightDropsFillTheRoomAndTheLastClosesIt() {
        open();
        Integer[] images = room.m_images;
        TestHost.players.clear();
        // A piece dropped on the wrong slot plays a bong, stays visible on the ribbon, and leaves
        // the slot empty.
        drop(images[0], slot(images[1]));
        TestHost.idle(10);
        assertEquals(Arrays.asList(R.raw.cartoon_sounds_bong_spring_01), TestHost.played());
        assertEquals(View.VISIBLE, picture(images[0]).getVisibility());
        assertNull(slot(images[1]).getDrawable());

        // Each right drop puts the image in its slot and removes the picture from the ribbon; 1300
        // ms lets each drop's effects end before the next.
        for (int i = 0; i < images.length; i++) {
            ImageView slot = slot(images[i]);
            drop(images[i], slot);
            assertNotNull(slot.getDrawable());
            assertNull(picture(images[i]));
            TestHost.idle(1300);
        }
        assertEquals(Arrays.asList(0, 0, 0), cells());
        // After the last piece, applause plays, but the dialog stays open for another 2000 ms
        // before it closes and calls the callback once.
        assertTrue(TestHost.played().contains(R.raw.applause1));
        assertTrue(dialog.isShowing());
        TestHost.idle(2000);
        assertFalse(dialog.isShowing());
        assertEquals(1, finished[0]);
    }

    @Test
    public void fixedPiecesStayOffTheRibbon() {
        open(2);
        Integer[] images = room.m_images;
        // Fixed piece 2, at index 1, gets no tagged slot and no ribbon cell; the other three
        // pieces fill the cells.
        assertNull(slot(images[1]));
        assertEquals(Arrays.asList(images[0], images[2], images[3]), cells());
        for (int i : new int[] {0, 2, 3}) {
            drop(images[i], slot(images[i]));
            TestHost.idle(1300);
        }
        TestHost.idle(2000);
        assertFalse(dialog.isShowing());
        assertEquals(1, finished[0]);
    }
}
