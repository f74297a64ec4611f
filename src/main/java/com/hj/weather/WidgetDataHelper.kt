/*
 * Reads widget weather values from SharedPreferences and saves separate copies for each widget.
 * The reads for one widget look first in the per-id store under "widget_<id>_" plus the key, then
 * fall back to the global store under the bare key. Doubles are kept as the Long raw bits of the
 * value and decoded with Double.fromBits. saveWidgetData fills the per-id store that the
 * ...ForWidget readers check.
 */
package com.hj.weather

import android.content.Context
import android.content.SharedPreferences
import com.ixravo.weather.weather.R

object WidgetDataHelper {

    /**
     * A global double also needs a Boolean flag stored under this prefix plus the key.
     */
    private const val DOUBLE_PREFIX = "home_widget.double."
    /**
     * Name of the private SharedPreferences file that saveWidgetData writes per-widget values
     * into.
     */
    const val WIDGET_PER_ID_PREFS = "widget_weather_per_id"

    // 定義所有 keys
    const val CURRENT_TEMP = "currentTemp"
    const val MIN_TEMP = "minTemp"
    const val MAX_TEMP = "maxTemp"
    const val WEATHER_DESC = "weatherDesc"
    const val WEATHER_ICON = "weatherIcon"
    const val LOCATION = "location"
    const val UV_INDEX = "uvIndex"
    const val UV_DESC = "uvDesc"
    const val WIND_DIRECTION = "windDirection"
    const val WIND_LEVEL = "windLevel"
    const val AIR_QUALITY = "airQuality"
    const val TIP = "tip"

    fun getString(prefs: SharedPreferences, key: String, defaultValue: String): String {
        return prefs.getString(key, defaultValue) ?: defaultValue
    }

    fun getInt(prefs: SharedPreferences, key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }

    fun getDouble(prefs: SharedPreferences, key: String, defaultValue: Double): Double {
        val isDouble = prefs.getBoolean("$DOUBLE_PREFIX$key", false)
        return if (isDouble) {
            // Without the flag the Long under key is never read, so getDouble(prefs, "x", 1.5)
            // returns 1.5.
            Double.fromBits(prefs.getLong(key, 0L))
        } else {
            defaultValue
        }
    }

    /**
     * 解析 weatherIcon 字串（drawable 名稱，如 "weather_1004"）為真正的 drawable ID。
     * 若解析失敗或無效，回傳 defaultResId。
     */
    fun getWeatherIconResId(context: Context, weatherIcon: String, defaultResId: Int = R.drawable.weather_1000): Int {
        if (weatherIcon.isBlank()) return defaultResId
        // "1004" becomes "weather_1004", while "weather_1004" is used as it is.
        val drawableName = if (weatherIcon.startsWith("weather_")) weatherIcon else "weather_$weatherIcon"
        return try {
            val resId = context.resources.getIdentifier(drawableName, "drawable", context.packageName)
            // getIdentifier returns 0 when no drawable has that name, so unknown codes give
            // defaultResId.
            if (resId != 0) resId else defaultResId
        } catch (_: Exception) {
            defaultResId
        }
    }

    /** 單個組件用的 key 前綴：widget_<widgetId>_ */
    fun widgetKeyPrefix(widgetId: Int): String = "widget_${widgetId}_"

    /** 優先讀該 widgetId 的專屬數據，沒有則 fallback 到全局 */
    fun getStringForWidget(globalPrefs: SharedPreferences, perIdPrefs: SharedPreferences, widgetId: Int, key: String, defaultValue: String): String {
        val perKey = widgetKeyPrefix(widgetId) + key
        // A null default lets a missing per-id key fall through to the global lookup.
        return perIdPrefs.getString(perKey, null) ?: getString(globalPrefs, key, defaultValue)
    }

    fun getIntForWidget(globalPrefs: SharedPreferences, perIdPrefs: SharedPreferences, widgetId: Int, key: String, defaultValue: Int): Int {
        val perKey = widgetKeyPrefix(widgetId) + key
        // contains is checked first because getInt cannot report a missing key. For example,
        // widget 7 reads "widget_7_uvIndex" if it exists, else the global "uvIndex".
        return if (perIdPrefs.contains(perKey)) perIdPrefs.getInt(perKey, defaultValue) else getInt(globalPrefs, key, defaultValue)
    }

    fun getDoubleForWidget(globalPrefs: SharedPreferences, perIdPrefs: SharedPreferences, widgetId: Int, key: String, defaultValue: Double): Double {
        val perKey = widgetKeyPrefix(widgetId) + key
        // Per-id doubles need no flag. A stored 0.0 has raw bits 0L, so it yields defaultValue.
        return if (perIdPrefs.contains(perKey)) perIdPrefs.getLong(perKey, 0L).takeIf { it != 0L }?.let { Double.fromBits(it) } ?: defaultValue else getDouble(globalPrefs, key, defaultValue)
    }

    /** 儲存當前數據到該 widgetId 專屬空間（每個 widget_id 各自有一份，更新其中一個不會影響其他組件） */
    fun saveWidgetData(context: Context, widgetId: Int, data: Map<String, Any?>) {
        val perIdPrefs = context.getSharedPreferences(WIDGET_PER_ID_PREFS, Context.MODE_PRIVATE)
        val prefix = widgetKeyPrefix(widgetId)
        perIdPrefs.edit().apply {
            // Values of any type other than String, Int, Double or null are not written.
            data.forEach { (key, value) ->
                when (value) {
                    is String -> putString(prefix + key, value)
                    is Int -> putInt(prefix + key, value)
                    is Double -> putLong(prefix + key, value.toRawBits())
                    // Removing the key makes later reads for this widget fall back to the global
                    // value.
                    null -> remove(prefix + key)
                }
            }
        }.apply()
    }
}
