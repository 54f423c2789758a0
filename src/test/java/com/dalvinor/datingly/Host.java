package com.dalvinor.datingly;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests and in the start: the backend stand-in, started once per JVM and named by the
 * system property the app reads, and the main looper run until the app has done its work.
 */
public final class Host {

    private Host() {
    }

    /** Starts the backend stand-in once per JVM (its state outlives a Robolectric sandbox). */
    public static String startBackend() {
        String url = System.getProperty("datingly.api.url");
        if (url == null) {
            url = BackendServer.start(0).baseUrl();
            System.setProperty("datingly.api.url", url);
        }
        return url;
    }

    /** Runs the main looper until the condition holds (20 s at most); the app's network calls run on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The row count that the adapter's notifications to its list add up to from now on (its count now, then as
     * notified); a notified row that the list cannot hold fails the test.
     */
    public static int[] notifiedRows(RecyclerView.Adapter<?> adapter) {
        int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rows[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                if (start > rows[0]) throw new AssertionError("row " + start + " inserted into " + rows[0] + " rows");
                rows[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                if (start + count > rows[0]) throw new AssertionError("row " + start + " removed from " + rows[0] + " rows");
                rows[0] -= count;
            }
        });
        return rows;
    }

    /** The texts that the screen shows, in view order. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
