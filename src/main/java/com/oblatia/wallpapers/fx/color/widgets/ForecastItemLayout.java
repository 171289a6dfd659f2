/*
 * Vertical, horizontally centered block that shows one forecast day: weekday, date, condition
 * icon, and high and low temperatures. The constructor inflates its children into itself and keeps
 * references to them, and bind fills them from a ForecastDay, using the given time zone for every
 * date field.
 */
package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import com.oblatia.wallpapers.fx.color.free.R;

import unnamed.ForecastDay;
import unnamed.TextFormatter;
import unnamed.WeatherIcons;

public class ForecastItemLayout extends LinearLayout {
    private TextView dayOfWeekView;
    private TextView dateView;
    private ImageView conditionIcon;
    private TextView maxView;
    private TextView minView;
    private int minWidth;

    public ForecastItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.weather_forecast_item, this);
        dayOfWeekView = (TextView) findViewById(R.id.fc_day_of_week);
        dateView = (TextView) findViewById(R.id.fc_date);
        conditionIcon = (ImageView) findViewById(R.id.fc_condition_icon);
        maxView = (TextView) findViewById(R.id.fc_max);
        minView = (TextView) findViewById(R.id.fc_min);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * The span covers the whole text, from 0 to its length; the color is resolved from a resource
     * id.
     */
    private CharSequence colorText(CharSequence text, int colorRes) {
        int color = getResources().getColor(colorRes);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
        return ss;
    }

    public final void bind(ForecastDay d, TimeZone tz, int conditionsTextColor) {
        // The calendar and both formats use the same zone so that the weekday color, the weekday
        // text and the date agree; a timestamp near midnight UTC can fall on a different day in
        // another zone.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(tz);
        c.setTimeInMillis(d.date);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        final DateFormat format = TextFormatter.dayFormat();
        format.setTimeZone(tz);
        final DateFormat shortFormat = TextFormatter.dateFormat();
        shortFormat.setTimeZone(tz);
        // The weekday label is upper-cased before coloring; Saturday and Sunday get their own
        // colors, and other days keep the view's default.
        CharSequence dayOfWeek = format.format(d.date).toUpperCase();
        if (dow == Calendar.SATURDAY) {
            dayOfWeek = colorText(dayOfWeek, R.color.saturday_text);
        } else if (dow == Calendar.SUNDAY) {
            dayOfWeek = colorText(dayOfWeek, R.color.sunday_text);
        }
        dayOfWeekView.setText(dayOfWeek);
        dateView.setText(shortFormat.format(d.date));
        final Float[] temps = {d.tMin, d.tMax};
        // The flag is derived from both temperatures but is passed only when formatting the
        // maximum; the minimum uses the one-argument formatter.
        boolean needsSign = TextFormatter.needsSign(temps);
        minView.setText(TextFormatter.formatTemperature(d.tMin));
        maxView.setText(TextFormatter.formatTemperature(d.tMax, needsSign));
        // The icon resource depends on both the condition and the given text color.
        conditionIcon.setImageResource(WeatherIcons.iconFor(d.cond, conditionsTextColor));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        // Kept in a field so getMinimumWidth returns the last value set here, which is 0 until
        // then.
        this.minWidth = minWidth;
        super.setMinimumWidth(minWidth);
    }

    @Override
    public int getMinimumWidth() {
        return minWidth;
    }
}
