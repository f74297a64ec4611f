package com.ixravo.weather.weather

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.SharedPreferences
import android.content.BroadcastReceiver
import android.os.Looper
import android.view.View
import android.widget.TextView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/** The hosts' part in tests and the start example: the Flutter side, and Android's widget update. */
object Hosts {
    const val NOT_IMPLEMENTED = "notImplemented"

    /** Sends [method] on the app's channel as the Flutter side does and returns the answer. */
    fun call(activity: MainActivity, method: String, arguments: Map<String, Any?>? = null): Any? {
        var answer: Any? = null
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send(
            "com.hj.weather/widget", MethodCall(method, arguments),
            object : MethodChannel.Result {
                override fun success(result: Any?) { answer = result }
                override fun notImplemented() { answer = NOT_IMPLEMENTED }
            })
        return answer
    }

    /** Saves a global double as the Flutter side's home_widget does: raw bits, flagged. */
    fun saveGlobalDouble(global: SharedPreferences, key: String, value: Double) {
        global.edit().putLong(key, value.toRawBits()).putBoolean("home_widget.double.$key", true).commit()
    }

    /**
     * Android hands an explicit ACTION_APPWIDGET_UPDATE to the provider it names alone, Robolectric
     * to every provider: once the looper idles, hand the last broadcast to the named provider, then
     * read what the widget shows.
     */
    fun deliverUpdate(app: Application, widgetId: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).broadcastIntents.last()
        val provider = Class.forName(intent.component!!.className).getDeclaredConstructor().newInstance()
        (provider as BroadcastReceiver).onReceive(app, intent)
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id)!!.text.toString()
}
