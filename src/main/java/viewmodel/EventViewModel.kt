/*
 * Returns EventHolder.callback as LiveData of NamedCode events and holds no state of its own.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanlatec.ttmj.livedata.EventHolder
import com.lanlatec.ttmj.livedata.NamedCode

class EventViewModel : ViewModel() {
	
	fun observeEvents(): LiveData<NamedCode> {
		return EventHolder.callback
	}
	
}
