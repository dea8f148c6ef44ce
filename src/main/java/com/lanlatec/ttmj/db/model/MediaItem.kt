/*
 * Immutable record holding an integer id, a title, a cover string and a url.
 */
package com.lanlatec.ttmj.db.model

data class MediaItem(
    val id: Int,
    val title: String,
    val cover: String,
    val url: String
)
