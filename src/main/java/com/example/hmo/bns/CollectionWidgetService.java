/*
 * Gives the widget's remote list a WidgetDataProvider over the news that CollectionWidget last
 * loaded.
 */
package com.example.hmo.bns;

import android.content.Intent;
import android.widget.RemoteViewsService;

/** Hands the widget's list its rows (WidgetDataProvider). */
public class CollectionWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The provider gets CollectionWidget.allNews as it is when the service asks for a factory.
        return new WidgetDataProvider(getApplicationContext(), intent, CollectionWidget.allNews);
    }
}
