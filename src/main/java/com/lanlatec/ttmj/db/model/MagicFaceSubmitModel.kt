/*
 * Holds one Parcelable row of a sectioned list, either a category header or an item inside that
 * category.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import com.chad.library.adapter.base.entity.SectionEntity
import kotlinx.android.parcel.Parcelize

/**
 * Overrides the SectionEntity isHeader flag. Header rows pass only the category fields, so their
 * item fields keep the defaults: id -1, empty strings, false and 0.
 */
@Parcelize
data class MagicFaceSubmitModel(
    override var isHeader: Boolean,
    var categoryId: Int,
    var categoryName: String,
    var categoryUrl: String,
    var categorySwapParts: String,

    var itemId: Int = -1,
    var itemUrl: String = "",
    var itemName: String = "",
    var itemIsChecked: Boolean = false,

    var itemMaterialType: Int = 0, // 素材类型
    var itemLimitNum:Int = 0, // 选择素材最限制数量
) : Parcelable,SectionEntity
