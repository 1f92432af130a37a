package com.telvano.contactcard.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that call a number or open an SMS to it.
 */
public class CommunicationUtils {

    public static Intent ringUp(String number) {
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
    }

    public static Intent sendMessage(String number) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
    }
}
