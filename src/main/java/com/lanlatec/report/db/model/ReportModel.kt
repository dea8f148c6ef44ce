/*
 * Room entity that stores one report as JSON object text in data. Its helpers build that text from
 * a map or add entries to existing text.
 */
package com.lanlatec.report.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.parcelize.Parcelize

@Entity(tableName = "report_model")
@Parcelize
data class ReportModel(

    @PrimaryKey(autoGenerate = true)
    var dbId: Int = 0,
    var data: String
) : Parcelable {
    companion object {

        /**
         * Parses oldModel.data, then adds or overwrites each entry as a string property. It
         * returns the new text and leaves oldModel unchanged. Data that is not a JSON object
         * throws.
         */
        fun mergeInfoValues(oldModel: ReportModel, infoValues: HashMap<String, Any>): String {
            val jsonObject = JsonParser().parse(oldModel.data).asJsonObject
            infoValues.forEach { (key, value) -> jsonObject.addProperty(key, value.toString()) }
            return jsonObject.toString()
        }

        fun createFromMap(values: HashMap<String, Any>): ReportModel {
            val jsonObject = JsonObject()
            values.forEach {
                val key = it.key
                val value = it.value.toString()
                // Entries whose string form is empty are dropped, so {a=1, b=""} yields {"a":"1"};
                // mergeInfoValues keeps such entries.
                if (value.isNotEmpty()) {
                    jsonObject.addProperty(key, value)
                }
            }
            return ReportModel(data = jsonObject.toString())
        }
    }
}
