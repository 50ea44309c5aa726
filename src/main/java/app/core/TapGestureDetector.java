/*
 * Classifies touch sequences into taps and reports each as a code plus the x and y of the last
 * lift through a TripleFunction. onTouchEvent must see every event of a gesture in order: a down
 * starts or continues a tap sequence, a move past touchSlop or a cancel aborts it, and an up
 * either reports at once or counts the tap. A counted tap that completes no pattern gets a
 * DeferredTask2 posted on the main-thread Handler after the system double-tap timeout; a new down,
 * a move past slop, a reset or a dispatch cancels it through consume().
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class TapGestureDetector {
    public final int touchSlop;
    /**
     * Queried on a single-finger lift; when it yields true the tap is reported at once with code 6
     * instead of being counted.
     */
    public final ItemSource gate;
    public final long doubleTapTimeout;
    public final TripleFunction callback;
    public final Handler handler;

    /**
     * Highest number of simultaneous pointers seen since the last down.
     */
    public int maxPointerCount;
    public float downX;
    public float downY;
    public boolean moved;

    // 追踪已完成的点击
    public long lastEventTime;
    /**
     * Taps counted so far in the current sequence, all made with maxPointersInTap fingers.
     */
    public int tapCount;
    public int maxPointersInTap;
    public float lastX;
    public float lastY;
    /**
     * Task waiting to fire if no further tap arrives in time; null when nothing is pending.
     */
    public DeferredTask2 pendingTap;

    public TapGestureDetector(int touchSlop,
                              ItemSource callback,
                              TripleFunction forwardCallback,
                              int flags) {
        Handler handler = new Handler(Looper.getMainLooper());
        // When flags has the 4 bit set, a RequestValueProvider replaces the supplied gate, so the
        // passed ItemSource is then ignored.
        if ((flags & 4) != 0) {
            gate = new RequestValueProvider(10);
        } else {
            gate = callback;
        }
        this.handler = handler;
        this.touchSlop = touchSlop;

        this.callback = forwardCallback;
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout(); // 单击/双击判定阈值
    }

    // --- Touch event processing ---

    public final void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                long now = event.getEventTime();

                // A down more than doubleTapTimeout after the last counted lift starts a fresh
                // sequence; a quicker one keeps tapCount so it can extend the sequence. Both paths
                // cancel the pending task.
                if (now - lastEventTime > doubleTapTimeout) {
                    consume();
                    tapCount = 0;
                    maxPointersInTap = 0;
                } else {
                    consume();
                }
                downX = event.getX();
                downY = event.getY();
                maxPointerCount = event.getPointerCount();
                moved = false;
                return;

            case MotionEvent.ACTION_POINTER_DOWN:
                int pointerCount = event.getPointerCount();
                int currentMax = maxPointerCount;
                // Keeps the peak pointer count, so fingers landing at different moments still
                // count as a multi-finger tap.
                this.maxPointerCount = currentMax < pointerCount ? pointerCount : currentMax;
                return;

            case MotionEvent.ACTION_MOVE:
                int moveCount = event.getPointerCount();
                int moveMax = maxPointerCount;
                this.maxPointerCount = moveMax < moveCount ? moveCount : moveMax;

                // Slop is measured per axis from the down position; once exceeded, the gesture is
                // marked as moved and its up resets all state.
                if (Math.abs(event.getX() - this.downX) > this.touchSlop
                        || Math.abs(event.getY() - this.downY) > touchSlop) {
                    moved = true;
                    consume();
                }
                return;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return;
            case MotionEvent.ACTION_UP:
                // 抬起前已移动则不算点击
                if (moved) {
                    reset();
                    return;
                }

                int upCount = event.getPointerCount();
                // A single-pointer lift with the gate open clears the sequence and sends code 6
                // immediately, so one-finger multi-tap counting only happens while the gate
                // returns false.
                if ((maxPointerCount < upCount ? upCount : maxPointerCount) <= 1 && ((Boolean) gate.invoke()).booleanValue()) {
                    consume();
                    tapCount = 0;
                    this.maxPointersInTap = 0;
                    lastX = event.getX();
                    lastY = event.getY();
                    lastEventTime = event.getEventTime();
                    callback.apply(6, event.getX(), event.getY());
                    return;
                }

                int tapPointers = this.maxPointerCount;
                int upCount2 = event.getPointerCount();
                if (tapPointers < upCount2) {
                    tapPointers = upCount2;
                }

                // A change of finger count mid-sequence restarts counting: a one-finger tap
                // followed by a two-finger tap counts as the first two-finger tap.
                if (tapCount > 0 && tapPointers != maxPointersInTap) {
                    tapCount = 0;
                }
                maxPointersInTap = tapPointers;

                tapCount++;
                lastEventTime = event.getEventTime();
                lastX = event.getX();
                lastY = event.getY();
                consume();
                int handle = 0;
                // A double tap with two or more fingers yields code 3 and a one-finger triple tap
                // yields code 2, both sent at once; two one-finger taps reach tapCount 2 and fall
                // through to the delayed task.
                if (maxPointersInTap >= 2 && tapCount == 2) {
                    handle = 3;
                } else if (maxPointersInTap == 1 && tapCount == 3) {
                    handle = 2;
                }


                if (handle != 0) {
                    dispatchTap(handle);
                } else {
                    // Otherwise the decision waits one doubleTapTimeout, giving the next down time
                    // to cancel it and continue the sequence.
                    DeferredTask2 deferredTask2 = new DeferredTask2(2, this);
                    this.pendingTap = deferredTask2;
                    handler.postDelayed(deferredTask2, this.doubleTapTimeout);
                }

        }
    }

    // 清除所有手势追踪状态并取消待处理的Runnable
    public final void reset() {
        consume();
        tapCount = 0;
        maxPointersInTap = 0;
        lastEventTime = 0;
        moved = false;
    }

    public final void consume() {
        if (pendingTap != null) {
            handler.removeCallbacks(pendingTap);
        }
        pendingTap = null;
    }

    // 通过回调将点击事件派发出去
    public final void dispatchTap(int handle) {
        // Clearing the sequence after reporting makes the next tap count from zero, and
        // lastEventTime 0 makes the next down start a fresh sequence.
        consume();
        callback.apply(handle, this.lastX, this.lastY);
        tapCount = 0;
        maxPointersInTap = 0;
        lastEventTime = 0;
    }
}
