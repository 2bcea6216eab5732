/*
 * Holds one channel's id, name, image and URL as nullable strings, which Gson fills from the
 * snake_case JSON keys.
 */
package com.jalretor.india.models

import com.google.gson.annotations.SerializedName

class CatListModel {
    @SerializedName("ch_id")
    var chId: String? = null
    @SerializedName("ch_name")
    var chName: String? = null
    @SerializedName("ch_image")
    var chImage: String? = null
    @SerializedName("ch_url")
    var chUrl: String? = null
}
