/*
 * Holds one position fix with a validity flag, a time, an optional label and an optional source
 * name. The source counts only while the position stays within tolerance of where the source was
 * set. It converts to and from a semicolon-separated text form via serialize and parse, and to and
 * from android Location, storing longitude with its sign inverted. equals compares coordinates
 * within tolerance, and for valid fixes also requires times within ten minutes and matching source
 * and label.
 */
package unnamed;

import android.location.Location;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tiny.lib.misc.utils.StringUtils;

public final class GpsFix {

    /**
     * Maximum difference, in degrees, for two coordinates to count as equal. It is shared by all
     * instances, and resetTolerance changes it to 0.01.
     */
    public static double tolerance = 0.03333333507180214;

    /**
     * Matches latitude;longitude;valid digit;time;source;label, where the source stops at the next
     * semicolon and the label takes the rest, e.g. 12.5;-30.25;1;1000;gps;home.
     */
    private static Pattern PATTERN = Pattern
            .compile("^([\\d.-]+);([\\d.-]+);(\\d);(\\d+);(.*?);(.*)");

    public double latitude;

    public double longitude;

    public long timeMillis;

    public boolean valid = true;

    private String source;

    /**
     * Position at which source was set; getSource discards the source once the current position
     * drifts beyond tolerance from it.
     */
    private double sourceLongitude;

    private double sourceLatitude;

    public String label;

    public static void resetTolerance() {
        tolerance = 0.01;
    }

    public GpsFix() {
        resetFields();
    }

    public GpsFix(GpsFix other) {
        // copyFrom leaves valid unchanged, so the copy constructor sets it here.
        valid = other.valid;
        copyFrom(other);
    }

    public GpsFix(String data) {
        resetFields();
        parse(data);
    }

    /**
     * -500 lies outside the -180..180 range checked by hasValidRange, so a fresh fix reads as
     * having no position.
     */
    private void resetFields() {
        valid = true;
        latitude = -500;
        longitude = -500;
    }

    /**
     * Copies position and time from location and clears the label. With tolerance 0.01, a latitude
     * move from 10.000 to 10.005 keeps the source, while a move to 10.02 drops it.
     */
    public final void update(Location location) {
        double oldLatitude = latitude;
        double oldLongitude = longitude;
        boolean hadSource = getSource() != null;
        latitude = location.getLatitude();
        longitude = -location.getLongitude();
        timeMillis = location.getTime();
        label = null;

        // keep the source only while the position stays within tolerance
        if (!hadSource || !nearlyEqual(latitude, oldLatitude)
                || !nearlyEqual(longitude, oldLongitude)) {
            source = null;
        }
    }

    /**
     * The source is copied only while it is still current for other, and is then anchored to the
     * copied position.
     */
    public final void copyFrom(GpsFix other) {
        latitude = other.latitude;
        longitude = other.longitude;
        label = other.label;
        timeMillis = other.timeMillis;

        // only set source when it exists
        if (other.getSource() != null) {
            source = other.source;
            sourceLatitude = latitude;
            sourceLongitude = longitude;
        } else {
            source = null;
        }
    }

    /**
     * Returns true only when the text matched and the result differs, under equals, from the state
     * before parsing. If a group fails to parse, the fields set before it stay changed and the
     * comparison still runs.
     */
    public final boolean parse(String data) {
        if (!StringUtils.isEmpty(data)) {
            Matcher matcher = PATTERN.matcher(data);
            if (matcher.find()) {
                // Snapshot of the current state, used for the changed check at the end.
                GpsFix old = new GpsFix(this);
                try {
                    latitude = Double.parseDouble(matcher.group(1));
                    longitude = Double.parseDouble(matcher.group(2));
                    // Any nonzero digit means valid.
                    valid = Integer.parseInt(matcher.group(3)) != 0;
                    timeMillis = Long.parseLong(matcher.group(4));
                    source = matcher.group(5).trim();
                    if (StringUtils.isEmpty(source)) {
                        source = null;
                    } else {
                        sourceLatitude = latitude;
                        sourceLongitude = longitude;
                    }
                    label = matcher.group(6);
                    if (StringUtils.isEmpty(label)) {
                        // serialize writes a null label as an empty one
                        label = null;
                    }
                } catch (Exception ex) {
                }

                return !equals(old);
            }
        }
        return false;
    }

    /**
     * Writes the fields in the order the parse pattern reads them. A stale source is omitted
     * through getSource. Semicolons in the source become spaces so they cannot shift the fields,
     * while the label comes last and may contain them.
     */
    public final String serialize() {
        final String source = getSource();
        StringBuilder builder = new StringBuilder();
        // plain notation: the parse pattern accepts no exponent
        builder.append(java.math.BigDecimal.valueOf(latitude).toPlainString()).append(";")
                .append(java.math.BigDecimal.valueOf(longitude).toPlainString()).append(";")
                .append(valid ? 1 : 0).append(";").append(timeMillis)
                .append(";")
                .append(StringUtils.nullToEmpty(source).replace(';', ' '))
                .append(";").append(StringUtils.nullToEmpty(label));
        return builder.toString();
    }

    /**
     * Both coordinates use the same -180..180 bounds, and the -500 values set by resetFields fall
     * outside them.
     */
    public final boolean hasValidRange() {
        return ((latitude >= -180) && (latitude <= 180) && (longitude >= -180) && (longitude <= 180));
    }

    @Override
    public final String toString() {
        return "Location(" + serialize() + ")";
    }

    private static boolean nearlyEqual(double a, double b) {
        return Math.abs(a - b) <= tolerance;
    }

    /**
     * Invalid fixes compare only validity and position. With tolerance 0.01, two valid fixes 0.005
     * apart in latitude are equal only if their times differ by at most 600000 ms and their source
     * and label match.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        } else if (o instanceof GpsFix) {
            final GpsFix other = (GpsFix) o;
            final boolean equal = ((other.valid == valid)
                    && nearlyEqual(other.latitude, latitude) && nearlyEqual(
                        other.longitude, longitude));
            if (!equal || !other.valid) {
                return equal;
            }
            // valid fixes must also agree in time, source and label
            if (Math.abs(other.timeMillis - timeMillis) <= 600000) {
                if (!StringUtils.equalsNullSafe(source, other.source)
                        || !StringUtils.equalsNullSafe(label, other.label)) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        } else {
            // Reached only for objects of other types, where the identity comparison yields false.
            return super.equals(o);
        }
    }

    /**
     * Builds a Location with a null provider that carries only the coordinates, negating longitude
     * back to the usual sign; time, source and label are not carried over.
     */
    public final Location toLocation() {
        Location location = new Location((String) null);
        location.reset();
        location.setLatitude(latitude);
        location.setLongitude(-longitude);
        return location;
    }

    /**
     * Get the provider from which position was taken.
     * 
     * @return provider name
     */
    public final String getSource() {
        // Returns the source only while both coordinates lie within tolerance of the position
        // recorded when it was set; otherwise it returns null, though the field keeps its value.
        return ((source == null) || !nearlyEqual(latitude, sourceLatitude)
                || !nearlyEqual(longitude, sourceLongitude)) ? null : source;
    }

    /**
     * Set the provider from which position was taken.
     * 
     * @param source provider name
     */
    public final void setSource(String source) {
        // An empty or null source zeroes the anchor, and a non-empty one anchors it to the current
        // position.
        this.source = source;
        if (StringUtils.isEmpty(source)) {
            sourceLatitude = 0;
            sourceLongitude = 0;
        } else {
            sourceLatitude = latitude;
            sourceLongitude = longitude;
        }
    }
}
