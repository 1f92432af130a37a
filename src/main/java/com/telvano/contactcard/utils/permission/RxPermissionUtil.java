package com.telvano.contactcard.utils.permission;

import android.app.Activity;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

/**
 * Singleton. Asks for runtime permissions on behalf of the activity set just before, and tells the
 * PermissionEnd whether all of them were granted. Use it chained:
 * getInstance().setActivity(activity).requestPermission(end, permissions...).
 */
public class RxPermissionUtil {

    private Activity activity;

    private RxPermissionUtil() {
    }

    public static RxPermissionUtil getInstance() {
        return RxPermissionUtilHolder.INSTANCE;
    }

    private static class RxPermissionUtilHolder {
        private static final RxPermissionUtil INSTANCE = new RxPermissionUtil();
    }

    public RxPermissionUtil setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * reqSuccess() when every permission is (or already was) granted, reqFail() when any is refused.
     */
    public void requestPermission(final PermissionEnd permissionEnd, String... permissions) {
        Activity requester = activity;
        // The singleton does not keep the activity past its request.
        activity = null;
        new RxPermissions(requester).request(permissions).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    permissionEnd.reqSuccess();
                } else {
                    permissionEnd.reqFail();
                }
            }
        });
    }

    public interface PermissionEnd {
        void reqSuccess();

        void reqFail();
    }
}
