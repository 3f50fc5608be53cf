/*
 * Holds a weekly schedule as string pairs, one open time and one close time per weekday, read by
 * Gson from snake_case keys such as mon_open.
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName

class Hours {
  /**
   * Fields missing from the JSON keep their initial value of an empty string.
   */
  @SerializedName("mon_open") var monOpen = ""
  @SerializedName("mon_close") var monClose = ""
  @SerializedName("tue_open") var tueOpen = ""
  @SerializedName("tue_close") var tueClose = ""
  @SerializedName("wed_open") var wedOpen = ""
  @SerializedName("wed_close") var wedClose = ""
  @SerializedName("thu_open") var thuOpen = ""
  @SerializedName("thu_close") var thuClose = ""
  @SerializedName("fri_open") var friOpen = ""
  @SerializedName("fri_close") var friClose = ""
  @SerializedName("sat_open") var satOpen = ""
  @SerializedName("sat_close") var satClose = ""
  @SerializedName("sun_open") var sunOpen = ""
  @SerializedName("sun_close") var sunClose = ""
}
