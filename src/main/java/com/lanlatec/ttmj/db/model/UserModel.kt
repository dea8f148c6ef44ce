/*
 * Stores a user as a Room row in `user_model`, keyed by `uuid`, that can also be passed as a
 * Parcelable. The companion factory turns a login response into this model and, as a side effect,
 * saves the user id as the shared token.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.entity.LoginEntity
import java.math.BigDecimal
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "user_model")
@Parcelize
data class UserModel(
    @PrimaryKey
    var uuid: String,
    var phone: String,
    var channel: String,
    var adChannel: String,
    var vipDeadline: Long = System.currentTimeMillis(),
    var isVip: Boolean = false,
    var hasChanged: Boolean = false,
    var lastVipType: Int = 0,
    var coinNumber: BigDecimal,
    var userCanBuyCoin: Boolean = false
) : Parcelable {
    companion object {
        /**
         * Returns null when the entity or its nested user is missing, and leaves the token
         * unchanged in that case.
         */
        fun fromLoginEntity(loginEntity: LoginEntity?): UserModel? {
            return if (loginEntity != null && loginEntity.data?.user != null) {
                val user = loginEntity.data?.user!!

                // The token is set before the model is built, so it is updated whenever a user is
                // present.
                UserDataManager.token = user.id.toString()

                // `hasChanged` falls back to false when absent, and `userCanBuyCoin` is true only
                // for a value of exactly 1, so 0 or 2 both give false.
                com.lanlatec.ttmj.db.model.UserModel(
                    user.uuid,
                    user.phone,
                    user.channel,
                    user.adChannel,
                    // server sends seconds, stored as milliseconds
                    1000L * user.vipDeadline,
                    user.isVip,
                    loginEntity.data?.hasChanged ?: false,
                    user.lastVipType,
                    BigDecimal(user.coinNum),
                    user.userCanBuyCoin == 1
                )
            } else {
                null
            }
        }
    }
}
