/*
 * Drives a home-screen widget that shows a percentage with a progress bar and, when tapped,
 * animates the bar down to zero and then up to a new random value. onUpdate binds each widget's
 * tap to an ACTION_UPDATE broadcast aimed at HeartWidgetProvider1, records in the WIDGET_DB
 * preferences that a widget is shown, and then broadcasts ACTION_WIDGET_ADD_SUCCESS. onDeleted
 * clears that flag. onReceive runs the animation on a background thread, using the static
 * sIsUpdating to ignore taps while a run is in progress and the static targetProgress to carry the
 * shown value from one run to the next.
 */
package com.cyvotro.common.component;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.cyvotro.common.R;
import com.xiangzi.adsdk.utils.JkLogUtils;

import java.util.Random;

/**
 * 小组件基类
 */
public class BaseHeartWidgetProvider extends AppWidgetProvider {
    /**
     * Sent by onUpdate as a broadcast with no component or package set, after the widgets have
     * been bound and the shown flag saved.
     */
    public static final String ACTION_WIDGET_ADD_SUCCESS = "mi.automob.online.heart.WIDGET_ADD_SUCCESS";
    public static final String TAG = "HeartWidgetProvider";
    public static final String PREFS_NAME = "WIDGET_DB";
    public static final String ACTION_UPDATE = "mi.automob.online.heart.action.UPDATE";
    public static final String KEY_WIDGET_TYPE = "widget_type";
    public static final String KEY_WIDGET_SHOW_STATUS = "widget_show_status";

    /**
     * Set by onReceive before the animation thread starts and cleared by that thread when it ends.
     * Because it is static, one running animation blocks taps for every subclass provider in the
     * same process.
     */
    public static boolean sIsUpdating = false;

    /**
     * With a null context it returns without writing. Otherwise it writes the flag at most once
     * until onDeleted resets it.
     */
    public static void saveWidgetShowStatus(Context context) {
        if (context == null) {
            return;
        }
        //已保存过显示状态则不再写入
        if (isWidgetShown(context)) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_WIDGET_SHOW_STATUS, true);
        // commit() writes synchronously, so the flag is on disk before onUpdate sends its
        // broadcast.
        editor.commit();
        JkLogUtils.e("LJQ", "保存小组件状态");
    }

    public static String getWidgetType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns the empty string when no type has ever been saved.
        String type = sp.getString(KEY_WIDGET_TYPE, "");
        JkLogUtils.e("LJQ", "getWidgetType : " + type);
        return type;
    }

    public static void saveWidgetType(Context context, String widgetType) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_WIDGET_TYPE, widgetType);
        // apply() writes to disk asynchronously, but a following getWidgetType in the same process
        // already sees the new value.
        editor.apply();
    }

    public static boolean isWidgetShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false when the flag has never been written.
        return sp.getBoolean(KEY_WIDGET_SHOW_STATUS, false);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Clears the flag whenever any instance is deleted, even if other widgets remain; the next
        // onUpdate sets it again.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_WIDGET_SHOW_STATUS, false);
        editor.commit();
        JkLogUtils.e("LJQ", "小组件被删除");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        JkLogUtils.e("HeartWidgetProvider", "onReceive: action" + intent.getAction());
        // Any other action is handled only by the superclass call above.
        if (intent.getAction().equals(ACTION_UPDATE) && !sIsUpdating) {
            sIsUpdating = true;
            // 进度先递减到 0，再递增到新的随机值
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // One RemoteViews is reused for every frame. Each frame resets the text, the
                    // bar and the tap intent, then pushes the full views to all
                    // HeartWidgetProvider1 instances, not to the subclass that received the tap.
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.heart_widget);
                    // Counts down from the previous value to 1 in 5 ms steps. For example, 40
                    // gives 40 frames, about 200 ms. When the value is 0, as on the first tap, no
                    // frames are drawn.
                    for (int i = targetProgress; i > 0; i--) {
                        views.setTextViewText(R.id.tv_progress, i + "%");
                        views.setProgressBar(R.id.progress, 100, i, false);
                        Intent click = new Intent(context, HeartWidgetProvider1.class);
                        click.setAction(ACTION_UPDATE);
                        // Request code 0 and an identical intent yield the same PendingIntent on
                        // every frame.
                        PendingIntent pen = PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_IMMUTABLE);
                        views.setOnClickPendingIntent(R.id.rl_wi, pen);
                        manager.updateAppWidget(new ComponentName(context, HeartWidgetProvider1.class), views);
                        try {
                            Thread.sleep(5);
                        } catch (Exception ignored) {
                        }
                    }
                    // nextInt(100) yields 0 to 99.
                    targetProgress = new Random().nextInt(100);
                    // Shows 0 up to target minus one in 30 ms steps. For example, a target of 60
                    // ends at 59% after about 1.8 s. A target of 0 draws nothing, so the 1% left
                    // by the countdown stays shown.
                    for (int i = 0; i < targetProgress; i++) {
                        views.setTextViewText(R.id.tv_progress, i + "%");
                        views.setProgressBar(R.id.progress, 100, i, false);
                        Intent click = new Intent(context, HeartWidgetProvider1.class);
                        click.setAction(ACTION_UPDATE);
                        PendingIntent pen = PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_IMMUTABLE);
                        views.setOnClickPendingIntent(R.id.rl_wi, pen);
                        manager.updateAppWidget(new ComponentName(context, HeartWidgetProvider1.class), views);
                        try {
                            Thread.sleep(30);
                        } catch (Exception ignored) {
                        }
                    }
                    sIsUpdating = false;
                }
            }).start();
        }
    }


    /**
     * The value the next countdown starts from. It begins at 0, so the first tap skips the
     * countdown.
     */
    public static int targetProgress = 0;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        JkLogUtils.e(TAG, "onUpdate: ");
        int counter = appWidgetIds.length;
        JkLogUtils.e(TAG, "counter =  " + counter);
        for (int i = 0; i < counter; i++) {
            int appWidgetId = appWidgetIds[i];
            // Every tap is routed to HeartWidgetProvider1, whichever subclass is being updated.
            Intent click = new Intent(context, HeartWidgetProvider1.class);
            click.setAction(ACTION_UPDATE);
            PendingIntent pen = PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_IMMUTABLE);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.heart_widget);
            views.setOnClickPendingIntent(R.id.rl_wi, pen);
            // Only the tap target is bound here; the text and bar keep their layout defaults until
            // the first tap.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Runs once per onUpdate call, after all ids have been bound.
        saveWidgetShowStatus(context);

        Intent intent = new Intent();
        intent.setAction(ACTION_WIDGET_ADD_SUCCESS);
        context.sendBroadcast(intent);
        JkLogUtils.e("LJQ", "更新小组件状态");
    }

}
