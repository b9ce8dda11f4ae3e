package com.melvaren.calculator;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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

    /**
     * A task a worker has just taken shows neither as queued nor as active until that worker runs
     * it, so the pool counts as idle only when it still looks idle a moment later.
     */
    private static boolean busy(ThreadPoolExecutor pool) throws InterruptedException {
        for (int look = 0; look < 2; look++) {
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return true;
            if (look == 0) Thread.sleep(10);
        }
        return false;
    }

    /**
     * Long-presses row 0, scrolls to the last row and back, checks row 0 is still shown selected,
     * then taps it (deselecting it) and taps row 1 (selecting that instead).
     */
    public static void reselectAfterScrolling(RecyclerView list) {
        row(list, 0).performLongClick();
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        row(list, last);
        list.scrollToPosition(0);
        View first = row(list, 0);
        assertTrue(first.isSelected());
        first.performClick();
        row(list, 1).performClick();
    }

    private static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
