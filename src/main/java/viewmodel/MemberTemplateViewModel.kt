/*
 * Exposes all member template rows from the app database as LiveData, with no filtering or state
 * of its own.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.MemberTemplateModel

class MemberTemplateViewModel: ViewModel() {
	
	fun observeMemberTemplates(): LiveData<List<MemberTemplateModel>> {
		return AppDatabaseManager.getInstance().getMemberTemplateDao().observeAll()
	}
	
}
