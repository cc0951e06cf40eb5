/*
 * Checks FloatingView, a view added over an activity window that can be dragged, snapped to a side
 * edge on release and tapped. Touch events are sent straight to the button view, and the position
 * is read from its WindowManager layout params. Every drag presses at (10, 110), and the view
 * moves by the move point minus that press point, clamped to the screen. Snapping is not
 * immediate, so awaitX waits for it.
 */
package cn.norrovia.module.sdk.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest {
    private static final int SIZE = 50;
    private Activity activity;
    private View button;
    private FloatingView floatingView;
    private int clicks;
    private int screenWidth;
    private int screenHeight;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        button = new View(activity);
        floatingView = new FloatingView(activity, button, SIZE, SIZE, 0, 100);
        floatingView.setDraggable(true);
        floatingView.setSnapEnabled(true);
        floatingView.setListener(() -> clicks++);
        floatingView.show();
        // Runs the posted attach and layout work so the view has its size and params before any
        // test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WindowManager.LayoutParams params() {
        // FloatingView positions the view through x and y of these params, which is what the tests
        // read.
        return (WindowManager.LayoutParams) button.getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        button.dispatchTouchEvent(event);
        // MotionEvent objects come from a pool, so each is handed back once dispatched.
        event.recycle();
    }

    private void drag(float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, 10, 110);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
    }

    private void awaitX(int x) throws InterruptedException {
        // Polls wall-clock time for up to 5 s, then runs pending main-looper work before the final
        // check.
        long end = System.currentTimeMillis() + 5000;
        while (params().x != x && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(x, params().x);
    }

    @Test
    public void showAttachesOverTheActivityWindow() {
        assertTrue(button.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, params().type);
        assertNotNull(params().token);
        assertEquals(SIZE, button.getWidth());
    }

    @Test
    public void dragIsClampedInsideTheScreen() {
        // Moves by (-510, 4890), far past the edges; x is clamped to 0 and y to the screen height
        // minus the view size.
        drag(-500, 5000);
        assertEquals(0, params().x);
        assertEquals(screenHeight - SIZE, params().y);

        // Without a new down the offset is still taken from (10, 110), giving (4990, -610), which
        // clamps to the right edge and the top.
        touch(MotionEvent.ACTION_MOVE, 5000, -500);
        assertEquals(screenWidth - SIZE, params().x);
        assertEquals(0, params().y);
    }

    @Test
    public void releaseSnapsToTheNearerEdge() throws InterruptedException {
        // Moves right by screenWidth / 2 + 20, enough to end right of the middle, so the release
        // snaps to screenWidth - 50.
        drag(10 + screenWidth / 2 + 20, 110);
        touch(MotionEvent.ACTION_UP, 10 + screenWidth / 2 + 20, 110);
        awaitX(screenWidth - SIZE);

        // The new down anchors at the snapped x, screenWidth - 50. A move of -screenWidth / 2 + 50
        // leaves x at about screenWidth / 2, which is expected to snap to 0.
        drag(-screenWidth / 2 + SIZE + 10, 110);
        touch(MotionEvent.ACTION_UP, -screenWidth / 2 + SIZE + 10, 110);
        awaitX(0);
    }

    @Test
    public void aSecondReleaseLeavesNoSlideRunning() throws InterruptedException {
        drag(10 + screenWidth / 2 + 20, 110);
        touch(MotionEvent.ACTION_UP, 10 + screenWidth / 2 + 20, 110);
        // A repeated up must not start a second slide.
        touch(MotionEvent.ACTION_UP, 10 + screenWidth / 2 + 20, 110);
        awaitX(screenWidth - SIZE);

        // From x = screenWidth - 50 this moves by -100; after 200 ms x must still be there, so no
        // slide left from the double release pulls it back.
        drag(-90, 110);
        Thread.sleep(200);
        assertEquals(screenWidth - SIZE - 100, params().x);
    }

    @Test
    public void tapReachesTheListenerAndADragDoesNot() {
        // Down and up at one point count as a tap.
        touch(MotionEvent.ACTION_DOWN, 10, 110);
        touch(MotionEvent.ACTION_UP, 10, 110);
        assertEquals(1, clicks);

        // A 30 px move makes this a drag, so its up is not counted as a click.
        drag(40, 140);
        touch(MotionEvent.ACTION_UP, 40, 140);
        assertEquals(1, clicks);

        // The field is replaced so params and touch target the second view. setDraggable is never
        // called on it, and a tap must still reach the listener.
        button = new View(activity);
        FloatingView notDraggable = new FloatingView(activity, button, SIZE, SIZE, 0, 100);
        notDraggable.setListener(() -> clicks++);
        notDraggable.show();
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN, 10, 110);
        touch(MotionEvent.ACTION_UP, 10, 110);
        assertEquals(2, clicks);
    }

    @Test
    public void hideShowAndRemoveDuringASlide() throws InterruptedException {
        floatingView.hide();
        assertEquals(View.GONE, button.getVisibility());
        floatingView.show();
        assertEquals(View.VISIBLE, button.getVisibility());

        // Starts a snap slide and removes the view while that slide may still be running.
        drag(10 + screenWidth / 2 + 20, 110);
        touch(MotionEvent.ACTION_UP, 10 + screenWidth / 2 + 20, 110);
        floatingView.removeView();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isAttachedToWindow());
        // Gives the slide time to act after removal; the test passes only if nothing throws then.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
