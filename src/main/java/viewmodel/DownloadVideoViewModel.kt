/*
 * Exposes one download record from the app database as LiveData, looked up by video id and type.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.DownloadVideoModel

class DownloadVideoViewModel : ViewModel() {
	
	/**
	 * type defaults to 0. The video id is passed as the url argument of the DAO query.
	 */
	fun observeDownloadVideo(videoId: String, type: Int = 0): LiveData<DownloadVideoModel> {
		return AppDatabaseManager.getInstance().getDownloadVideoDao().observeByUrlAndType(videoId, type) as LiveData<DownloadVideoModel>
	}
	
	
}
