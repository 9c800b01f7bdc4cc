package jp.co.gardario.trpeso;

import android.appwidget.AppWidgetProvider;

/**
 * Home-screen clock widget; the manifest gives it @xml/widget_setting5, whose layout is an
 * AnalogClock, so it needs no update code. AboutWidget switches it on and off.
 */
public class PesoWidget5 extends AppWidgetProvider {
}
