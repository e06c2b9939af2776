package com.example.hmo.bns;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.News;

import java.util.ArrayList;

/**
 * The home-screen widget: a list of the latest news (rows made by WidgetDataProvider); a tapped
 * row opens that news.
 */
public class CollectionWidget extends AppWidgetProvider {

    /** The latest news, which WidgetDataProvider reads. */
    public static ArrayList<News> allNews = new ArrayList<>();

    public static final String ACTION_READ_NEWS = "com.example.hmo.bns.widget.READ_NEWS";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.collection_widget);
            Intent service = new Intent(context, CollectionWidgetService.class);
            service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.widget_list, service);
            views.setEmptyView(R.id.widget_list, R.id.widget_empty);
            Intent template = new Intent(context, CollectionWidget.class).setAction(ACTION_READ_NEWS);
            views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getBroadcast(context, 0, template,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        try {
            allNews = DAOG2.getLatestNews(context);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
        } catch (Exception ignored) {
        }
    }

    /**
     * A row's fill-in carries the news id under "news" (an int), while the read-news screen reads
     * a News there: the row's news is looked up here and passed on whole.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_READ_NEWS.equals(intent.getAction())) {
            int id = intent.getIntExtra("news", 0);
            for (News news : allNews) {
                if (news.getId() == id) {
                    Intent read = new Intent(context, NewsVideoActivity.class);
                    read.putExtra("news", news);
                    read.putExtra("widget", "ok");
                    read.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(read);
                    break;
                }
            }
            return;
        }
        super.onReceive(context, intent);
    }
}
