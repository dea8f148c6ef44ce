/*
 * Exposes all video templates as LiveData, taken from the database manager's remote source without
 * filtering.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.VideoTemplateModel

class VideoTemplateViewModel : ViewModel() {
	
	fun observeVideoTemplates(): LiveData<List<VideoTemplateModel>> {
		return AppDatabaseManager.getInstance().getRemoteSource().observeAll()
	}
	
}
