/*
 * Renders the fullest widget style: location, weather icon and description, current temperature,
 * min/max range, wind level and direction, air quality and a tip. onUpdate loads the home_widget
 * plugin's shared preferences once and passes them to updateAppWidget for each requested id. Each
 * field is read through WidgetDataHelper, which receives the plugin store, the per-id store and
 * the widget id. The result is built into one RemoteViews tree and pushed to the launcher. A
 * failure for one id is logged and skipped, so the remaining instances still update.
 */
package com.hj.weather

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.RemoteViews
import com.ixravo.weather.weather.MainActivity
import com.ixravo.weather.weather.R
import es.antonborri.home_widget.HomeWidgetPlugin

class Style1Widget : AppWidgetProvider() {

    companion object {
        private const val TAG = "myLog,Style1Widget"
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // The outer catch covers a failing HomeWidgetPlugin.getData, so the broadcast never ends
        // with an exception.
        try {
            // 获取插件保存的数据
            val widgetData = HomeWidgetPlugin.getData(context)

            // 遍历所有小组件实例，为每个实例更新数据
            appWidgetIds.forEach { widgetId ->
                try {
                    // updateAppWidget rethrows its errors, and this catch logs them with the
                    // widget id before moving on to the next id.
                    updateAppWidget(context, appWidgetManager, widgetId, widgetData)
                } catch (e: Exception) {
                    Log.e(TAG, "更新小组件失败 (widgetId: $widgetId)", e)
                    // 继续处理其他小组件实例
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取小组件数据失败", e)
            // 即使数据获取失败，也不抛出异常
        }
    }

    /**
     * Builds and pushes the complete view for one widget id; any exception is logged here and then
     * passed up to onUpdate.
     */
    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetData: SharedPreferences
    ) {
        try {
            // 按小组件 ID 保存的独立数据
            val sp = context.getSharedPreferences(WidgetDataHelper.WIDGET_PER_ID_PREFS, Context.MODE_PRIVATE)

            // 使用 RemoteViews 来更新小组件
            val views = RemoteViews(context.packageName, R.layout.widget_style1)

            // 设置点击事件：点击小组件后启动 MainActivity
            val intent = Intent(context, MainActivity::class.java).apply {
                // The action and extra are fixed values, the same for every instance, so
                // MainActivity cannot tell from them which widget was tapped.
                action = "OPEN_FROM_WIDGET"
                putExtra("data", "item_id_123")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            // Request code 0 and an identical intent make every instance, including those of
            // Style2Widget and Style3Widget, share one PendingIntent; FLAG_UPDATE_CURRENT
            // refreshes its extras instead of creating another.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)

            // When no location is stored, the widget shows the style's display name.
            val defaultLocation = context.getString(R.string.widget_style1_name)
            val location = WidgetDataHelper.getStringForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.LOCATION, defaultLocation)
            views.setTextViewText(R.id.widget_style1_location, location)

            val weatherIcon = WidgetDataHelper.getStringForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.WEATHER_ICON, "")
            // The icon key string is turned into a drawable resource id; an empty key is passed
            // when nothing is stored.
            val weatherIconResId = WidgetDataHelper.getWeatherIconResId(context, weatherIcon)
            views.setImageViewResource(R.id.widget_style1_weather_icon, weatherIconResId)

            val weatherDesc = WidgetDataHelper.getStringForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.WEATHER_DESC, "—")
            views.setTextViewText(R.id.widget_style1_weather_desc, weatherDesc)

            // 当前温度
            val currentTemp = WidgetDataHelper.getIntForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.CURRENT_TEMP, 0)
            // All three temperatures default to 0, so a widget with no data shows "0°" and
            // "0/0°c"; with min 18 and max 27 the range text is "18/27°c".
            val minTemp = WidgetDataHelper.getIntForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.MIN_TEMP, 0)
            val maxTemp = WidgetDataHelper.getIntForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.MAX_TEMP, 0)
            views.setTextViewText(R.id.widget_style1_temp, "${currentTemp}°")

            // 最低/最高温
            views.setTextViewText(
                R.id.widget_style1_temp_range,
                "${minTemp}/${maxTemp}°c"
            )

            // 风力等级和风向
            val windLevel = WidgetDataHelper.getStringForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.WIND_LEVEL, "—")
            // Missing wind, air quality and description values show the "—" placeholder, while a
            // missing tip leaves that text empty.
            views.setTextViewText(R.id.widget_style1_wind_level, windLevel)
            val windDirection = WidgetDataHelper.getStringForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.WIND_DIRECTION, "—")
            views.setTextViewText(R.id.widget_style1_wind_direction, windDirection)

            // 空气质量
            val airQuality = WidgetDataHelper.getStringForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.AIR_QUALITY, "—")
            views.setTextViewText(R.id.widget_style1_air_quality, airQuality)

            // 建议
            val tip = WidgetDataHelper.getStringForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.TIP, "")
            views.setTextViewText(R.id.widget_style1_tip, tip)

            // Nothing reaches the launcher until this call, so a failure in any earlier step
            // leaves the previous view in place.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            Log.e(TAG, "创建RemoteViews失败", e)
            // Rethrowing lets onUpdate log the widget id and continue with the other instances.
            throw e // 重新抛出异常，让上层处理
        }
    }
}
