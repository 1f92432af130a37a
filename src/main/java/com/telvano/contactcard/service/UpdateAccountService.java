/*
 * Declares an IntentService whose onHandleIntent is empty, so every intent it receives is dropped
 * without any work.
 */
package com.telvano.contactcard.service;

import android.app.IntentService;
import android.content.Intent;

public class UpdateAccountService extends IntentService {


    public UpdateAccountService() {
        super("UpdateAccountService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
