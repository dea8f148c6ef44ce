/*
 * Stand-in for EasyPhotos' entry point (com.huantansheng.easyphotos.EasyPhotos and its AlbumBuilder,
 * here under the name the app uses; EasyPhotos is not served). Only the members the app calls. There
 * is no album screen here: a pick with a callback ends as cancelled, a pick for an activity result
 * returns nothing.
 */
package photopicker;

import android.app.Activity;
import android.content.Context;

import com.huantansheng.easyphotos.engine.ImageEngine;

import callback.PhotoSelectCallback;

public class PhotoPickerBuilder {

    private static Context sContext;

    private final Activity activity;
    private final boolean showCamera;
    private final boolean useWidth;
    private final ImageEngine imageEngine;
    private boolean onlyVideo;
    private int videoMaxSecond;
    private boolean puzzleMenu = true;
    private boolean cleanMenu = true;

    private PhotoPickerBuilder(Activity activity, boolean showCamera, boolean useWidth, ImageEngine imageEngine) {
        this.activity = activity;
        this.showCamera = showCamera;
        this.useWidth = useWidth;
        this.imageEngine = imageEngine;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static PhotoPickerBuilder createAlbum(Activity activity, boolean showCamera, boolean useWidth,
                                                 ImageEngine imageEngine) {
        return new PhotoPickerBuilder(activity, showCamera, useWidth, imageEngine);
    }

    public PhotoPickerBuilder onlyVideo() {
        onlyVideo = true;
        return this;
    }

    public PhotoPickerBuilder setVideoMaxSecond(int second) {
        videoMaxSecond = second;
        return this;
    }

    public PhotoPickerBuilder setPuzzleMenu(boolean show) {
        puzzleMenu = show;
        return this;
    }

    public PhotoPickerBuilder setCleanMenu(boolean show) {
        cleanMenu = show;
        return this;
    }

    /** The picked photos would come back to the activity's onActivityResult. */
    public void start(int requestCode) {
    }

    public void start(PhotoSelectCallback callback) {
        callback.onCancel();
    }
}
