/*
 * Reads a link from the launching intent when resumed and offers it first to a shared interceptor,
 * then to a processor registered for the link's host. The activity closes itself when the link is
 * intercepted, missing or not accepted.
 */
package com.renvozo.schemetransfer;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.schemetransfer.listener.InterceptSchemeListener;

public class SchemeTransferActivity extends FragmentActivity {

    private Intent mHandledIntent;

    public boolean handleUri(Uri uri) {
        boolean isSchemeRegistered = false;
        String host = uri.getHost();

        ISchemeProcessor processor = MTSchemeTransfer.getInstance().getSchemeProcessor(host);
        if (processor != null) {
            isSchemeRegistered = processor.processUri(true, SchemeTransferActivity.this, new SchemeEntity(uri));
        }

        return isSchemeRegistered;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Compared by reference, so resuming again with the same intent, such as after returning
        // from another screen, does nothing, while a new intent set with setIntent is handled.
        if (intent == mHandledIntent) {
            return;
        }
        mHandledIntent = intent;
        Uri schemeData = intent.getData();

        final InterceptSchemeListener interceptSchemeListener = MTSchemeTransfer.getInstance().getInterceptSchemeListener();
        boolean interceptScheme = interceptSchemeListener != null ? interceptSchemeListener.onInterceptScheme(schemeData) : false;

        if(interceptScheme){
            finish();
            return;
        }

        // Runs once per intent, and the activity stays open only when a processor accepts the
        // link.
        if (schemeData == null || !handleUri(schemeData)) {
            finish();
        }
    }
}
