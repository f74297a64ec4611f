/*
 * Bridges Flutter to the native widgets through the "com.hj.weather/widget" method channel. It
 * pins a style, hands over the id stored by MyWidgetPinnedReceiver and saves and refreshes data
 * for one widget. Failures are reported through result.success as a message or false, never
 * through result.error. Only unknown methods get notImplemented. A typical order is
 * requestToPinWidget, then getPendingWidgetConfig to learn the new id, then updateWidgetById.
 */
package com.ixravo.weather.weather

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.util.Log
import com.hj.weather.MyWidgetPinnedReceiver
import com.hj.weather.Style1Widget
import com.hj.weather.Style2Widget
import com.hj.weather.Style3Widget
import com.hj.weather.WidgetDataHelper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    private val TAG = "myLog,MainActivity"
    /**
     * The Dart side must use exactly this channel name, or its calls never reach this handler.
     */
    private val CHANNEL = "com.hj.weather/widget"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        Log.d(TAG, "配置Flutter引擎，注册平台通道: $CHANNEL")

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).setMethodCallHandler { call, result ->
            Log.d(TAG, "收到方法调用: ${call.method}")

            when (call.method) {
                "requestToPinWidget" -> {
                    val widgetName = call.argument<String>("widgetName")
                    if (widgetName == null) {
                        // A missing name is reported as a success carrying an error message, so
                        // Dart has to treat any non-null string as a failure.
                        result.success("widgetName参数不能为空")
                        return@setMethodCallHandler
                    }

                    // The result is a localized error string or null; null is passed to Dart
                    // unchanged to signal that the request was sent.
                    val errorMsg = requestToPinWidget(widgetName)
                    if (errorMsg != null) {
                        result.success(errorMsg)
                        return@setMethodCallHandler
                    }
                    result.success(null)
                }

                "getPendingWidgetConfig" -> {
                    // 小组件固定成功回调时，Flutter 侧通过此方式拉取刚创建小组件的 ID (仅取一次)
                    val prefs = getSharedPreferences(MyWidgetPinnedReceiver.PREFS_NAME, android.content.Context.MODE_PRIVATE)
                    // -1 marks "nothing pending", and valid widget ids are non-negative, so the
                    // check below needs both a valid id and a name.
                    val widgetId = prefs.getInt(MyWidgetPinnedReceiver.KEY_PENDING_WIDGET_ID, -1)
                    val widgetName = prefs.getString(MyWidgetPinnedReceiver.KEY_PENDING_WIDGET_NAME, null)
                    if (widgetId >= 0 && widgetName != null) {
                        // Both keys are removed before replying, so the same pinned widget is
                        // returned at most once.
                        prefs.edit().remove(MyWidgetPinnedReceiver.KEY_PENDING_WIDGET_ID).remove(MyWidgetPinnedReceiver.KEY_PENDING_WIDGET_NAME).apply()
                        result.success(mapOf("widgetId" to widgetId, "widgetName" to widgetName))
                    } else {
                        result.success(null)
                    }
                }

                "updateWidgetById" -> {
                    val widgetId = call.argument<Int>("widgetId")
                    val widgetName = call.argument<String>("widgetName")
                    val dataMap = call.argument<Map<String, Any?>>("data")

                    // All three arguments are required; if any is missing, nothing is saved and
                    // Dart receives false.
                    if (widgetId != null && widgetName != null && dataMap != null) {
                        // Data is saved before the broadcast so that the provider's onUpdate reads
                        // the new values.
                        WidgetDataHelper.saveWidgetData(this, widgetId, dataMap)

                        // 触发精准更新单个组件
                        val providerClass: Class<*>? = when (widgetName) {
                            "Style1Widget" -> Style1Widget::class.java
                            "Style2Widget" -> Style2Widget::class.java
                            "Style3Widget" -> Style3Widget::class.java
                            else -> null
                        }
                        // For an unknown style name, the data is still saved and true is returned,
                        // but no widget is redrawn.
                        providerClass?.let {
                            val ids = intArrayOf(widgetId)
                            // An explicit broadcast to one provider with a single id makes only
                            // that widget's onUpdate run.
                            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
                                component = ComponentName(this@MainActivity, it)
                                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                            }
                            sendBroadcast(intent)
                        }
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }

                else -> {
                    Log.w(TAG, "未实现的方法: ${call.method}")
                    result.notImplemented()
                }
            }
        }
    }
}
