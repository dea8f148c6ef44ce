/*
 * Defines a member template that is stored as a Room table row and can be passed around as a
 * Parcelable, and converts a network list item into that row.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanlatec.ttmj.network.entity.MemberTemplateEntity
import kotlinx.android.parcel.Parcelize

/**
 * The key is dbId, not id: with autoGenerate, a dbId of 0 makes Room assign a fresh key on insert,
 * and nothing here makes id unique.
 */
@Entity(tableName = "member_template_model")
@Parcelize
data class MemberTemplateModel(
    @PrimaryKey(autoGenerate = true)
    var dbId: Int = 0,
    var id: Int = 0,
    var groupId: Int = 0,
    val groupName: String,
    val name: String,
    val originPrice: Int = 0,
    val originPriceDisplay: String,
    val realPrice: Int = 0,
    val realPriceDisplay: String,
    val memberLength: Int = 0,

    val referencePrice1: String,
    val referencePrice2: String,
    val referencePrice3: String,
    var isDefault: Boolean = false
): Parcelable {
    companion object {
        /**
         * Copies every field of a non-null item but leaves dbId at its default of 0, so the result
         * is treated as a new row.
         */
        fun fromEntity(memberTemplate: MemberTemplateEntity.Data.MemberTemplateList?): MemberTemplateModel? {
            memberTemplate?.let {
                return MemberTemplateModel(
                    id = it.id,
                    groupId = it.groupId,
                    groupName = it.groupName,
                    name = it.name,
                    originPrice = it.originPrice,
                    originPriceDisplay = it.originPriceDisplay,
                    realPrice = it.realPrice,
                    realPriceDisplay = it.realPriceDisplay,
                    memberLength = it.memberLength,
                    referencePrice1 = it.referencePrice1,
                    referencePrice2 = it.referencePrice2,
                    referencePrice3 = it.referencePrice3,
                    isDefault = it.isDefault,
                )
            }
            // Reached only when memberTemplate is null, because the let block returns whenever it
            // runs.
            return null
        }
    }
}
