/*
 * Draws an hourly temperature forecast as a line graph over a day/night shaded fill, with hour and
 * weekday labels below it and temperature labels along the curve. setWeather picks the forecast
 * points from the current hour on, records their time span, temperature range and where the start
 * falls in the day/night cycle, then requests layout; onMeasure makes the view as wide as that
 * hour span. onDraw builds pixel positions, paths and labels whenever curvePath has been cleared,
 * which setWeather and onMeasure both do, and reuses them on later draws. Each draw clips to the
 * fill area for the major marks and shading, then strokes the curve, grid and text unclipped.
 */
package com.oblatia.wallpapers.fx.color.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.utils.StringUtils;

import unnamed.FontCache;
import unnamed.TextFormatter;
import unnamed.LabelInfo;
import unnamed.GraphPoint;
import unnamed.ForecastDay;
import unnamed.DayWeather;
import unnamed.BuildFlags;

public class WeatherGraph extends View {
  /**
   * Values are read back by index 0 to 3 when the label shadow is set up, so this order fixes
   * which attribute feeds which setShadowLayer argument.
   */
  private static final int[] shadowAttrs = { android.R.attr.shadowColor, 
    android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius };
  /**
   * Forecast samples in time order; onDraw setup fills in their x, y and slope and removes points
   * lying on one straight segment, so after a draw this list may be shorter than what setWeather
   * added.
   */
  private ArrayList<GraphPoint> points = new ArrayList<GraphPoint>();
  /**
   * Timestamps of the first and last point; hourCount is their span rounded up to whole hours and
   * sets both the view width and the number of grid ticks.
   */
  private long startTime;
  private long endTime;
  private int hourCount;
  /**
   * Range of the rounded temperatures, used to scale the curve vertically.
   */
  private float minTemp;
  private float maxTemp;
  private TimeZone timeZone;
  /**
   * curveLine is the stroked curve alone; curvePath is the same curve closed down to the baseline,
   * filled and used as the clip, and null means the geometry must be rebuilt.
   */
  private Path curveLine;
  private Path curvePath;
  /**
   * gridPath holds the baseline and short hourly ticks; majorGridPath holds the dashed
   * four-hourly, noon and midnight marks.
   */
  private Path gridPath;
  private Path majorGridPath;
  private Paint curvePaint;
  private Paint gridPaint;
  private Paint majorGridPaint;
  private Paint fillPaint;
  private Paint fillShadePaint;
  private int paddingTop;
  private int paddingBottom;
  private int sideSpace;
  private int hourWidth;
  private Paint labelPaint;
  private Paint temperaturePaint;
  private ArrayList<LabelInfo> legendGroups = new ArrayList<LabelInfo>();
  private ArrayList<LabelInfo> labels = new ArrayList<LabelInfo>();
  private int temperatureOffset;
  private int markSize;
  private Rect textBounds = new Rect();
  /**
   * Index 0 fades night to day and index 1 day to night over one hour width; clamping paints the
   * rest of a wider rectangle in the end color.
   */
  private final LinearGradient[] gradients;
  /**
   * Hours of daylight at index 0 and of night at index 1, summing to 24 when set from the sun
   * times.
   */
  private final float[] daylightHours = new float[2];
  /**
   * sunIndex is 0 when the graph starts in daylight and 1 at night; sunOffset is the hours from
   * the start to the next sunset or sunrise respectively, kept from 0 up to 24.
   */
  private int sunIndex;
  private float sunOffset;
  private int nightColor;
  private int dayColor;

  public WeatherGraph(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
    // path clipping is drawn in software where hardware rendering can't do it
    if (BuildFlags.supportsLayerType && !BuildFlags.hardwareClipPath)
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    Resources res = ctx.getResources();
    paddingTop = res.getDimensionPixelSize(R.dimen.graph_padding_top);
    paddingBottom = res.getDimensionPixelSize(R.dimen.graph_padding_bottom);
    sideSpace = res.getDimensionPixelSize(R.dimen.graph_side_space);
    hourWidth = res.getDimensionPixelSize(R.dimen.graph_hour_width);
    temperatureOffset = res.getDimensionPixelSize(R.dimen.graph_legend_temperature_offset);
    markSize = res.getDimensionPixelSize(R.dimen.graph_legend_mark_size);
    nightColor = res.getColor(R.color.graph_night);
    dayColor = res.getColor(R.color.graph_day);
    // Gradient x runs from 1 to hourWidth - 1 in the canvas space of each shaded rectangle, so the
    // color change takes its first hour.
    gradients = new LinearGradient[] {
      new LinearGradient(1f, 0, hourWidth - 1, 0, nightColor, dayColor, TileMode.CLAMP),
      new LinearGradient(1f, 0, hourWidth - 1, 0, dayColor, nightColor, TileMode.CLAMP) };
    labelPaint = new Paint();
    labelPaint.setColor(0xffffffff);
    labelPaint.setAntiAlias(true);
    labelPaint.setSubpixelText(true);
    labelPaint.setTextSize(res.getDimension(R.dimen.graph_legend_text_size));
    labelPaint.setTypeface(FontCache.INSTANCE.getTypeface("sans-light"));
    // The theme's TextShadow style gives color, dx, dy and radius in the order of shadowAttrs,
    // sorted by id as obtainStyledAttributes needs, each defaulting to 0 when not set.
    TypedArray a = ctx.getTheme().obtainStyledAttributes(R.style.TextShadow, shadowAttrs);
    // setShadowLayer takes radius, dx, dy and color, hence indices 3, 1, 2 and 0.
    labelPaint.setShadowLayer(a.getFloat(3, 0), a.getFloat(1, 0), a.getFloat(2, 0), a.getColor(0, 0));
    a.recycle();
    // Copying keeps the typeface, color and shadow of the label paint; only size and alignment
    // differ.
    temperaturePaint = new Paint(labelPaint);
    temperaturePaint.setTextSize(res.getDimension(R.dimen.graph_legend_temperature_text_size));
    temperaturePaint.setTextAlign(Align.CENTER);
    curvePaint = new Paint();
    curvePaint.setAntiAlias(true);
    curvePaint.setColor(0xffffffff);
    curvePaint.setStyle(Style.STROKE);
    curvePaint.setStrokeWidth(res.getDimension(R.dimen.graph_curve_stroke_width));
    curvePaint.setStrokeCap(Cap.ROUND);
    gridPaint = new Paint(curvePaint);
    gridPaint.setStrokeWidth(res.getDimension(R.dimen.graph_line_width));
    gridPaint.setAlpha(192);
    majorGridPaint = new Paint(gridPaint);
    // Dashes one and a half mark sizes long with gaps of one mark size.
    majorGridPaint.setPathEffect(new DashPathEffect(new float[] { markSize * 1.5f, markSize }, 0));
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setColor(res.getColor(R.color.graph_temperature_fill));
    // The shade paint takes its colors from a gradient shader; alpha is raised to opaque so the
    // fill color's alpha does not fade it, and dithering smooths the bands.
    fillShadePaint = new Paint(fillPaint);
    fillShadePaint.setDither(true);
    fillShadePaint.setAlpha(255);
  }

  /**
   * Replaces the data and forces a rebuild; with null or empty input, or when every entry is
   * earlier than the rounded current hour, points stay empty, so the view takes the screen width
   * and draws nothing.
   */
  public final void setWeather(DayWeather weather, ForecastDay[] times) {
    points.clear();
    curvePath = null;
    if (weather == null || times == null || times.length == 0) {
      requestLayout();
      return;
    }
    timeZone = weather.getTimeZone();
    Calendar cal = Calendar.getInstance();
    cal.setTimeZone(timeZone);
    // The current time is rounded to a whole hour in the weather's time zone, going up past 45
    // minutes: 10:50 becomes 11:00, 10:40 becomes 10:00.
    int minutes = cal.get(Calendar.MINUTE);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    long time = cal.getTimeInMillis();
    if (minutes > 45)
      time += DateUtils.HOUR_IN_MILLIS;
    int i = 0;
    while (i < times.length && times[i].date < time)
      i++;
    if (i >= times.length) {
      requestLayout();
      return;
    }
    // When the first entry at or after that hour is over 30 minutes later and an earlier entry
    // exists, a point at the rounded hour is linearly interpolated: 10° at 09:00 and 16° at 12:00
    // give 14° at 11:00.
    if (i > 0 && times[i].date - time > DateUtils.MINUTE_IN_MILLIS * 30) {
      ForecastDay time1 = times[i - 1];
      ForecastDay time2 = times[i];
      long diff = time2.date - time1.date;
      float k = (time2.tAvg - time1.tAvg) / diff;
      float temperature = time1.tAvg + (time - time1.date) * k;
      points.add(new GraphPoint(time, Math.round(temperature)));
    }
    for (; i < times.length; i++)
      points.add(new GraphPoint(times[i].date, Math.round(times[i].tAvg)));
    startTime = points.get(0).timestamp;
    endTime = points.get(points.size() - 1).timestamp;
    // Ceiling division, so a span of 25 h 10 min counts as 26 hours.
    hourCount = (int) ((endTime - startTime + DateUtils.HOUR_IN_MILLIS - 1) / DateUtils.HOUR_IN_MILLIS);
    maxTemp = minTemp = points.get(0).temperature;
    for (int j = 0, sz = points.size(); j < sz; j++) {
      GraphPoint point = points.get(j);
      maxTemp = Math.max(point.temperature, maxTemp);
      minTemp = Math.min(point.temperature, minTemp);
    }
    // Only times of day in the weather's zone are compared here; the dates of the start, sunrise
    // and sunset play no part.
    cal.setTimeInMillis(startTime);
    int startTimeMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    cal.setTimeInMillis(weather.sunrise);
    int sunriseTimeMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    cal.setTimeInMillis(weather.sunset);
    int sunsetTimeMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    // Sunrise 06:30 and sunset 20:15 give 825 minutes, so 13.75 hours of day and 10.25 of night; a
    // sunset earlier on the clock than sunrise wraps by adding 24.
    float dayLength = (float) (sunsetTimeMinutes - sunriseTimeMinutes) / 60;
    if (dayLength < 0)
      dayLength += 24;
    daylightHours[0] = Math.max(0, dayLength);
    daylightHours[1] = Math.max(0, 24f - dayLength);
    // The start is in daylight when it lies from sunrise up to sunset, the interval wrapping past
    // midnight when sunrise is not before sunset.
    if (sunriseTimeMinutes <= sunsetTimeMinutes && 
      startTimeMinutes >= sunriseTimeMinutes && startTimeMinutes < sunsetTimeMinutes || 
      sunriseTimeMinutes >= sunsetTimeMinutes && 
      (startTimeMinutes >= sunriseTimeMinutes || startTimeMinutes < sunsetTimeMinutes)) {
      sunIndex =  0;
      sunOffset = (float) (sunsetTimeMinutes - startTimeMinutes) / 60;
     } else {
      sunIndex = 1;
      sunOffset = (float) (sunriseTimeMinutes - startTimeMinutes) / 60;
    }
    // A target already passed today wraps to tomorrow: a 22:00 start with sunrise at 06:30 gives
    // -15.5, then 8.5 hours.
    if (sunOffset < 0f)
      sunOffset += 24f;
    requestLayout();
  }

  /**
   * True only with more than two points spanning more than four hours.
   */
  public final boolean hasGraph() {
    return points.size() > 2 && hourCount > 4;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Width is one hourWidth per hour plus sideSpace on each side, or the screen width with no
    // points; height is the spec's size whatever its mode. Clearing curvePath makes onDraw rebuild
    // at the new size.
    setMeasuredDimension(points.isEmpty() ? getResources().getDisplayMetrics().widthPixels : 
      hourCount * hourWidth + sideSpace * 2, MeasureSpec.getSize(heightMeasureSpec));
    curvePath = null;
  }

  /**
   * Shifts bounds measured as left-aligned text so they match text drawn at the same x with the
   * given alignment.
   */
  private static void alignRect(Rect r, Align align) {
    if (align == Align.CENTER)
      r.offset(-r.width() / 2, 0);
    else if (align == Align.RIGHT)
      r.offset(-r.width(), 0);
  }

  /**
   * Returns the right edge of text drawn at x with the given alignment, used to test overlap with
   * the following label.
   */
  private static float alignText(String text, Align align, float x, Paint paint) {
    float width = paint.measureText(text, 0, text.length());
    if (align == Align.LEFT)
      x += width;
    else if (align == Align.CENTER)
      x += width / 2;
    return x;
  }

  /**
   * Returns how far (x, y) lies below the line through graphPoint with the given slope, positive
   * when a text corner dips under the curve; a missing neighbor or a nearly flat segment gives 0.
   */
  private static float curveY(int x, int y, GraphPoint graphPoint, float slope) {
    return graphPoint == null || Math.abs(slope) < 0.001 ? 0 : y - ((x - graphPoint.x) * slope + graphPoint.y);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Paths, point positions and labels are built only after setWeather or a measure clears
    // curvePath, and are reused on later draws; with no points nothing is drawn.
    boolean setup = curvePath == null && !points.isEmpty();
    int hour;
    float lastLabelX;
    if (setup) {
      float tempAmplitude = (maxTemp - minTemp);
      float tempMid = minTemp + tempAmplitude / 2;
      int graphHeight = getHeight() - paddingBottom - paddingTop;
      float graphMax = paddingTop;
      float graphMin = getHeight() - paddingBottom;
      // The temperature range fills the middle third of the graph height; flat data lies on its
      // middle line.
      float graphMid1 = graphMin - graphHeight / 3f;
      float graphMid2 = graphMid1 - graphHeight / 3f;
      // With height 360 and paddings of 20 top and 40 bottom, the baseline is 320 and the middle
      // band 120 to 220; for 10° to 20° k is -10 px per degree, so 20° maps to 120 and 10° to 220,
      // since y grows downward.
      float k = tempAmplitude == 0 ? 0 : -(graphMid1 - graphMid2) / tempAmplitude;
      float yOffset = graphMid2 + (graphMid1 - graphMid2) / 2;
      int sz = points.size();
      for (GraphPoint point : points) {
        // x is in pixels from the start time, before the sideSpace shift applied when drawing.
        point.x = (float) (point.timestamp - startTime) * hourWidth / (float) DateUtils.HOUR_IN_MILLIS; 
        point.y = yOffset + k * (point.temperature - tempMid);
      }
      for (int i = 0; i < sz - 1; i++) {
        GraphPoint point = points.get(i);
        GraphPoint nextPoint = points.get(i + 1);
        // Each point's slope belongs to the segment leading to the next point; the last point's
        // slope is not set here.
        point.slope = (nextPoint.y - point.y) / (nextPoint.x - point.x);
      }
      // merge points lying on the same sloped segment
      for (int i = 0; i < sz - 1; i++) {
        GraphPoint point = points.get(i);
        GraphPoint nextPoint = points.get(i + 1);
        // The next point is dropped when the segment after it keeps this segment's slope within
        // 0.01; nearly flat segments are not merged.
        if (Math.abs(nextPoint.slope) < 0.001 || Math.abs(point.slope - nextPoint.slope) > 0.01) {
          continue;
        }
        // The list and sz shrink together, and i steps back so the same point is compared with its
        // new neighbor.
        points.remove(i + 1);
        sz--;
        i--;
      }
      curvePath = new Path();
      GraphPoint point = points.get(0);
      curvePath.moveTo(point.x, point.y);
      for (int i = 1; i < sz; i++) {
        point = points.get(i);
        curvePath.lineTo(point.x, point.y);
      }
      // Copied before closing, so the stroked curve has no baseline or side edges.
      curveLine = new Path(curvePath);
      // Closing down to the baseline under both ends makes the fill area, which also bounds the
      // shading and major marks.
      curvePath.lineTo(point.x, graphMin);
      int curveEndX = (int) point.x;
      point = points.get(0);
      curvePath.lineTo(point.x, graphMin);
      curvePath.close();
      Calendar cal = Calendar.getInstance();
      cal.setTimeZone(timeZone);
      cal.setTimeInMillis(startTime);
      hour = cal.get(Calendar.HOUR_OF_DAY);
      // True when the first four-hour mark falls one hour after the start, where its label would
      // crowd the start label; that label then goes to the third tick instead, so a 07:00 start is
      // labeled at 07, 09, 12 and 16.
      boolean lastFourMark = (hour + 1) % 4 == 0;
      SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
      dayFormat.setTimeZone(timeZone);
      int hourFormat = FxColorAppHost.getInstance().getHourFormat();
      labels.clear();
      gridPath = new Path();
      majorGridPath = new Path();
      gridPath.moveTo(0, graphMin);
      gridPath.lineTo(curveEndX, graphMin);
      // hour keeps rising past 23, and the modulo tests place the marks across days.
      for (int i = 0; i <= hourCount; i++) {
        float x = hourWidth * i;
        // End ticks move inward by half a stroke width so their strokes stay within the span.
        if (i == 0)
          x += gridPaint.getStrokeWidth() / 2;
        else if (i == hourCount)
          x -= gridPaint.getStrokeWidth() / 2;
        boolean isFour = hour % 4 == 0;
        boolean isTwelve = hour % 12 == 0;
        boolean isMidnight = hour % 24 == 0;
        if (isFour) {
          // Marks are four mark sizes high every four hours, six at noon and the full graph height
          // at midnight.
          float markHeight = markSize * 4;
          if (isMidnight)
            markHeight = graphMin - graphMax;
          else if (isTwelve)
            markHeight = markSize * 6;
          majorGridPath.moveTo(x, graphMin);
          majorGridPath.rLineTo(0, -markHeight);
        } else {
          gridPath.moveTo(x, graphMin);
          gridPath.rLineTo(0, -markSize);
        }
        if (i == 0 || i == 2 && lastFourMark || isFour && (!lastFourMark || i != 1)) {
          LabelInfo label = new LabelInfo();
          label.x = x;
          // The last tick's label is right-aligned and ends two mark sizes before the tick.
          if (i == hourCount) { 
            label.align = Align.RIGHT;
            label.x -= markSize * 2;
          } else if (i > 0)
            label.align = Align.CENTER;
          // ascent is negative, so the label baseline sits the text height below the graph
          // baseline.
          label.y = graphMin - labelPaint.ascent() + labelPaint.descent();
          // A midnight tick shows the weekday instead of the hour, left-aligned from half an hour
          // before the mark; at the last tick the hour is kept.
          if (isMidnight && label.align != Align.RIGHT) {
            cal.setTimeInMillis(startTime + i * DateUtils.HOUR_IN_MILLIS);
            label.text = dayFormat.format(cal.getTime());
            int max = label.text.length();
            float dw = labelPaint.measureText("\u2026");
            // Characters are dropped until the text plus an ellipsis is narrower than four hours;
            // if none fit, only the ellipsis remains.
            while (max > 0) {
              float measured = labelPaint.measureText(label.text.substring(0, max));
              // shorten until the text fits in four hours
              if (measured < hourWidth * 4 - dw)
                break;
              max--;
            }
            if (max != label.text.length())
              label.text = label.text.substring(0, max) + "\u2026";
            label.align = Align.LEFT;
            if (i > 0)
              label.x -= hourWidth / 2;
          } else
            label.text = TextFormatter.formatHour(hourFormat, hour);
          labels.add(label);
        }
        hour++;
      }
      if (labels.size() > 1) {
        // drop the second label if it overlaps the first one
        LabelInfo info1 = labels.get(0);
        LabelInfo info2 = labels.get(1);
        if (alignText(info1.text, info1.align, info1.x, labelPaint) >= info2.x)
          labels.remove(1);
        // and the last label if it overlaps the one before it
        if (labels.size() > 2) {
          info1 = labels.get(labels.size() - 2);
          info2 = labels.get(labels.size() - 1);
          // lastX becomes the left edge of the last label for its alignment.
          float lastX = info2.x;
          float lastWidth = labelPaint.measureText(info2.text, 0, info2.text.length());
          if (info2.align == Align.RIGHT)
            lastX -= lastWidth;
          else if (info2.align == Align.CENTER)
            lastX -= lastWidth / 2;
          if (alignText(info1.text, info1.align, info1.x, labelPaint) >= lastX)
            labels.remove(labels.size() - 1);
        }
      }
      // Consecutive points with the same formatted temperature share one label spanning startX to
      // endX; each group keeps its first point's neighbors and the slopes on either side for the
      // overlap test below. The first group is left-aligned, the rest centered.
      LabelInfo group = null;
      legendGroups.clear();
      for (int i = 0, sz1 = points.size(); i < sz1; i++) {
        GraphPoint point1 = points.get(i);
        String temperature = TextFormatter.formatTemperature(Float.valueOf(point1.temperature));
        if (group != null && StringUtils.equalsNullSafe(temperature, group.text)) {
          group.count++;
          group.endX = point1.x;
        } else {
          group = new LabelInfo();
          group.x = point1.x;
          group.y = point1.y + temperatureOffset;
          group.startX = point1.x;
          group.endX = point1.x;
          group.point = point1;
          if (i > 0) {
            group.prevPoint = points.get(i - 1);
            group.prevSlope = group.prevPoint.slope;
          }
          if (i < sz1 - 1) {
            group.nextPoint = points.get(i + 1);
            group.nextSlope = group.point.slope;
          }
          group.text = temperature;
          group.count = 1;
          group.align = legendGroups.isEmpty() ? Align.LEFT : Align.CENTER;
          legendGroups.add(group);
        }
      }
      // a single-point last group is right-aligned
      if (group != null && group.count == 1)
        group.align = Align.RIGHT;
      // lift single labels off the curve, center groups
      for (int i = 0, sz1 = legendGroups.size(); i < sz1; i++) {
        LabelInfo point1 = legendGroups.get(i);
        if (point1.count == 1) {
          // Bounds are measured left-aligned, then shifted to the label's alignment and position.
          temperaturePaint.setTextAlign(Align.LEFT);
          temperaturePaint.getTextBounds(point1.text, 0, point1.text.length(), textBounds);
          alignRect(textBounds, point1.align);
          textBounds.offset((int) point1.x, (int) point1.y);
          // d is how far the lower corners sink under the neighboring segments; the label rises by
          // that much, but its top not above the top padding.
          float d = Math.max(curveY(textBounds.left, textBounds.bottom, point1.prevPoint, point1.prevSlope), 
              curveY(textBounds.right, textBounds.bottom, point1.nextPoint, point1.nextSlope));
          if (d > 0) {
            point1.y -= d;
            if (point1.y < graphMax - temperaturePaint.ascent())
              point1.y = graphMax - temperaturePaint.ascent();
          }
        } else {
          // A centered multi-point group sits midway between its first and last point.
          if (point1.align == Align.CENTER)
            point1.x = (point1.startX + point1.endX) / 2;
        }
      }
    }
    if (curvePath != null) {
      // All drawing is shifted right by sideSpace, leaving the side margins that onMeasure added.
      canvas.translate(sideSpace, 0);
      int height = getHeight();
      // The save holds the state after the sideSpace shift, so restoring drops the clip and shade
      // translations but keeps that shift for the curve, grid and text.
      int sc = canvas.save();
      canvas.clipPath(curvePath);
      canvas.drawPath(majorGridPath, majorGridPaint);
      int dayIdx = sunIndex;
      // blendTime is where the current day or night segment began, in hours from the start, less
      // half an hour so each one-hour gradient centers on sunrise or sunset: starting in daylight
      // with sunset 5 hours away and 13.75 hours of day gives -9.25, and the next segment begins
      // at 4.5, fading to night by 5.5.
      float blendTime = sunOffset - daylightHours[dayIdx] - 0.5f;
      canvas.translate((int) (blendTime * hourWidth), 0);
      // Segments alternate by the parity of dayIdx, each translated to follow the last, until one
      // would start past the final hour.
      while (blendTime < hourCount) {
        fillShadePaint.setShader(gradients[dayIdx % 2]);
        int blend = (int) (daylightHours[dayIdx % 2] * hourWidth);
        canvas.drawRect(0, 0, blend, height, fillShadePaint);
        canvas.translate(blend, 0);
        blendTime += daylightHours[dayIdx % 2];
        dayIdx++;
      }
      canvas.restoreToCount(sc);
      // Drawn after the restore, so the curve and grid are not clipped to the fill.
      canvas.drawPath(curveLine, curvePaint);
      canvas.drawPath(gridPath, gridPaint);
      for (LabelInfo point : legendGroups) {
        temperaturePaint.setTextAlign(point.align);
        canvas.drawText(point.text, point.x, point.y, temperaturePaint);
      }
      lastLabelX = 0;
      // A label starting less than four mark sizes after the previous one's right edge is pushed
      // right; the first label and right-aligned labels are not moved.
      for (LabelInfo label : labels) {
        labelPaint.setTextAlign(Align.LEFT);
        labelPaint.getTextBounds(label.text, 0, label.text.length(), textBounds);
        alignRect(textBounds, label.align);
        textBounds.offset((int) label.x, 0);
        float xOffset = 0;
        if (lastLabelX > 0 && label.align != Align.RIGHT)
          xOffset = Math.max(0, lastLabelX + markSize * 4 - textBounds.left);
        labelPaint.setTextAlign(label.align);
        canvas.drawText(label.text, label.x + xOffset, label.y, labelPaint);
        lastLabelX = textBounds.right + xOffset;
      }
    }
  } 
}
