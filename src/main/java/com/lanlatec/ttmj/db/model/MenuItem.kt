/*
 * Holds a drawable resource id and a text label for one menu entry.
 */
package com.lanlatec.ttmj.db.model

import androidx.annotation.DrawableRes

data class MenuItem(
    @DrawableRes val icon: Int,
    val label: String
)
