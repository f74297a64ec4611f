// Stand-in for the home_widget Flutter plugin, which no registry here serves: getData hands back
// the SharedPreferences file in which the Flutter side's home_widget keeps the global widget values.
package es.antonborri.home_widget

import android.content.Context
import android.content.SharedPreferences

class HomeWidgetPlugin {
    companion object {
        private const val PREFERENCES = "HomeWidgetPreferences"

        @JvmStatic
        fun getData(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }
}
