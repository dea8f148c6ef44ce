/*
 * Room entity and Parcelable for one tag, converted from the network TagList by fromTagList, which
 * maps a null item to null and leaves dbId at 0 so Room generates the key.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.TagEntity
import kotlinx.android.parcel.Parcelize

/**
 * 标签model
 */
@Entity(tableName = "tag_model")
@Parcelize
data class TagModel(
    @PrimaryKey(autoGenerate = true) var dbId: Int = 0,
    var id: Int,
    var name: String = "",
    @ColumnInfo(defaultValue = "0") var type: Int,
) : Parcelable {
    companion object {
        /**
         * 将网络转为数据库实体类
         */
        fun fromTagList(list: TagEntity.Data.TagList?): TagModel? = list?.let {
            TagModel(0, it.id, it.name, it.type)
        }
    }
}
