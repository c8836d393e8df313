/*
 * Checks that the shared timer still runs a task scheduled after it was cancelled, waiting up to
 * five seconds for the task to count down a latch.
 */
package com.obbefen.mv510.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The shared timer that runs the screens' polls.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerUtilsTest {

    @Test
    public void tasksRunAgainAfterTheTimerIsCancelled() throws Exception {
        // Cancelling first puts the timer into the state under test; the schedule below must still
        // accept the task afterwards.
        TimerUtils.cancel();
        CountDownLatch ran = new CountDownLatch(1);
        TimerUtils.schedule(new TimerTask() {
            @Override
            public void run() {
                ran.countDown();
            }
        }, 0L);
        // await returns false on timeout, so a task that never runs fails the test instead of
        // hanging it.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
