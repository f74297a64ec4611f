/*
 * Renders a widget style showing the city name, a weather icon, the UV index with its label and a
 * UV description. onUpdate loads the home_widget plugin's preferences once and calls
 * updateAppWidget for each id, logging and skipping any id that fails. Values come from
 * WidgetDataHelper, using both the plugin store and the per-id store. They are written into one
 * RemoteViews tree that replaces the widget's current view.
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

/**
 * 样式3：城市名、天气图标、UV 指数及描述
 */
class Style3Widget : AppWidgetProvider() {

    companion object {
        /**
         * Log tag for this provider; it has no "myLog," prefix.
         */
        private const val TAG = "Style3Widget"
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Only a failure of HomeWidgetPlugin.getData reaches this catch, and it keeps the update
        // broadcast from throwing.
        try {
            // 获取插件保存的数据
            val widgetData = HomeWidgetPlugin.getData(context)

            // 遍历所有小组件实例，为每个实例更新数据
            appWidgetIds.forEach { widgetId ->
                try {
                    // An exception rethrown for one id is logged with that id, and the loop
                    // continues.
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
     * Builds and pushes the UV-focused view for one id, rethrowing any failure after logging it.
     */
    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetData: SharedPreferences
    ) {
        try {
            val sp = context.getSharedPreferences(WidgetDataHelper.WIDGET_PER_ID_PREFS, Context.MODE_PRIVATE)

            // 使用 RemoteViews 来更新小组件
            val views = RemoteViews(context.packageName, R.layout.widget_style3)

            // 设置点击事件：点击小组件后启动 MainActivity
            val intent = Intent(context, MainActivity::class.java).apply {
                action = "OPEN_FROM_WIDGET"
                putExtra("data", "item_id_123")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            // This is the same request code and intent used by the other styles, so all widgets
            // share one PendingIntent that opens MainActivity.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)

            // Unlike Style1Widget, a missing location leaves the text empty rather than showing
            // the style name.
            views.setTextViewText(R.id.widget_style3_location, WidgetDataHelper.getStringForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.LOCATION, ""))

            val weatherIcon = WidgetDataHelper.getStringForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.WEATHER_ICON, "")
            val weatherIconResId = WidgetDataHelper.getWeatherIconResId(context, weatherIcon)
            views.setImageViewResource(R.id.widget_style3_weather_icon, weatherIconResId)

            // UV 指数
            val uvIndex = WidgetDataHelper.getDoubleForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.UV_INDEX, 0.0)
            // The UV index defaults to 0.0 and is shown with one decimal, so 4.56 becomes "4.6";
            // String.format uses the default locale, which can make the separator a comma.
            views.setTextViewText(R.id.widget_style3_uv, String.format("%.1f", uvIndex))
            // UV 标签
            views.setTextViewText(R.id.widget_style3_uv_label, context.getString(R.string.widget_uv))
            // UV 描述
            val uvDesc = WidgetDataHelper.getStringForWidget(widgetData, sp, appWidgetId, WidgetDataHelper.UV_DESC, "")
            // The UV description defaults to an empty string, so with no data only the number and
            // label are visible.
            views.setTextViewText(R.id.widget_style3_uv_desc, uvDesc)

            // The launcher receives the view only at this point.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            Log.e(TAG, "创建RemoteViews失败", e)
            // Rethrowing lets onUpdate log which widget id failed.
            throw e // 重新抛出异常，让上层处理
        }
    }
}
