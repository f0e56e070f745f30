package com.cyvotro

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.widget.RemoteViews
import android.widget.TextView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import java.util.Collections

/**
 * Robolectric's AppWidgetManager has no home screen behind updateAppWidget(ComponentName, ...):
 * this one applies the views to each widget of that provider and keeps the progress texts shown.
 */
@Implements(AppWidgetManager::class)
class HomeScreenAppWidgetManager : ShadowAppWidgetManager() {
    companion object {
        val progressShown: MutableList<String> = Collections.synchronizedList(mutableListOf())
    }

    @Implementation
    fun updateAppWidget(provider: ComponentName, views: RemoteViews) {
        for (id in getAppWidgetIds(provider)) {
            updateAppWidget(id, views)
            progressShown.add(getViewFor(id).findViewById<TextView>(com.cyvotro.common.R.id.tv_progress).text.toString())
        }
    }
}
