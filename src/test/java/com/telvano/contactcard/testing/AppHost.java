package com.telvano.contactcard.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.main.SimplePageActivity;
import com.telvano.contactcard.ui.main.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric, as Android would play it: it grants the permissions the
 * app asks for, starts the activities and services the app starts, lets time pass and taps what a
 * person taps. Everything else is the app's own code.
 */
public final class AppHost {
    /** Permissions that a person grants when the app asks. */
    public static final String[] PERMISSIONS = {
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
            "android.permission.CALL_PHONE", "android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE"};

    /** The lifecycle handle of each activity the host started. */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<Activity, ActivityController<?>>();
    /** The started activities that another one covers (paused and stopped). */
    private static final Map<Activity, Boolean> COVERED = new WeakHashMap<Activity, Boolean>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    /** Runs what is due on the main thread now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets this much time pass on the main thread's clock, running what falls due. */
    public static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Keeps the main thread running (network answers and background work post to it) until the
     * condition holds; fails after the timeout.
     */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 20000);
    }

    /** Keeps the main thread running for a while, as a person would wait. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            runStartedServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates and starts each service the app has started (Android's part). */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no activity was started, expected " + expected.getSimpleName());
        }
        if (intent.getComponent() == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", expected " + expected.getSimpleName());
        }
        return open(expected, intent);
    }

    /** Starts an activity with the given intent and brings it to the front. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Android's part when another activity comes over this one: it is paused and stopped. */
    public static void cover(Activity activity) {
        CONTROLLERS.get(activity).pause().stop();
        COVERED.put(activity, Boolean.TRUE);
        idle();
    }

    /** The person leaves the app (Home): Android pauses the activity, saves its state and stops it. */
    public static void leave(Activity activity) {
        CONTROLLERS.get(activity).pause().saveInstanceState(new Bundle()).stop();
        COVERED.put(activity, Boolean.TRUE);
        idle();
    }

    /** Android's part when the activity over this one has finished: it comes back to the front. */
    public static void uncover(Activity activity) {
        CONTROLLERS.get(activity).restart().resume();
        COVERED.remove(activity);
        idle();
    }

    /** Android's part for the activities that have finished: they are destroyed. */
    public static void destroyFinished() {
        for (Map.Entry<Activity, ActivityController<?>> e : new java.util.ArrayList<Map.Entry<Activity, ActivityController<?>>>(CONTROLLERS.entrySet())) {
            if (e.getKey().isFinishing() && !e.getKey().isDestroyed()) {
                if (COVERED.remove(e.getKey()) == null) {
                    e.getValue().pause().stop();
                }
                e.getValue().destroy();
            }
        }
        idle();
    }

    /** Android's part when an activity started for a result has finished: its result goes back. */
    public static void returnResult(Activity finished, Activity to) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
        }
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Android's part when the screen turns: the activity is re-created from its saved state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rotate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) CONTROLLERS.remove(activity);
        controller.recreate();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The person leaves the app for another one (Home) and comes back to this activity. */
    public static void leaveAndReturn(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().resume(); // restart() starts it again
        idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void click(View view) {
        if (view == null) {
            throw new AssertionError("nothing to click");
        }
        view.performClick();
        idle();
    }

    /** When the last tap on a view that the app's double-tap filter guards was made. */
    private static long lastGuardedTap;

    /**
     * Taps a view that the app guards with its double-tap filter (ButtonUtils.isFastDoubleClick: a
     * second tap on the same view id within half a second is dropped), as far apart from the last
     * such tap as a person's taps are. The filter reads System.currentTimeMillis, which Robolectric
     * leaves to the app's classes (it rewrites only Android's), so the rest of that half second really
     * passes, the main thread running meanwhile.
     */
    public static void tapGuarded(View view) {
        long wait = lastGuardedTap + 600 - System.currentTimeMillis();
        if (wait > 0) {
            settle(wait);
        }
        lastGuardedTap = System.currentTimeMillis();
        click(view);
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /**
     * The program's start as a person makes it: the launcher opens SplashActivity, the person accepts
     * the privacy terms on the first run and grants what the app asks, time passes over the splash,
     * and on the first run the guide pages are paged through to MainActivity.
     */
    public static MainActivity start() {
        grantPermissions();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashActivity.class);
        SplashActivity splash = open(SplashActivity.class, launch);
        Dialog consent = latestDialog();
        if (consent != null && consent.isShowing() && consent.findViewById(R.id.rl_positive) != null) {
            click(consent, R.id.rl_positive);
        }
        Activity next = awaitNextActivity(splash);
        if (next instanceof SimplePageActivity) {
            next = throughGuide((SimplePageActivity) next);
        }
        if (!(next instanceof MainActivity)) {
            throw new AssertionError("the start did not reach MainActivity but " + next);
        }
        idle();
        runStartedServices();
        return (MainActivity) next;
    }

    /** Pages through the guide and taps its last page's button. */
    public static Activity throughGuide(SimplePageActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.fl_fragment);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        click(guide.findViewById(R.id.iv_simple_page_button));
        return awaitNextActivity(guide);
    }

    /** Lets the splash's time pass until the activity has started another one, and opens that. */
    @SuppressWarnings("unchecked")
    public static Activity awaitNextActivity(Activity from) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            passTime(500);
            Intent intent = shadowOf(from).peekNextStartedActivity();
            if (intent != null) {
                shadowOf(from).getNextStartedActivity();
                try {
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    return open(cls, intent);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
            }
        }
    }
}
