/*
 * Holds catId (default 0), catName, and catList as a raw JSONArray.
 */
package com.jalretor.india.models

import org.json.JSONArray

class RadioDataModel {
    var catId = 0
    var catName: String? = null
    var catList: JSONArray? = null
}
