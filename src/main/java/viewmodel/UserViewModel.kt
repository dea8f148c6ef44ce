/*
 * Reads the current user from the database's local source. It can be observed as LiveData or read
 * once as a nullable value.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.UserModel

class UserViewModel : ViewModel() {
	
	fun observeUser(): LiveData<UserModel> {
		return AppDatabaseManager.getInstance().getLocalSource().observeUser() as LiveData<UserModel>
	}
	
	fun getCurrentUser(): UserModel? {
		return AppDatabaseManager.getInstance().getLocalSource().getUser()
	}
	
}
