package com.solrelia.apps.doctorwhoclockwidget.providers;

/**
 * Final subclass that adds no members, so it behaves exactly like ClockWidgetProvider.
 */
public final class ClockWidgetProvider_
    extends ClockWidgetProvider
{


}
