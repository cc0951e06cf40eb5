/*
 * Shows a view in a sub-window of an activity through WindowManager. show() installs a touch
 * listener once, then posts AttachTask on a Handler; the task retries until the activity window
 * has a token and then adds the view. Later show() and hide() calls only toggle visibility. On the
 * touch listener, down records the start point, move drags the view clamped to the screen, and up
 * or cancel fires a click when the finger did not move. If snapping is enabled, release also
 * starts a SnapTask on a Timer that slides x to the nearer horizontal edge and posts each layout
 * update back to the Handler. The layoutParams and the timer field are shared between the touch
 * handling, the Handler thread and the timer thread.
 */
package cn.norrovia.module.sdk.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.norrovia.base.ULLog;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingView {
    /**
     * Default position in pixels from the top-left corner; the size-and-position constructors
     * replace it.
     */
    private static final int START_X = 0;
    private static final int START_Y = 100;
    private static final String TAG = "FloatingView";
    /**
     * Snap step period, about 60 steps per second.
     */
    private static final int FRAME_INTERVAL_MS = 16;

    private AttachTask attachTask;

    private Handler handler;

    /**
     * attachPending stays true from posting AttachTask until it succeeds or gives up, and attached
     * stays true from addView until removeView succeeds; together they stop show() from posting a
     * second attach.
     */
    private boolean attachPending;
    private boolean attached;

    /**
     * The timer of the most recent snap; a touch down cancels it.
     */
    private Timer timer;

    /**
     * Read only in the constructor, and used for the drag clamp and the snap target.
     */
    private int screenWidth;
    private int screenHeight;
    private float rawX;
    private float rawY;
    /**
     * Raw finger position and view position at touch down; the drag offset and the tap test are
     * measured from these.
     */
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;

    private Activity activity;

    private ClickListener listener;

    private View floatView;

    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private String tag = TAG;

    /**
     * While false, both show() and hide() return without doing anything.
     */
    private boolean visibilityEnabled;

    private boolean draggable;

    private boolean snapEnabled;

    private FloatingView() {

    }

    private FloatingView(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // An attached-dialog window needs the activity window's token, which is why attaching is
        // deferred to AttachTask; NOT_FOCUSABLE leaves key input with the activity.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, // 限制在应用范围内;如果是全局使用：TYPE_SYSTEM_ALERT
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With top-left gravity, x and y are offsets from the top-left corner, which the clamp and
        // snap arithmetic assume.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = START_X;
        layoutParams.y = START_Y;

        screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;

        // The Handler binds to the constructing thread's Looper, so attach attempts and snap
        // layout updates run on that thread.
        handler = new Handler();
        attachTask = new AttachTask();
        visibilityEnabled = true;
    }

    public FloatingView(Activity activity, int layoutId) {
        this(activity);
        floatView = LayoutInflater.from(activity).inflate(layoutId, null);
    }

    private FloatingView(Activity activity, int width, int height, int x, int y) {
        this(activity);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.x = x;
        layoutParams.y = y;
    }

    public FloatingView(Activity activity, int layoutId, int width, int height, int x, int y) {
        this(activity, width, height, x, y);
        floatView = LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public FloatingView(Activity activity, View floatView) {
        this(activity);
        this.floatView = floatView;
    }

    public FloatingView(Activity activity, View floatView, int width, int height, int x, int y) {
        this(activity, width, height, x, y);
        this.floatView = floatView;
    }

    private void dispatchTap(MotionEvent event) {
        // A click fires only if the release point equals the down point exactly; for example, down
        // at (100,200) and up at (101,200) gives no click.
        if (downRawX == event.getRawX() && downRawY == event.getRawY()) {
            // 如果点击的坐标和触摸的坐标是同一个点，只响应点击事件
            if (listener != null) {
                listener.onClick();
            }
        }
    }

    private void enableDragging() {
        // The touch listener is installed only if draggable is true or a click listener is set at
        // the first show(). After that, setDraggable only gates the move handling.
        if (!draggable && listener == null) {
            return;
        }

        // The listener is set only on the view that exists at the first show().
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch stops a running slide, so only the finger moves the view
                        if (timer != null) {
                            timer.cancel();
                        }
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (isDraggable()) {
                            rawX = event.getRawX();
                            rawY = event.getRawY();
                            // Example: the view starts at (0,100) with the finger down at
                            // (50,150); a move to (80,170) gives dx 30 and dy 20, placing the view
                            // at (30,120) before clamping.
                            int dx = (int) (rawX - downRawX);
                            int dy = (int) (rawY - downRawY);
                            layoutParams.x = (int) (startX + dx);
                            layoutParams.y = (int) (startY + dy);
                            // 判断view有没有超出了屏幕的边界
                            if (layoutParams.x < 0) {
                                layoutParams.x = 0;
                            }

                            // The right bound keeps the whole view on screen; with screenWidth
                            // 1080 and a view 200 wide, x is capped at 880.
                            if (layoutParams.x > screenWidth - floatView.getWidth()) {
                                layoutParams.x = screenWidth - floatView.getWidth();
                            }

                            if (layoutParams.y < 0) {
                                layoutParams.y = 0;
                            }

                            if (layoutParams.y > screenHeight - floatView.getHeight()) {
                                layoutParams.y = screenHeight - floatView.getHeight();
                            }
                            try {
                                windowManager.updateViewLayout(floatView, layoutParams);
                            } catch (Exception e) {
                                ULLog.error(tag, e.toString());
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The tap test also runs on ACTION_CANCEL.
                        dispatchTap(event);
                        if (isSnapEnabled()) {
                            // The timer field is assigned before the SnapTask is built, so the
                            // task captures this new timer as ownTimer.
                            timer = new Timer();
                            timer.schedule(new SnapTask(), 0, FRAME_INTERVAL_MS);
                        }
                }
                // Returning false leaves each event available to the view's own touch handling.
                return false;
            }
        });
    }

    public void removeView() {
        // Removal runs on the UI thread, and attached is cleared only when removeViewImmediate
        // succeeds.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeViewImmediate(floatView);
                    attached = false;
                } catch (Exception e) {
                    Log.d(tag, e.toString());
                }
            }
        });

    }

    public String getTag() {
        return tag;
    }

    public void hide() {
        if (floatView == null) {
            return;
        }

        if (!isVisibilityEnabled()) {
            return;
        }

        // hide() acts only on a view that is currently visible; it sets it GONE but keeps it in
        // the window.
        if (floatView.getVisibility() != View.VISIBLE) {
            return;
        }

        ULLog.error(tag, "hide");
        floatView.setVisibility(View.GONE);
    }

    public boolean isVisibilityEnabled() {
        return visibilityEnabled;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isSnapEnabled() {
        return snapEnabled;
    }

    public void setVisibilityEnabled(boolean visibilityEnabled) {
        this.visibilityEnabled = visibilityEnabled;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (floatView == null) {
            return;
        }

        if (!isVisibilityEnabled()) {
            return;
        }

        // The first show() installs the listener and posts an attach; while an attach is pending
        // or done, show() only turns a GONE view visible.
        if (!attached && !attachPending) {
            enableDragging();
            attachPending = true;
            // Resetting the counter gives each new attach round the full number of tries.
            attachTask.attempts = 0;
            handler.post(attachTask);
        } else if (floatView.getVisibility() == View.GONE) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public interface ClickListener {
        public void onClick();
    }

    class AttachTask implements Runnable {

        /**
         * Each show() that posts the attach tries it at most 10 times, 500 ms apart (about 4.5 s).
         */
        int attempts = 0;

        @Override
        public void run() {
            // Without an activity, no attempt is made and no retry is scheduled.
            if (activity == null) {
                return;
            }

            IBinder binder = null;
            try {
                // The token stays null until the decor view is attached to a window.
                binder = activity.getWindow().getDecorView().getWindowToken();
            } catch (Exception ex) {
                ULLog.error(tag, ex.toString());
            }

            try {
                if (binder != null) {
                    if (windowManager != null && floatView != null && layoutParams != null) {
                        // The token ties the sub-window to the activity's window.
                        layoutParams.token = binder;
                        windowManager.addView(floatView, layoutParams);
                        attached = true;
                        attachPending = false;
                        return;
                    }
                }
            } catch (Exception ex) {
                ULLog.error(tag, ex.toString());
            }

            // Retry until the activity window has a token
            if (++attempts < 10 && layoutParams != null) {
                handler.postDelayed(this, 500);
            } else {
                // After the final attempt the pending flag clears, so a later show() can start a
                // new round.
                attachPending = false;
            }
        }
    }

    class SnapTask extends TimerTask {

        /**
         * Target x and the per-tick step are fixed when the task is built, at release.
         */
        int targetX;

        int stepX;

        /**
         * The timer this task runs on. A later release replaces the timer field.
         */
        final Timer ownTimer = timer;

        public SnapTask() {
            // Example with screenWidth 1080 and a view 200 wide: x 700 snaps right to target 880
            // with step 38, and x 300 snaps left with step -30; x exactly 540 goes left.
            if (layoutParams.x > screenWidth / 2) { //靠右吸附
                targetX = screenWidth - floatView.getWidth();
                stepX = (screenWidth - layoutParams.x) / 10;
            } else { //靠左吸附
                targetX = 0;
                stepX = -(layoutParams.x / 10);
            }
        }

        @Override
        public void run() {
            // A zero step would never reach the edge, so jump there directly
            if (stepX == 0 || Math.abs(targetX - layoutParams.x) <= Math.abs(stepX)) {
                layoutParams.x = targetX;
            } else {
                layoutParams.x = layoutParams.x + stepX;
            }
            // The timer thread only changes the numbers; the window update itself is posted to the
            // Handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.updateViewLayout(floatView, layoutParams);
                    } catch (Exception ex) {
                        ULLog.error(tag, ex.toString());
                    }
                }
            });

            // Stops this task and its own timer once the view sits exactly at the target.
            if (layoutParams.x == targetX) {
                cancel();
                ownTimer.cancel();
            }
        }

    }

}
