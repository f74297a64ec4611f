/*
 * Handles the callback broadcast that the launcher sends after pinning a widget requested through
 * requestToPinWidget. It stores the new widget's id and style name in a private preferences file,
 * shows a success toast and brings the app's launch activity to the front. MainActivity's
 * getPendingWidgetConfig later reads and clears that record. When the id extra is missing, nothing
 * is stored and only a log line is written.
 */
package com.hj.weather

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.core.content.edit
import com.ixravo.weather.weather.R

class MyWidgetPinnedReceiver: BroadcastReceiver() {

    /**
     * Preference file and keys are shared with MainActivity, which reads both keys together and
     * deletes them after one read.
     */
    companion object {
        const val PREFS_NAME = "widget_pending_config"
        const val KEY_PENDING_WIDGET_ID = "pending_widget_id"
        const val KEY_PENDING_WIDGET_NAME = "pending_widget_name"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // The pin request puts "widget_name" on this intent; if it is absent, the record falls
        // back to the first style.
        val widgetName = intent.getStringExtra("widget_name") ?: "Style1Widget"

        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // 持久化保存配置信息，供 Flutter 侧稍后拉取
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit {
                putInt(KEY_PENDING_WIDGET_ID, widgetId)
                putString(KEY_PENDING_WIDGET_NAME, widgetName)
            }

            // 主动弹出原生 Toast 提示用户添加成功
            Toast.makeText(context, R.string.widget_add_success, Toast.LENGTH_SHORT).show()

            // 拉起当前 App 主界面
            val launchIntent = context.packageManager
                .getLaunchIntentForPackage(context.packageName)
                ?.apply {
                    // 清除目标之上的 Activity，并复用已有实例
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }

            // getLaunchIntentForPackage returns null when the package has no launcher activity, so
            // the app is only opened when one exists.
            if (launchIntent != null) {
                context.startActivity(launchIntent)
            }
            Log.i("myLog", "添加小组件成功")
        } else {
            Log.i("myLog", "添加小组件失败")
        }
    }
}
