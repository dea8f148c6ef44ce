/*
 * Acts as a short-lived bridge for sharing results. Results from activities it started and new
 * intents are forwarded to the ShareManager singleton's handleResult. Before forwarding a result,
 * it copies the request and result codes into that intent's extras. On a fresh creation it
 * registers itself with ShareManager, and on every destroy it releases ShareManager. When
 * recreated from saved state it skips registering and re-dispatches its launch intent instead.
 */
package com.lanlatec.ttmj.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.ttmj.social.utils.Log;

public class EventHandlerActivity extends Activity {

    public static final String EXTRA_REQUEST_CODE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String EXTRA_RESULT_CODE = StringDecoder.decode(new byte[]{}, new byte[]{});

    public interface ActivityCallback {
        void onReady(EventHandlerActivity activity);
    }

    /**
     * Forwarding happens only while a ShareManager instance exists; otherwise the intent is
     * dropped after a debug log.
     */
    private void dispatchIntent(final Intent intent) {

        if (ShareManager.getInstance() != null) {

            ShareManager.getInstance().handleResult(this, intent);
        } else {

            Log.debug(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    private void onContentClick(final View v) {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent != null) {

            // The codes are stored under this class's extra keys so handleResult can read them
            // from the intent alone; a null intent is still dispatched, just without them.
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
            intent.putExtra(EXTRA_RESULT_CODE, resultCode);
            Log.info(StringDecoder.decode(new byte[]{}, new byte[]{}) + intent.getExtras());
        } else {

            Log.debug(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        dispatchIntent(intent);

        // The activity closes after handing on a single result.
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.info(StringDecoder.decode(new byte[]{}, new byte[]{}));

        // Tapping anywhere in the content area closes the activity.
        findViewById(android.R.id.content).setOnClickListener((v) -> onContentClick(v));

        // A non-null saved state means the activity was recreated, so its original intent is
        // dispatched again rather than registering a second time.
        if (savedInstanceState != null) {

            Log.info(StringDecoder.decode(new byte[]{}, new byte[]{}) + getIntent().getExtras());
            dispatchIntent(getIntent());
        } else {

            Log.info(StringDecoder.decode(new byte[]{}, new byte[]{}));
            ShareManager.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        Log.info(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Release runs even when onCreate took the restored path and did not register.
        ShareManager.release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Log.info(StringDecoder.decode(new byte[]{}, new byte[]{}) + intent.getExtras());
        dispatchIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.info(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.info(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.info(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
