/*
 * Background service stub: the constructor names its worker thread, and onHandleIntent ignores
 * every intent it receives.
 */
package net.calretor.bridge.services;

import android.app.IntentService;
import android.content.Intent;

public class PostService extends IntentService {

    public PostService() {
        super("PostService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
