package com.caldadex.testing;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.caldadex.stubs.backend.Server;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in for the app's tests: started once per JVM, plus a wait for its answers. */
public final class Backend {
    private Backend() { }

    public static void start() {
        Server.start();
        forgetFileProviderRoots();
    }

    /**
     * Robolectric gives each test its own storage folders, while FileProvider keeps the folders of
     * the first test that used it for the whole run: forget them so this test's files can be shared.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The SMS code the stand-in last sent to this phone. */
    public static String smsCode(String mobile) {
        return Server.smsCode(mobile);
    }

    /** JSON text of what the stand-in stored under a name (users, orders, comments, ...). */
    public static String stored(String name) {
        return Server.stored(name);
    }

    /**
     * Midnight (this machine's zone) of day d of the month `months` after this one: where the stand-in
     * serves a seed date written as day d of the month `months` after the seed's seedMonth.
     */
    public static long day(int months, int d) {
        Calendar now = Calendar.getInstance(), c = Calendar.getInstance();
        c.clear();
        c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + months, d);
        return c.getTimeInMillis();
    }

    /** Runs the main looper (PAUSED mode) until the condition holds; fails after about 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the backend stand-in's answer");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
