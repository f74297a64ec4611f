/*
 * Runs the widget flow end to end and prints each step instead of asserting. It starts
 * MainActivity and saves global values the way the Flutter side's home_widget does. Then, for each
 * of the three styles, it pins a widget and prints the toast, the started activity and the pending
 * config. Finally it pushes that widget's own data and prints what the redrawn widget shows. A
 * last call shows an unknown method's answer.
 */
package com.ixravo.weather.weather

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixravo.weather.weather.Hosts.call
import es.antonborri.home_widget.HomeWidgetPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start: Robolectric launches MainActivity, this class plays the launcher and the Flutter
 * side, and prints what each gets. Run with `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        // Without this, requestToPinWidget answers the not-supported message and no pending config
        // follows.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("started ${activity.javaClass.name}")

        // The Flutter side saves the global values through home_widget; doubles as flagged raw bits.
        HomeWidgetPlugin.getData(app).edit().putString("location", "上海").putString("weatherIcon", "1000")
            .putString("weatherDesc", "晴").putInt("currentTemp", 26).putInt("minTemp", 19).putInt("maxTemp", 28)
            .putString("windLevel", "2级").putString("windDirection", "东南风").putString("airQuality", "优")
            .putString("tip", "适宜出行").putString("uvDesc", "中等").commit()
        Hosts.saveGlobalDouble(HomeWidgetPlugin.getData(app), "uvIndex", 4.0)

        // Each style overrides only a few keys, and the rest show the global values. For example,
        // Style2's range uses its own max 33 with the global min 19.
        val perIdData = mapOf(
            "Style1Widget" to mapOf("location" to "北京", "weatherIcon" to "weather_1004", "weatherDesc" to "多云"),
            "Style2Widget" to mapOf("currentTemp" to 31, "maxTemp" to 33),
            "Style3Widget" to mapOf("uvIndex" to 8.6, "uvDesc" to "很强"))
        for ((name, data) in perIdData) {
            println("\n== $name")
            println("requestToPinWidget -> ${call(activity, "requestToPinWidget", mapOf("widgetName" to name))}")
            // Idling lets the pin complete, so the receiver's toast and activity start are
            // recorded before they are printed.
            shadowOf(Looper.getMainLooper()).idle()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
            println("activity started: ${shadowOf(app).nextStartedActivity?.component?.className}")
            // The cast needs a non-null config, which exists only once the pin above has
            // completed.
            val config = call(activity, "getPendingWidgetConfig") as Map<*, *>
            println("getPendingWidgetConfig -> $config")
            val id = config["widgetId"]
            println("updateWidgetById -> ${call(activity, "updateWidgetById", mapOf("widgetId" to id, "widgetName" to name, "data" to data))}")
            // deliverUpdate hands the update broadcast to this style's provider and returns the
            // widget's views for describe.
            println("widget $id shows: ${describe(Hosts.deliverUpdate(app, id as Int))}")
        }
        // No handler knows this method, so Hosts.call prints its NOT_IMPLEMENTED marker.
        println("\nunknownMethod -> ${call(activity, "unknownMethod")}")
    }

    /** Each TextView's text and each ImageView's drawable, by view id. */
    private fun describe(view: View): String = when (view) {
        is ViewGroup -> (0 until view.childCount).joinToString(", ") { describe(view.getChildAt(it)) }
        is TextView -> "${app.resources.getResourceEntryName(view.id)}=${view.text}"
        is ImageView -> "${app.resources.getResourceEntryName(view.id)}=" +
            app.resources.getResourceEntryName(shadowOf(view.drawable).createdFromResId)
        else -> ""
    }
}
