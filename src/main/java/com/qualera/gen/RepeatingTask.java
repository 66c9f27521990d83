/*
 * Runs a Runnable repeatedly on the thread whose Looper backs the Handler created in the
 * constructor. The first run comes one interval after start(), not immediately. start and stop
 * both go through setRunning, which cancels any pending tick before posting a new one, so calling
 * start twice never doubles the schedule.
 */
package com.qualera.gen;

import android.os.Handler;

public class RepeatingTask {
    Handler handler;
    int intervalMs = 1000;
    boolean running = false;
    Runnable tick = null;
    Runnable task;

        public RepeatingTask(Runnable task, int intervalMs) {
            this.intervalMs = intervalMs;
            handler = new Handler();
            this.task = task;
            tick = new Runnable() {
                @Override
                public void run() {
                    // running is checked again after task.run(), so a task that calls stop() on
                    // itself is not posted again.
                    if (running) {
                        task.run();
                        if (running) {
                            handler.postDelayed(tick, RepeatingTask.this.intervalMs);
                        }
                    }
                }
            };
        }

        private void reschedule() {
            handler.removeCallbacks(tick);
            // A zero or negative interval posts nothing even while running.
            if (running && intervalMs > 0) {
                handler.postDelayed(tick, intervalMs);
            }
        }

        public void start() {
            setRunning(true);
        }

        public void setRunning(boolean run) {
            running = run;
            reschedule();
        }

        public void stop() {
            setRunning(false);
        }
    }
