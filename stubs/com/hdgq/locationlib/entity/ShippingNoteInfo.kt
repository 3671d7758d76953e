// Replacement for the freight-platform location SDK: a shipping note as the plugin fills it in.
package com.hdgq.locationlib.entity

class ShippingNoteInfo {
    var serialNumber: String? = null
    var shippingNoteNumber: String? = null
    var startCountrySubdivisionCode: String? = null
    var endCountrySubdivisionCode: String? = null
    var startLatitude: Double? = null
    var startLongitude: Double? = null
    var endLatitude: Double? = null
    var endLongitude: Double? = null
    var startLocationText: String? = null
    var endLocationText: String? = null
}
