package com.telvano.contactcard.testing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telvano.contactcard.ui.main.SplashActivity;

import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The start's host part beyond AppHost: the launcher's tap alone, and the process's end. */
public final class StartUp {
    private StartUp() {
    }

    /** The launcher opens SplashActivity; nothing more (no consent, no time passes). */
    public static SplashActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppHost.app(), SplashActivity.class);
        return AppHost.open(SplashActivity.class, launch);
    }

    /**
     * Android's permission dialog: takes the request the activity made (fails if it made none),
     * grants every permission asked for and hands the answer back. Returns the names asked for.
     */
    public static List<String> grantRequestedPermissions(Activity activity) {
        AppHost.idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.intent.getAction())) {
            throw new AssertionError("no permission was asked for, but " + request);
        }
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(AppHost.app()).grantPermissions(names);
        answerPermissions(activity, request, PackageManager.PERMISSION_GRANTED);
        AppHost.idle();
        return Arrays.asList(names);
    }

    /**
     * Hands the activity the answer to its permission request, every permission asked for with
     * this result, and takes the request's copy off the started activities.
     */
    static void answerPermissions(Activity activity, ShadowActivity.IntentForResult request, int result) {
        shadowOf(activity).getNextStartedActivity(); // the same request, as a started activity
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /** Thrown where the app ends the process (System.exit), so that the test sees it. */
    public static final class ProcessExit extends SecurityException {
        public final int status;

        ProcessExit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * Runs the action with System.exit trapped (Java 17 still lets a SecurityManager be set):
     * returns the exit the app asked for, or null when it asked for none.
     */
    @SuppressWarnings("removal")
    public static ProcessExit trapExit(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessExit(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            action.run();
            return null;
        } catch (ProcessExit e) {
            return e;
        } finally {
            System.setSecurityManager(before);
        }
    }
}
