package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

import java.text.SimpleDateFormat;
import java.util.Date;

import tiny.lib.misc.App;

/**
 * Draws a clock from three text parts: 0 = am/pm, 1 = hours, 2 = ":mm". The am/pm part is drawn
 * smaller, before the time or, with amPmAsSuffix, after it. Each part can have its own typeface.
 */
public class ClockRenderer {

    public static final int PART_AMPM = 0;
    public static final int PART_HOURS = 1;
    public static final int PART_MINUTES = 2;

    /** size of the am/pm text relative to the time */
    private static final float AMPM_SCALE = 0.4f;
    /** space between am/pm and the time, relative to the text size */
    private static final float AMPM_GAP = 0.12f;

    public boolean amPmAsSuffix;

    public final Paint[] paints = new Paint[3];

    /**
     * Shows preview text until setPreviewText is called. The empty am/pm part is neither drawn nor
     * measured.
     */
    private final String[] text = {"", "12", ":54"};
    private final Typeface[] typefaces = new Typeface[3];
    private float textSize;

    public ClockRenderer() {
        for (int i = 0; i < paints.length; i++) {
            // preparePaint resets these flags on every use.
            paints[i] = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        }
        // The default size is 25 sp, converted to pixels for the current display.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, App.getResources().getDisplayMetrics());
        // With null, all three parts take FontCache's typeface for null.
        setTypefaces(null);
    }

    /**
     * The three parts of the time as the clock shows them, for the time format setting
     * (0 = 12 hour, am/pm before; 1 = 24 hour; 2 = 12 hour, am/pm after).
     */
    public static String[] timeParts(int timeFormat, long millis) {
        Date d = new Date(millis);
        boolean is24Hr = timeFormat == 1;
        return new String[]{
                is24Hr ? "" : new SimpleDateFormat("a").format(d),
                new SimpleDateFormat(is24Hr ? "HH" : "h").format(d),
                new SimpleDateFormat(":mm").format(d)};
    }

    public void setPreviewText(String[] t) {
        for (int i = 0; i < text.length; i++) {
            // Missing or null parts become empty, which hides them in draw and in measureWidth.
            text[i] = t != null && i < t.length && t[i] != null ? t[i] : "";
        }
    }

    /**
     * Comma separated typeface names (see FontCache) for hours, minutes and am/pm; a missing one
     * repeats the one before.
     */
    public void setTypefaces(String typefaces) {
        String[] names = typefaces == null ? new String[0] : typefaces.split(",");
        Typeface hours = FontCache.INSTANCE.get(names.length > 0 ? names[0] : null);
        // Example: "a,b" gives hours a, minutes b and am/pm b.
        Typeface minutes = names.length > 1 ? FontCache.INSTANCE.get(names[1]) : hours;
        Typeface ampm = names.length > 2 ? FontCache.INSTANCE.get(names[2]) : minutes;
        this.typefaces[PART_HOURS] = hours;
        this.typefaces[PART_MINUTES] = minutes;
        this.typefaces[PART_AMPM] = ampm;
    }

    public void setTextSize(int unit, float size) {
        textSize = TypedValue.applyDimension(unit, size, App.getResources().getDisplayMetrics());
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Sets typeface and size of one part into its paint; flags are added to the paint flags.
     */
    public void preparePaint(int part, int flags) {
        Paint p = paints[part];
        // setFlags replaces all flags, so extra flags from an earlier call don't carry over.
        p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | flags);
        p.setTypeface(typefaces[part]);
        // The am/pm text is drawn at 0.4 of the size: 25 px gives 10 px.
        p.setTextSize(part == PART_AMPM ? textSize * AMPM_SCALE : textSize);
    }

    private boolean hasAmPm() {
        return text[PART_AMPM].length() > 0;
    }

    public int measureWidth() {
        float w = 0;
        for (int i = 0; i < 3; i++) {
            preparePaint(i, 0);
            w += paints[i].measureText(text[i]);
        }
        if (hasAmPm()) {
            // The gap counts once, on whichever side the am/pm goes.
            w += textSize * AMPM_GAP;
        }
        return (int) Math.ceil(w);
    }

    /**
     * Height of the tallest part.
     */
    public int measureHeight() {
        float h = 0;
        for (int i = 0; i < 3; i++) {
            preparePaint(i, 0);
            // Ascent is negative, so negating it gives the full line height.
            h = Math.max(h, -paints[i].ascent() + paints[i].descent());
        }
        return (int) Math.ceil(h);
    }

    /**
     * Draws the parts from x on, vertically centred in height, in one color.
     */
    public void draw(Canvas canvas, int x, int height, int color) {
        preparePaint(PART_HOURS, 0);
        Paint big = paints[PART_HOURS];
        // Centres the hours line. Example: height 100, ascent -40, descent 10 gives (100 - 50) / 2
        // + 40 = 65. The other parts share this baseline.
        float baseline = (height - (big.descent() - big.ascent())) / 2f - big.ascent();

        int[] order = amPmAsSuffix
                ? new int[]{PART_HOURS, PART_MINUTES, PART_AMPM}
                : new int[]{PART_AMPM, PART_HOURS, PART_MINUTES};
        float pos = x;
        for (int part : order) {
            if (text[part].length() == 0) {
                continue;
            }
            preparePaint(part, 0);
            Paint p = paints[part];
            p.setColor(color);
            if (part == PART_AMPM && amPmAsSuffix) {
                // As a suffix, the gap comes before the am/pm.
                pos += textSize * AMPM_GAP;
            }
            canvas.drawText(text[part], pos, baseline, p);
            pos += p.measureText(text[part]);
            if (part == PART_AMPM && !amPmAsSuffix) {
                // As a prefix, the gap comes after the am/pm.
                pos += textSize * AMPM_GAP;
            }
        }
    }
}
