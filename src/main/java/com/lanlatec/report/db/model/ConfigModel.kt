package com.lanlatec.report.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Entity(tableName = "config_model")
@Parcelize
data class ConfigModel(

    @PrimaryKey(autoGenerate = true)
    var dbId: Int = 0,
) : Parcelable
