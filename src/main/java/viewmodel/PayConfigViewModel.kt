/*
 * Exposes all pay configuration rows from the app database as LiveData, with no filtering or state
 * of its own.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.PayConfigModel

class PayConfigViewModel: ViewModel() {
	
	fun observePayConfigs(): LiveData<List<PayConfigModel>> {
		return AppDatabaseManager.getInstance().getPayConfigDao().observeAll()
	}
	
}
