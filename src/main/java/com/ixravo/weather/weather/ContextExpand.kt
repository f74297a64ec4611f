/*
 * Asks the launcher to pin one of the three widget styles and returns a localized error string, or
 * null once the request has been sent. The callback PendingIntent targets MyWidgetPinnedReceiver
 * and carries the style name. A null result means the system accepted the request, not that the
 * user has confirmed it.
 */
package com.ixravo.weather.weather

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.hj.weather.MyWidgetPinnedReceiver
import com.hj.weather.Style1Widget
import com.hj.weather.Style2Widget
import com.hj.weather.Style3Widget

/**
 * 请求Android系统固定(添加)小组件
 *
 * @return 添加失败时返回错误信息，成功返回null
 */
fun Context.requestToPinWidget(widgetName: String): String? {
    // Pin requests need API 26 (Android O) or higher, so older devices get an error message.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return getString(R.string.widget_error_api_level)
    }

    // An unknown name returns from the whole function with the not-implemented message.
    val widgetReceiver = when (widgetName) {
        "Style1Widget" -> Style1Widget::class.java
        "Style2Widget" -> Style2Widget::class.java
        "Style3Widget" -> Style3Widget::class.java
        else -> return getString(R.string.widget_error_not_implemented)
    }

    val mAppWidgetManager: AppWidgetManager? = getSystemService(AppWidgetManager::class.java)
    val myProvider = ComponentName(this, widgetReceiver)

    if (mAppWidgetManager!!.isRequestPinAppWidgetSupported) {
        val intent = Intent(this, MyWidgetPinnedReceiver::class.java)
        intent.putExtra("widget_name", widgetName)
        // On API 31 and above, the mutability flag must be stated; FLAG_MUTABLE lets the system
        // add the new widget's id to the callback intent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
        val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, flags)

        mAppWidgetManager.requestPinAppWidget(
            myProvider, null, pendingIntent
        )
        return null // 成功，没有错误
    } else {
        return getString(R.string.widget_error_not_supported)
    }
}
