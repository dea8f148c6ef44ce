/*
 * Exposes the version record as LiveData. It is read through the database's coin source and cast
 * to LiveData<VersionModel>.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.VersionModel

class VersionViewModel : ViewModel() {
	
	fun observeVersion(): LiveData<VersionModel> {
		return AppDatabaseManager.getInstance().getCoinSource().observeVersion() as LiveData<VersionModel>
	}
	
}
