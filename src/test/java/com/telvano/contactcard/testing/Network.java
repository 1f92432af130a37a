package com.telvano.contactcard.testing;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** The device's network as Android reports it to the app (the sockets themselves always reach the local servers). */
public final class Network {
    private Network() {
    }

    /** The device has no network (e.g. before the app is opened). */
    public static void off() {
        shadowOf(manager()).setActiveNetworkInfo(null);
    }

    /** The device gets its network back; Android announces the change. */
    public static void on() {
        shadowOf(manager()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
    }

    private static ConnectivityManager manager() {
        return (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
