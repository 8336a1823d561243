package com.solbenor.android.ui.staff

/**
 * CHOICE fields read their options from CrudField.options; other kinds ignore that list.
 */
enum class FieldKind { TEXT, PHONE, EMAIL, NUMBER, PASSWORD, MULTILINE, CHOICE, SWITCH }
