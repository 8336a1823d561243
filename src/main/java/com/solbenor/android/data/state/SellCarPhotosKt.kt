@file:JvmName("SellCarPhotosKt")

package com.solbenor.android.data.state

/** The sell-car photo checklist. */
val PHOTO_CHECKLIST: List<PhotoChecklistItem> = listOf(
    PhotoChecklistItem("front", "Front", "Stand directly in front of the vehicle and capture the full front.", ShotKind.CAR_ANGLE),
    PhotoChecklistItem("front_right", "Front-Right Corner", "Move to the front right corner, so both the front and right side are visible.", ShotKind.CAR_ANGLE),
    PhotoChecklistItem("right_side", "Right Side (Driver Side)", "Stand facing the right, driver side of the vehicle and capture the full side profile.", ShotKind.CAR_ANGLE),
    PhotoChecklistItem("back_right", "Back-Right Corner", "Move to the back right corner, so both the rear and right side are visible.", ShotKind.CAR_ANGLE),
    PhotoChecklistItem("back", "Back", "Stand directly behind the vehicle and capture the full rear.", ShotKind.CAR_ANGLE),
    PhotoChecklistItem("back_left", "Back-Left Corner", "Move to the back left corner, so both the rear and left side are visible.", ShotKind.CAR_ANGLE),
    PhotoChecklistItem("left_side", "Left Side (Passenger Side)", "Stand facing the left, passenger side of the vehicle and capture the full side profile.", ShotKind.CAR_ANGLE),
    PhotoChecklistItem("front_left", "Front-Left Corner", "Move to the front left corner, so both the front and left side are visible.", ShotKind.CAR_ANGLE),
    PhotoChecklistItem("odometer", "Odometer / KM Reading", "Turn on the ignition and photograph the dashboard, clearly showing the odometer reading.", ShotKind.ODOMETER),
    PhotoChecklistItem("engine", "Engine Bay", "Open the bonnet and photograph the engine bay.", ShotKind.ENGINE),
    PhotoChecklistItem("tyres", "Tyres", "Photograph one tyre closely, showing the tread condition.", ShotKind.TYRE),
    PhotoChecklistItem("rc", "RC Book (Registration Certificate)", "Photograph the registration certificate \u2014 the RC book \u2014 clearly, with all details readable.", ShotKind.DOCUMENT),
)
