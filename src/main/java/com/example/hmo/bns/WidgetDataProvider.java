/*
 * Supplies the rows of a collection app widget from the static list CollectionWidget.allNews,
 * which replaces the list passed to the constructor and is read again in onDataSetChanged. Each
 * row shows a title, relative time, source name and a bitmap downloaded synchronously, and carries
 * a fill-in intent whose extras identify the news item for the widget's click template.
 */
package com.example.hmo.bns;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.example.hmo.bns.models.News;
import com.example.hmo.bns.tools.TimeUtils;
import com.example.hmo.bns.tools.Tools;

import java.util.ArrayList;

public class WidgetDataProvider implements RemoteViewsService.RemoteViewsFactory {

	/**
	 * After construction or a refresh this is the same list object as CollectionWidget.allNews; if
	 * that is null, getCount throws.
	 */
	public ArrayList<News> allNews;
	private Context context = null;
	private int appWidgetId;

	public WidgetDataProvider(Context context, Intent intent, ArrayList<News> allNews) {
		this.context = context;
		this.allNews=allNews;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
        populateListItem();
	}

	private void populateListItem() {
        allNews=CollectionWidget.allNews;
	}


	@Override
	public int getCount() {
        return allNews.size();
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, which matches hasStableIds returning false.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null makes the host use its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {

		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.list_row);
		// Any failure, such as a bad index, an unparsable time or a missing source, stops filling
		// the row part way, and the partly filled row is still returned.
		try {
			News news = allNews.get(position);

			remoteView.setTextViewText(R.id.title_news, news.getTitle());
			remoteView.setTextViewText(R.id.ago, TimeUtils.ago(Long.parseLong(news.getTemps()), context, false));
			remoteView.setTextViewText(R.id.sourcename, news.getSource().getName());

			// Downloaded synchronously at 200 by 200, once per row each time the host asks for it.
			Bitmap bitmap = Tools.downloadBitmapFromUrl(news.getImage(), 200, 200);
			remoteView.setImageViewBitmap(R.id.widgetBg, bitmap);

			int isVideo = 0;
			if (news.isVideo())
				isVideo = 1;
			// These extras are merged into the click template set elsewhere; isvideo is 1 for
			// video items and 0 otherwise.
			final Bundle extras = new Bundle();
			extras.putString("readNews", "readNews");
			extras.putInt("news", news.getId());
			extras.putInt("isvideo", isVideo);
			extras.putString("widget", "ok");
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			remoteView.setOnClickFillInIntent(R.id.title_news,
					fillInIntent);
			remoteView.setOnClickFillInIntent(R.id.widgetBg,
					fillInIntent);

		} catch (Exception e) {
		}

		return remoteView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
        // Re-reads the static list, so changes made to CollectionWidget.allNews appear only after
        // the widget is notified.
        allNews=CollectionWidget.allNews;
	}

	@Override
	public void onDestroy() {
	}
}
