/*
 * Robolectric tests of the shooting guide and the camera screen. The guide's three-page scroll
 * layout marks the current page by disabling one dot in a row of dots. The back key chooses
 * between the in-app CameraActivity, the system capture intent and closing. The shutter hands off
 * to ViewPictureActivity with a file under ulepai.
 */
package com.selrevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrevio.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PaisheActivityTest {

    private PaisheActivity open(String shot) {
        // The shot extra steers what back does: "1" opens a camera, and an empty string closes.
        return Robolectric.buildActivity(PaisheActivity.class, new Intent().putExtra("shot", shot)).setup().get();
    }

    /** The index of the one disabled dot. */
    private static int disabledDot(PaisheActivity guide) {
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.layout_image);
        // Asserts at most one disabled dot, and returns -1 when there is none.
        int disabled = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (!dots.getChildAt(i).isEnabled()) {
                assertEquals(-1, disabled);
                disabled = i;
            }
        }
        return disabled;
    }

    /** A drag from x to x + dx (in page widths) taking that many milliseconds. */
    private static void drag(View pages, float x, float dx, long millis) {
        long now = SystemClock.uptimeMillis();
        float width = pages.getWidth();
        // Positions are fractions of the page width, so drags scale with the width that layout
        // gave. y stays at 100, so the motion is horizontal only. The timestamps set the speed.
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * width, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + millis / 2, MotionEvent.ACTION_MOVE, (x + dx / 2) * width, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, (x + dx) * width, 100, 0));
    }

    @Test
    public void aDragOfOverHalfAPageOrAFlingMovesTheDisabledDot() {
        PaisheActivity guide = open(null);
        View pages = guide.findViewById(R.id.scrlLayout);
        assertEquals(3, ((ViewGroup) pages).getChildCount());
        assertEquals(0, disabledDot(guide));
        // 0.3 of a width over 2 seconds is slow and under half a page, so the view stays on page
        // 0.
        drag(pages, 0.9f, -0.3f, 2000);
        assertEquals(0, disabledDot(guide));
        // 0.6 of a width passes half a page, so the view moves to page 1.
        drag(pages, 0.9f, -0.6f, 2000);
        assertEquals(1, disabledDot(guide));
        // Only 0.2 of a width, but in 50 ms, which is fast enough to count as a fling to page 2.
        drag(pages, 0.5f, -0.2f, 50);
        assertEquals(2, disabledDot(guide));
        // On the last page a further leftward drag has no page to move to.
        drag(pages, 0.9f, -0.6f, 2000);
        assertEquals(2, disabledDot(guide));
        // A rightward drag of 0.6 of a width moves back to page 1.
        drag(pages, 0.1f, 0.6f, 2000);
        assertEquals(1, disabledDot(guide));
    }

    @Test
    public void backWithAShotOpensACameraElseCloses() {
        PaisheActivity guide = open("1");
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CameraActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // With usesyscamera set, back starts MediaStore's capture for a result, and the guide
        // stays open to receive it.
        UleApplication.preferences.edit().putBoolean("usesyscamera", true).commit();
        guide = open("1");
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(guide).getNextStartedActivityForResult().intent.getAction());
        assertFalse(guide.isFinishing());

        // An empty shot extra only closes the guide.
        guide = open("");
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aShotGoesToViewPictureAsAFileInUlepai() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("groupName", "uleMymp")).setup().get();
        // The shutter saves a file, passes its uri as data along with groupName, and finishes the
        // camera.
        camera.findViewById(R.id.camera_shutter).performClick();
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(ViewPictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("uleMymp", next.getStringExtra("groupName"));
        File shot = new File(next.getData().getPath());
        assertTrue(shot.isFile());
        assertEquals("ulepai", shot.getParentFile().getName());
        assertTrue(camera.isFinishing());
    }
}
