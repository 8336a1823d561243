/*
 * Turns ISO dates or instants into dd-MM-yyyy text via parseDateMillis, shown in the device's
 * default time zone. An instant near midnight UTC can therefore show a different calendar day than
 * its ISO text.
 */
package com.solbenor.android.ui.staff

import com.solbenor.android.data.model.parseDateMillis
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The formatter is built once and reused. DateTimeFormatter is immutable, so sharing it is sound.
 */
private val DD_MM_YYYY = DateTimeFormatter.ofPattern("dd-MM-yyyy")

/** ISO date/instant → DD-MM-YYYY (inverse of displayToIsoDate), "" when blank/invalid. */
fun isoToDisplay(iso: String?): String =
    parseDateMillis(iso)?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).format(DD_MM_YYYY) } ?: ""

/**
 * The explicit JVM name keeps this extension from clashing with the top-level function, because
 * both would otherwise compile to isoToDisplay(String).
 */
@JvmName("isoToDisplayExt") fun String?.isoToDisplay(): String = isoToDisplay(this)
