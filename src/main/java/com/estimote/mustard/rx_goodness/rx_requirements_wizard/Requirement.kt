package com.estimote.mustard.rx_goodness.rx_requirements_wizard

/**
 * Holds requirement to fulfill.
 */
enum class Requirement {

    /**
     * Location permission is not granted.
     */
    LOCATION_PERMISSION_NOT_GRANTED,

    /**
     * Location is disabled.
     */
    LOCATION_DISABLED,

    /**
     * Bluetooth is disabled on the device
     */
    BLUETOOTH_DISABLED,

    /**
     * Bluetooth permissions are not granted.
     */
    BLUETOOTH_PERMISSIONS_NOT_GRANTED
}
