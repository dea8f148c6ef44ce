/*
 * Stand-in for EasyPhotos' pick callback (com.huantansheng.easyphotos.callback.SelectCallback, here
 * under the name the app uses; EasyPhotos is not served).
 */
package callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class PhotoSelectCallback {

    public abstract void onPhotosPicked(ArrayList<Photo> photos, boolean isOriginal);

    public abstract void onCancel();
}
