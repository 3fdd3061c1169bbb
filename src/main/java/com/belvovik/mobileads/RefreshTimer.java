/*
 * Repeating main-thread timer built on a Handler, where each tick posts itself again one interval
 * ahead before calling the callback. Timer tracks the time left in the current wait, so pause and
 * resume keep the remainder. RefreshTimer.stop also resets that remainder to a full interval.
 */
package com.belvovik.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls its callback every interval, on the main thread, from start until stopped. Its
 * {@link #timer} can be paused and resumed, keeping the time left.
 */
public final class RefreshTimer {

    public interface Callback {
        void onTick();
    }

    public final Timer timer;

    public RefreshTimer(Callback callback, long intervalMillis) {
        this(callback, intervalMillis, intervalMillis);
    }

    /**
     * timeLeftMillis sets only the first wait; every later wait is a full interval.
     */
    public RefreshTimer(Callback callback, long intervalMillis, long timeLeftMillis) {
        this.timer = new Timer(callback, intervalMillis, timeLeftMillis);
    }

    public void start() {
        timer.resume();
    }

    /**
     * Halts the timer; a later start waits a whole interval.
     */
    public void stop() {
        timer.pause();
        // Reset after pause, which had saved the remainder.
        timer.timeLeft = timer.interval;
    }

    public void cancel() {
        stop();
    }

    public static final class Timer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Callback callback;
        private final long interval;
        private long timeLeft;
        /** Uptime at which the current wait began; negative while not running. */
        private long startedAt = -1;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                timeLeft = interval;
                startedAt = SystemClock.uptimeMillis();
                // Posted again before the callback runs, so a callback that stops the timer
                // removes the next tick.
                handler.postDelayed(this, interval);
                callback.onTick();
            }
        };

        Timer(Callback callback, long interval, long timeLeft) {
            this.callback = callback;
            this.interval = interval;
            this.timeLeft = timeLeft;
        }

        public boolean isRunning() {
            return startedAt >= 0;
        }

        public void pause() {
            if (isRunning()) {
                handler.removeCallbacks(tick);
                // Example: with interval 30000, pausing 12000 ms after resume keeps 18000, and the
                // next resume waits 18000.
                timeLeft = getTimeLeft();
                startedAt = -1;
            }
        }

        public void resume() {
            // Resuming a running timer is ignored, so a second tick is never posted.
            if (!isRunning()) {
                startedAt = SystemClock.uptimeMillis();
                handler.postDelayed(tick, timeLeft);
            }
        }

        public long getTimeLeft() {
            if (!isRunning()) {
                return timeLeft;
            }
            // Clamped at zero when a tick runs late.
            return Math.max(0, timeLeft - (SystemClock.uptimeMillis() - startedAt));
        }
    }
}
