/*
 * Opens the url with a view intent only when some activity resolves it, so an unhandled link does
 * nothing instead of throwing. A null activity or an empty url also does nothing.
 */
package deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an ad's link in whatever app handles it.
 */
public class DeepLinkUtils {

    public static void open(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
