/*
 * Exposes all home banner rows from the app database as LiveData, with no filtering or state of
 * its own.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.HomeBannerModel

class HomeBannerViewModel : ViewModel() {
	
	fun observeHomeBanners(): LiveData<List<HomeBannerModel>> {
		return AppDatabaseManager.getInstance().getHomeBannerDao().observeAll()
	}
}
