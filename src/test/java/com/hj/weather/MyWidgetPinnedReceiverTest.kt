/*
 * Checks what MyWidgetPinnedReceiver.onReceive does with a pin broadcast, under Robolectric. With
 * a widget id it must store the id and widget name in its own preferences file, show the success
 * toast and start MainActivity. Without an id it must do none of these.
 */
package com.hj.weather

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import com.ixravo.weather.weather.MainActivity
import com.ixravo.weather.weather.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyWidgetPinnedReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Opened by the receiver's own PREFS_NAME, so the asserts read exactly what onReceive wrote.
     * Robolectric resets preferences between tests, so the file starts empty.
     */
    private val pending = app.getSharedPreferences(MyWidgetPinnedReceiver.PREFS_NAME, Context.MODE_PRIVATE)

    @Test
    fun confirmedPinSavesTheWidgetShowsAToastAndOpensTheApp() {
        MyWidgetPinnedReceiver().onReceive(app, Intent()
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
            .putExtra("widget_name", "Style3Widget"))

        // The -1 default makes a missing key fail here instead of matching by chance.
        assertEquals(7, pending.getInt(MyWidgetPinnedReceiver.KEY_PENDING_WIDGET_ID, -1))
        assertEquals("Style3Widget", pending.getString(MyWidgetPinnedReceiver.KEY_PENDING_WIDGET_NAME, null))
        assertEquals(app.getString(R.string.widget_add_success), ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutAnIdNothingIsSaved() {
        // Only the name extra is sent, with no EXTRA_APPWIDGET_ID. The asserts expect an empty
        // file, no toast and no started activity.
        MyWidgetPinnedReceiver().onReceive(app, Intent().putExtra("widget_name", "Style3Widget"))

        assertTrue(pending.all.isEmpty())
        assertNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
