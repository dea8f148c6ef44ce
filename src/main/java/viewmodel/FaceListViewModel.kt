/*
 * Exposes the faces stored in the app database for one user id as LiveData.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.FaceModel
import com.lanlatec.ttmj.livedata.UserDataManager

class FaceListViewModel : ViewModel() {
	
	/**
	 * Kotlin evaluates the default user id from UserDataManager at each call, not when the
	 * ViewModel is created.
	 */
	fun observeFaces(userId: String = UserDataManager.userId): LiveData<List<FaceModel>> {
		return AppDatabaseManager.getInstance().getFaceDao().observeByUuid(userId)
	}
}
