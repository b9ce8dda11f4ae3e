package com.melvaren.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test glue: the screens' loaders query on a background thread pool and their list filters run on
 * a looper thread of their own; this lets that work finish and reach the screen.
 */
public final class Screens {

    private Screens() {
    }

    public static void settle() {
        try {
            Field field = Class.forName("androidx.loader.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
            // A delivered load can start the next one (a reload queued while it ran), so this
            // repeats until the pool and the main looper are both idle.
            do {
                ShadowLooper.idleMainLooper();
                while (busy(pool)) Thread.sleep(5);
                for (Looper looper : ShadowLooper.getAllLoopers())
                    if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
                ShadowLooper.idleMainLooper();
            } while (!shadowOf(Looper.getMainLooper()).isIdle() || busy(pool));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean busy(ThreadPoolExecutor pool) {
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }
}
