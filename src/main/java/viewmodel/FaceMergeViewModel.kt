/*
 * Hands face merging to the MergeFaceManager singleton and keeps no state itself, so running tasks
 * and the result stream are read from the manager on every call.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.util.unpeekliveda.ui.callback.UnPeekLiveData
import com.lanlatec.ttmj.network.facemerge.FaceMergeLiveData
import com.lanlatec.ttmj.network.facemerge.MergeFaceManager

class FaceMergeViewModel : ViewModel() {
	
	fun observeMergeResult(): UnPeekLiveData<FaceMergeLiveData> {
		return MergeFaceManager.getInstance().resultLiveData
	}
	
	fun isMerging(): Boolean {
		return MergeFaceManager.getInstance().hasTasks
	}
	
	/**
	 * Unless the caller passes one, a new FaceMergeLiveData is made for each call; the value the
	 * manager returns is passed back.
	 */
	fun mergeFace(faceId: String, type: Int, liveData: FaceMergeLiveData = FaceMergeLiveData()): FaceMergeLiveData {
		return MergeFaceManager.getInstance().startTask(faceId, type, liveData)
	}
	
}
