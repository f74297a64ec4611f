/*
 * Calls MainActivity's method channel the way the Flutter side does, through Hosts.call, under
 * Robolectric. Before each test the shadow AppWidgetManager accepts pin requests, and the activity
 * is built. Building it runs configureFlutterEngine, which registers the channel handler before
 * any call arrives. The tests cover an unknown method, pinning then fetching the pending config,
 * pin errors, and redrawing one widget from its own data.
 */
package com.ixravo.weather.weather

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.Looper
import com.hj.weather.Style1Widget
import com.hj.weather.Style2Widget
import com.ixravo.weather.weather.Hosts.call
import com.ixravo.weather.weather.Hosts.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(app)
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Set before the activity exists; pinErrorsAnswerAMessage turns it off to reach the
        // not-supported message.
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun unknownMethodAnswersNotImplemented() {
        assertEquals(Hosts.NOT_IMPLEMENTED, call(activity, "noSuchMethod"))
    }

    @Test
    fun pinBindsTheNamedWidgetAndItsConfigIsFetchedOnce() {
        assertNull(call(activity, "requestToPinWidget", mapOf("widgetName" to "Style2Widget")))
        // Idling the main looper lets the queued pin work finish, so the widget is bound before
        // its ids are read.
        shadowOf(Looper.getMainLooper()).idle()

        val ids = manager.getAppWidgetIds(ComponentName(app, Style2Widget::class.java))
        assertEquals(1, ids.size)
        // The config pairs the bound id with the widget name. The second call returns null, so the
        // config is handed out only once.
        assertEquals(mapOf("widgetId" to ids[0], "widgetName" to "Style2Widget"), call(activity, "getPendingWidgetConfig"))
        assertNull(call(activity, "getPendingWidgetConfig"))
    }

    @Test
    fun pinErrorsAnswerAMessage() {
        // Each failure comes back through success as a message string: missing widgetName, an
        // unknown style, then pinning unsupported.
        assertEquals("widgetName参数不能为空", call(activity, "requestToPinWidget", mapOf()))
        assertEquals(app.getString(R.string.widget_error_not_implemented),
            call(activity, "requestToPinWidget", mapOf("widgetName" to "Style9Widget")))
        shadowOf(manager).setRequestPinAppWidgetSupported(false)
        assertEquals(app.getString(R.string.widget_error_not_supported),
            call(activity, "requestToPinWidget", mapOf("widgetName" to "Style1Widget")))
    }

    @Test
    fun updateRedrawsThatWidgetAloneFromItsOwnData() {
        val id = shadowOf(manager).createWidget(Style1Widget::class.java, R.layout.widget_style1)
        val other = shadowOf(manager).createWidget(Style1Widget::class.java, R.layout.widget_style1)
        val data = mapOf("location" to "杭州", "currentTemp" to 21)

        // A true answer means the data was saved for this id. deliverUpdate then runs the named
        // provider. The other Style1 widget still shows the default location text, proving only
        // the named id was redrawn.
        assertEquals(true, call(activity, "updateWidgetById", mapOf("widgetId" to id, "widgetName" to "Style1Widget", "data" to data)))
        val view = Hosts.deliverUpdate(app, id)
        assertEquals("杭州", text(view, R.id.widget_style1_location))
        assertEquals("21°", text(view, R.id.widget_style1_temp))
        val otherView = shadowOf(manager).getViewFor(other)
        assertEquals(app.getString(R.string.widget_style1_name), text(otherView, R.id.widget_style1_location))
    }

    @Test
    fun updateWithAnArgumentMissingAnswersFalse() {
        // The data argument is left out, so the call answers false.
        assertEquals(false, call(activity, "updateWidgetById", mapOf("widgetId" to 1, "widgetName" to "Style1Widget")))
    }
}
