/*
 * Holds one filter's type and text value, with a slider range defaulting to 0–100 at 50.
 */
package app.model

import app.imaging.FilterType

data class Filter(
    val name: String? = "",
    val type: FilterType,
    var value: String? =  "0",
    val sliderFrom: Int = 0,
    val sliderTo: Int = 100,
    var sliderValue: Int = 50)
