/*
 * Maps free-text POI type names onto a fixed set of amenity kinds and supplies each kind's display
 * name, icon and progress-bar icon. getByPoiType classifies a string through
 * getAmenityTypeForPoiType and keeps the raw string in poiType. The icon lookups then take the
 * resulting AmenityType. Kinds without their own icon borrow the information icons.
 */
package org.zennorel.data

import java.util.Locale
import org.zennorel.maps.R

class Amenity(val type: AmenityType) {
    /**
     * The constructor leaves this empty; getByPoiType fills it with the string as given, before
     * any lowercasing.
     */
    var poiType: String = ""

    val name: String
        get() {
            return when (type) {
                AmenityType.RESTROOM -> "Restroom"
                AmenityType.FOOD_CAFE -> "Food/Café"
                AmenityType.SECURITY -> "Security"
                AmenityType.INFORMATION -> "Information"
                AmenityType.PHARMACY -> "Pharmacy"
                AmenityType.VENDING -> "Vending"
                AmenityType.ELEVATOR -> "Elevator"
                AmenityType.ENTRANCE -> "Entrance/Exit"
                AmenityType.STAIRS -> "Stairs"
                AmenityType.NONE -> "N/A"
            }
        }

    /**
     * priority is 0 through 5 for the six kinds with their own icons in getIcon, and negative for
     * NONE, ELEVATOR, ENTRANCE and STAIRS.
     */
    enum class AmenityType(val priority: Int) {
        RESTROOM(0), FOOD_CAFE(1), SECURITY(2), INFORMATION(3),
        PHARMACY(4), VENDING(5), NONE(-1), ELEVATOR(-2), ENTRANCE(-3), STAIRS(-4)
    }

    companion object {
        fun getAmenityTypeForPoiType(poiType: String): AmenityType {
            val amenityType: AmenityType
            // Matching is exact after lowercasing with the default locale, and no trimming is
            // done. For example, "Help Desk" gives INFORMATION. "help desk " with a trailing
            // space, "atm", "parking" and any unlisted string all give NONE.
            amenityType = when (poiType.lowercase(Locale.getDefault())) {
                "lift" -> AmenityType.ELEVATOR
                "stairs" -> AmenityType.STAIRS
                "parking" -> AmenityType.NONE
                "staff restroom" -> AmenityType.NONE
                "elevator" -> AmenityType.ELEVATOR
                "entrance/exit" -> AmenityType.ENTRANCE
                "information" -> AmenityType.INFORMATION
                "cafes, coffee & tea houses" -> AmenityType.FOOD_CAFE
                "food/cafe" -> AmenityType.FOOD_CAFE
                "restaurant" -> AmenityType.FOOD_CAFE
                "pharmacy" -> AmenityType.PHARMACY
                "restroom" -> AmenityType.RESTROOM
                "help desk" -> AmenityType.INFORMATION
                "atm" -> AmenityType.NONE
                "security & safety" -> AmenityType.SECURITY
                "vending machine" -> AmenityType.VENDING
                else -> AmenityType.NONE
            }
            return amenityType
        }

        fun getByPoiType(poiType: String): Amenity {
            val amenity = Amenity(getAmenityTypeForPoiType(poiType))
            amenity.poiType = poiType
            return amenity
        }

        /**
         * Returns a drawable id and picks the selected variant when selected is true; ELEVATOR,
         * ENTRANCE, STAIRS and NONE all fall through to missingAmenityIcon.
         */
        fun getIcon(type: AmenityType, selected: Boolean): Int {
            val iconRes: Int
            when (type) {
                AmenityType.FOOD_CAFE -> iconRes = if (!selected) R.drawable.amenity_cafe_normal else R.drawable.amenity_cafe_selected
                AmenityType.INFORMATION -> iconRes =
                    if (!selected) R.drawable.amenity_information_normal else R.drawable.amenity_information_selected
                AmenityType.PHARMACY -> iconRes = if (!selected) R.drawable.amenity_pharmacy_normal else R.drawable.amenity_pharmacy_selected
                AmenityType.RESTROOM ->
                iconRes = if (!selected) R.drawable.amenity_restroom_normal else R.drawable.amenity_restroom_selected
                AmenityType.SECURITY -> iconRes = if (!selected) R.drawable.amenity_security_normal else R.drawable.amenity_security_selected
                AmenityType.VENDING -> iconRes = if (!selected) R.drawable.amenity_vending_normal else R.drawable.amenity_vending_selected
                AmenityType.NONE -> iconRes = missingAmenityIcon(selected)
                else -> iconRes = missingAmenityIcon(selected)
            }
            return iconRes
        }

        /**
         * Fallback icon: the information pair, so unmapped kinds look like INFORMATION amenities.
         */
        private fun missingAmenityIcon(selected: Boolean): Int {
            return if (!selected) R.drawable.amenity_information_normal else R.drawable.amenity_information_selected
        }

        fun getProgressIcon(type: AmenityType): Int {
            // Unlike getIcon, this gives every kind its own entry, so the when is exhaustive with
            // no else; adding an AmenityType makes this fail to compile until it gets a case.
            return when (type) {
                AmenityType.FOOD_CAFE -> R.drawable.progressbar_cafe
                AmenityType.INFORMATION -> R.drawable.progressbar_information
                AmenityType.PHARMACY -> R.drawable.progressbar_pharmacy
                AmenityType.RESTROOM -> R.drawable.progressbar_restroom
                AmenityType.SECURITY -> R.drawable.progressbar_security
                AmenityType.VENDING -> R.drawable.progressbar_vending
                AmenityType.ELEVATOR -> R.drawable.progressbar_elevator
                // ENTRANCE uses the exit drawable, and NONE below reuses the information one.
                AmenityType.ENTRANCE -> R.drawable.progressbar_exit
                AmenityType.STAIRS -> R.drawable.progressbar_stairs
                AmenityType.NONE -> R.drawable.progressbar_information
            }
        }
    }
}
