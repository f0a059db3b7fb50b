package link.zhidou.free.talk;

import android.os.SystemClock;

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
