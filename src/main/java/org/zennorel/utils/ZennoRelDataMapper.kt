/*
 * Maps a POI type string to a map pin drawable resource ID, picking the normal or selected variant
 * by the highlighted flag. The single companion function is called without an instance and keeps
 * no state.
 */
package org.zennorel.utils

import org.zennorel.maps.R

class ZennoRelDataMapper {
  companion object {
    /**
     * The type is lowercased and must then match a whole string exactly, so "Pharmacy" with
     * highlighted true gives pin_pharmacy_selected, while "pharmacy " with a trailing space falls
     * through. Several types share an icon: staff restroom and restroom, restaurant and food/cafe,
     * atm and vending machine, help desk and information.
     */
    fun typeToIconString(type: String, highlighted: Boolean): Int {
      val typeString = type.toLowerCase()
      if (typeString == "staff restroom") {
        return if (!highlighted) R.drawable.pin_restroom_normal else R.drawable.pin_restroom_selected
      } else if (typeString == "restaurant") {
        return if (!highlighted) R.drawable.pin_restaurant_normal else R.drawable.pin_restaurant_selected
      } else if (typeString == "pharmacy") {
        return if (!highlighted) R.drawable.pin_pharmacy_normal else R.drawable.pin_pharmacy_selected
      } else if (typeString == "entrance/exit") {
        return if (!highlighted) R.drawable.pin_exit_normal else R.drawable.pin_exit_selected
      } else if (typeString == "appointment") {
        return if (!highlighted) R.drawable.ic_pin_appointment_normal else R.drawable.ic_pin_appointment_selected
      } else if (typeString == "food/cafe") {
        return if (!highlighted) R.drawable.pin_restaurant_normal else R.drawable.pin_restaurant_selected
      } else if (typeString == "stairs") {
        return if (!highlighted) R.drawable.pin_stairs_normal else R.drawable.pin_stairs_selected
      } else if (typeString == "parking") {
        return if (!highlighted) R.drawable.pin_parking_normal else R.drawable.pin_parking_selected
      } else if (typeString == "cafes, coffee & tea houses") {
        return if (!highlighted) R.drawable.pin_cafe_normal else R.drawable.pin_cafe_selected
      } else if (typeString == "security & safety") {
        return if (!highlighted) R.drawable.pin_security_normal else R.drawable.pin_security_selected
      } else if (typeString == "vending machine") {
        return if (!highlighted) R.drawable.pin_vending_normal else R.drawable.pin_vending_selected
      } else if (typeString == "restroom") {
        return if (!highlighted) R.drawable.pin_restroom_normal else R.drawable.pin_restroom_selected
      } else if (typeString == "elevator") {
        return if (!highlighted) R.drawable.pin_elevator_normal else R.drawable.pin_elevator_selected
      } else if (typeString == "atm") {
        return if (!highlighted) R.drawable.pin_vending_normal else R.drawable.pin_vending_selected
      } else if (typeString == "help desk") {
        return if (!highlighted) R.drawable.pin_information_normal else R.drawable.pin_information_selected
      } else if (typeString == "information") {
        return if (!highlighted) R.drawable.pin_information_normal else R.drawable.pin_information_selected
      }
      // Any type not listed above gets the destination pin.
      return if (!highlighted) R.drawable.pin_destination_normal else R.drawable.pin_destination_selected
    }
  }
}
