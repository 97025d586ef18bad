/*
 * Lists vehicle kinds, each paired with the lowercase string in its type field, such as
 * VEHICLE_TYPE_CAR with car.
 */
package com.jalnolin.android.merchant.service.model.jobs

enum class VehicleType(val type: String) {
  VEHICLE_TYPE_BICYCLE("bicycle"),
  VEHICLE_TYPE_CAR("car"),
  VEHICLE_TYPE_TRUCK("truck"),
  VEHICLE_TYPE_VAN("van"),
  VEHICLE_TYPE_SCOOTER("scooter"),
  VEHICLE_TYPE_MOTORCYCLE("motorcycle"),
  VEHICLE_TYPE_WALKER("walker"),
  VEHICLE_TYPE_ROVER("rover")
}
