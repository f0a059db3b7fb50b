package link.zhidou.free.talk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Paces the app's clock in a test's wait: while a thread of the app or its stand-ins is at work
 * (an answer from a real thread is on its way), app time goes no faster than real time, so that
 * the app's own timeouts cannot run out before the answer; while they all wait, it goes in full
 * steps.
 */
public final class Pacer {
    private long mApp = SystemClock.uptimeMillis();
    private long mReal = System.nanoTime();

    /**
     * Runs every looper, up to 100 ms of app time at a time, paced, until the condition holds or
     * both the app time and the same span of real time are up.
     */
    public static void runUntil(BooleanSupplier condition, Duration max) {
        long end = SystemClock.uptimeMillis() + max.toMillis();
        long realEnd = System.nanoTime() + max.toNanos();
        Pacer pacer = new Pacer();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end || System.nanoTime() < realEnd);
            runLoopers(pacer.next(100));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs what the other live loopers hold, then the main looper for this app time.
     */
    public static void runLoopers(long millis) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The app time to run next, in milliseconds, at most max.
     */
    public long next(long max) {
        if (!realThreadAtWork()) {
            mApp = SystemClock.uptimeMillis();
            mReal = System.nanoTime();
            return max;
        }
        long ahead = SystemClock.uptimeMillis() - mApp - (System.nanoTime() - mReal) / 1_000_000;
        return Math.max(0, Math.min(max, -ahead));
    }

    /**
     * A thread of the sandbox other than the test's runs or waits for a lock; the backend
     * stand-in's selector, which always runs, does not count.
     */
    private static boolean realThreadAtWork() {
        ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            Thread.State state = t.getState();
            if (t != Thread.currentThread() && t.getContextClassLoader() == sandbox && !"HTTP-Dispatcher".equals(t.getName())
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }
}
