@file:JvmName("ConditionTypeKt")

package forecast.io.weather.smartforecasts

// Locale-independent upper-casing so enum names resolve under every device locale
fun getConditionByName(name: String): ConditionType = ConditionType.valueOf(name.uppercase())
