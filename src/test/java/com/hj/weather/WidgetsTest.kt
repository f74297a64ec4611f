/*
 * Checks the three widget styles and WidgetDataHelper under Robolectric. Each render test writes
 * values into the home_widget global preferences and creates a widget of one style through the
 * shadow AppWidgetManager. It then reads the TextView texts and ImageView drawable ids from the
 * view the provider drew. The remaining tests call WidgetDataHelper directly. They pin down how a
 * per-widget value overrides the global one, why a global double needs its flag, and how an icon
 * name maps to a drawable.
 */
package com.hj.weather

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.ixravo.weather.weather.Hosts.saveGlobalDouble
import com.ixravo.weather.weather.Hosts.text
import com.ixravo.weather.weather.MainActivity
import com.ixravo.weather.weather.R
import es.antonborri.home_widget.HomeWidgetPlugin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * createWidget binds a new widget of the given provider and layout. getViewFor returns the
     * views drawn for that id.
     */
    private val manager = shadowOf(AppWidgetManager.getInstance(app))
    private val global = HomeWidgetPlugin.getData(app)
    /**
     * The file that WidgetDataHelper.saveWidgetData writes per-widget values into. The
     * get...ForWidget lookups read it first, then fall back to global.
     */
    private val perId = app.getSharedPreferences(WidgetDataHelper.WIDGET_PER_ID_PREFS, Context.MODE_PRIVATE)

    /**
     * Robolectric records the resource id each drawable was loaded from, so it can be compared
     * with R.drawable constants.
     */
    private fun icon(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id)!!.drawable).createdFromResId

    @Test
    fun style1ShowsEveryField() {
        // The icon is stored as the bare code "1004". The test expects the same drawable as the
        // prefixed name "weather_1004".
        global.edit().putString("weatherIcon", "1004").putString("weatherDesc", "多云").putInt("currentTemp", 18)
            .putInt("minTemp", 12).putInt("maxTemp", 22).putString("windLevel", "3级").putString("windDirection", "东风")
            .putString("airQuality", "良").putString("tip", "带伞").commit()
        val view = manager.getViewFor(manager.createWidget(Style1Widget::class.java, R.layout.widget_style1))

        assertEquals(app.getString(R.string.widget_style1_name), text(view, R.id.widget_style1_location))
        assertEquals(R.drawable.weather_1004, icon(view, R.id.widget_style1_weather_icon))
        // Numbers are formatted on the way in: current temperature 18 becomes "18°", and min 12
        // with max 22 become "12/22°c".
        assertEquals(listOf("多云", "18°", "12/22°c", "3级", "东风", "良", "带伞"), listOf(
            R.id.widget_style1_weather_desc, R.id.widget_style1_temp, R.id.widget_style1_temp_range, R.id.widget_style1_wind_level,
            R.id.widget_style1_wind_direction, R.id.widget_style1_air_quality, R.id.widget_style1_tip).map { text(view, it) })
    }

    @Test
    fun style2ShowsIconTemperatureAndRange() {
        // No weatherIcon is saved here, so the icon falls back to the default weather_1000.
        global.edit().putInt("currentTemp", 25).putInt("minTemp", 20).putInt("maxTemp", 28).commit()
        val view = manager.getViewFor(manager.createWidget(Style2Widget::class.java, R.layout.widget_style2))

        assertEquals(R.drawable.weather_1000, icon(view, R.id.widget_style2_weather_icon))
        assertEquals("25°", text(view, R.id.widget_style2_temp))
        assertEquals("20/28°c", text(view, R.id.widget_style2_temp_range))
    }

    @Test
    fun style3ShowsLocationIconAndUv() {
        global.edit().putString("location", "广州").putString("weatherIcon", "weather_1004").putString("uvDesc", "强").commit()
        // Stored with its flag through saveGlobalDouble, because a bare long is ignored (see
        // aGlobalDoubleCountsOnlyWithItsFlag).
        saveGlobalDouble(global, "uvIndex", 7.25)
        val view = manager.getViewFor(manager.createWidget(Style3Widget::class.java, R.layout.widget_style3))

        assertEquals("广州", text(view, R.id.widget_style3_location))
        assertEquals(R.drawable.weather_1004, icon(view, R.id.widget_style3_weather_icon))
        // The expected text comes from String.format with the default locale, matching the
        // widget's one-decimal display rather than a fixed string.
        assertEquals(String.format("%.1f", 7.25), text(view, R.id.widget_style3_uv))
        assertEquals(app.getString(R.string.widget_uv), text(view, R.id.widget_style3_uv_label))
        assertEquals("强", text(view, R.id.widget_style3_uv_desc))
    }

    @Test
    fun tapOpensTheApp() {
        val view = manager.getViewFor(manager.createWidget(Style2Widget::class.java, R.layout.widget_style2))
        // The click fires the container's pending intent. The asserts expect MainActivity started
        // with action OPEN_FROM_WIDGET.
        view.findViewById<View>(R.id.widget_container)!!.performClick()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("OPEN_FROM_WIDGET", started.action)
    }

    @Test
    fun aValueSavedForTheWidgetWinsOverTheGlobalOneUntilRemoved() {
        global.edit().putString("location", "上海").putInt("currentTemp", 30).commit()
        saveGlobalDouble(global, "uvIndex", 3.0)
        // Widget 1 gets its own values. currentTemp 0 proves that a saved zero still beats the
        // global 30. The per-widget double is read back without any flag. Widget 2 has nothing
        // saved, so it reads the global values.
        WidgetDataHelper.saveWidgetData(app, 1, mapOf("location" to "北京", "currentTemp" to 0, "uvIndex" to 6.5))

        assertEquals("北京", WidgetDataHelper.getStringForWidget(global, perId, 1, "location", ""))
        assertEquals(0, WidgetDataHelper.getIntForWidget(global, perId, 1, "currentTemp", -1))
        assertEquals(6.5, WidgetDataHelper.getDoubleForWidget(global, perId, 1, "uvIndex", 0.0), 0.0)
        assertEquals("上海", WidgetDataHelper.getStringForWidget(global, perId, 2, "location", ""))
        assertEquals(3.0, WidgetDataHelper.getDoubleForWidget(global, perId, 2, "uvIndex", 0.0), 0.0)

        // A null value removes that key for widget 1, so it falls back to the global "上海" and 30.
        WidgetDataHelper.saveWidgetData(app, 1, mapOf("location" to null, "currentTemp" to null))
        assertEquals("上海", WidgetDataHelper.getStringForWidget(global, perId, 1, "location", ""))
        assertEquals(30, WidgetDataHelper.getIntForWidget(global, perId, 1, "currentTemp", -1))
    }

    @Test
    fun aGlobalDoubleCountsOnlyWithItsFlag() {
        // The raw bits of 4.5 are stored without the home_widget.double flag, so getDouble returns
        // the default -1.0. Once saveGlobalDouble adds the flag, the same key decodes to 4.5.
        global.edit().putLong("uvIndex", 4.5.toRawBits()).commit()
        assertEquals(-1.0, WidgetDataHelper.getDouble(global, "uvIndex", -1.0), 0.0)
        saveGlobalDouble(global, "uvIndex", 4.5)
        assertEquals(4.5, WidgetDataHelper.getDouble(global, "uvIndex", -1.0), 0.0)
    }

    @Test
    fun iconNameWithOrWithoutPrefixPicksTheDrawableElseTheDefault() {
        // Names with and without the "weather_" prefix both resolve to weather_1004. A blank name
        // and "9999" both fall back to the default weather_1000.
        assertEquals(listOf(R.drawable.weather_1004, R.drawable.weather_1004, R.drawable.weather_1000, R.drawable.weather_1000),
            listOf("weather_1004", "1004", " ", "9999").map { WidgetDataHelper.getWeatherIconResId(app, it) })
    }
}
