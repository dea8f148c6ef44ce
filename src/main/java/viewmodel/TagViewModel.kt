/*
 * Exposes all tag rows from the app database as LiveData, with no filtering of its own.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.TagModel

class TagViewModel: ViewModel() {
	
	fun observeTags(): LiveData<List<TagModel>> {
		return AppDatabaseManager.getInstance().getTagDao().observeAll()
	}
}
