/*
 * Room entity and Parcelable for a coin event keyed by uuid; a no-argument build takes
 * UserDataManager.userId at that moment, the current time as start, and zero duration and close
 * time.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanlatec.ttmj.livedata.UserDataManager
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(tableName = "coin_event_model")
data class CoinEventModel(
    @PrimaryKey var uuid: String = UserDataManager.userId,
    var eventStartTime: Long = System.currentTimeMillis(),
    var eventDuration: Long = 0L,
    var eventCloseTime: Long = 0L
) : Parcelable {
    companion object {
        fun createDefault(): CoinEventModel {
            return CoinEventModel()
        }
    }
}
