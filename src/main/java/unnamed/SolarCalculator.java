package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calculates the sun elevation for a location at a given time.
 * Usage: 
 *   SolarCalculator calc = new SolarCalculator();
 *   calc.setLocation(fix);
 *   double elevation = calc.sunElevation(timeMillis); 
 */
public final class SolarCalculator
{
  private double              latitude;
  private double              longitude;
  
  private long                updateCount;
  private long                updatedAt;
  private final long          dayMillis   = 86400000;
  private long                timeOffsetMillis;
  
  // calculations are done in UTC
  private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  /**
   * Construct the Solar Calculator at coordinates 0, 0.
   */
  public SolarCalculator()
  {
    super();
    latitude          = 0;
    longitude         = 0;
    // Always 0; the clamp to ±120 minutes has no effect on a zero input.
    timeOffsetMillis  = (Math.min(120, Math.max(-120, 0))) * 60 * 1000;
  }

  /**
   * Set the desired location for sun elevation calculations.
   * @param location location to be used
   */
  public final void setLocation(GpsFix location)
  {
    this.latitude  = location.latitude;
    this.longitude = location.longitude;
    updateCount = 0;
    updatedAt = 0;
  }

  /* Radian Porting Section */
  private static double asinDegrees(double x)
  {
    return Math.asin(x) * 180 / Math.PI;
  }

  private static double sinDegrees(double x)
  {
    return Math.sin(x * Math.PI / 180);
  }

  private static double cosDegrees(double x)
  {
    return Math.cos(x * Math.PI / 180);
  }

  private static double atan2Degrees(double y, double x)
  {
    return Math.atan2(y, x) * 180 / Math.PI;
  }

  /**
   * Get the Sun Elevation for the desired Location at the desired time.
   * @param timeMillis time to get the Sun elevation for
   * @return the Sun Elevation
   */
  public final double sunElevation(long timeMillis)
  {
    final Calendar rightNow = Calendar.getInstance();
    rightNow.setTimeZone(UTC);
    rightNow.setTimeInMillis(timeMillis);
    
    final double year    = rightNow.get(Calendar.YEAR);
    final double month   = rightNow.get(Calendar.MONTH) + 1;
    final double day     = rightNow.get(Calendar.DATE);
    final double hours   = rightNow.get(Calendar.HOUR_OF_DAY);
    final double minutes = rightNow.get(Calendar.MINUTE);
    final double seconds = rightNow.get(Calendar.SECOND);

    /* Calculate number of days since/to January 1, 2000 */
    final double days = 367 * year - Math.floor((year + Math.floor((9 + month) / 12)) * 7 / 4) +
                        Math.floor(month * 275 / 9) + day - 730530;

    // Orbital Elements
    final double w = 282.9404 + 4.70935 * days * 1e-05;
    final double e = 0.016709 - 1.151 * days * 1e-09;
    final double m = (356.047 + 0.9856002585 * days) % 360;
    final double obliq = 23.4393 - days * 3.563 * 1e-07;

    final double L = (w + m) % 360;

    // Eccentric anomaly
    double E = m + 180 / Math.PI * e * sinDegrees(m) * (1 + e * cosDegrees(m));
    double x = cosDegrees(E) - e;
    double y = Math.sqrt(1 - e * e) * sinDegrees(E);
    double r = Math.sqrt(x * x + y * y);
    double v = atan2Degrees(y, x);
    double lon = (v + w) % 360;  // true longitude

    // Ecliptic rectangular coordinates, equatorial coordinates
    double xEcl =  r * cosDegrees(lon);
    double yEcl =  r * sinDegrees(lon);
    double xEq = xEcl;
    double yEq = yEcl * cosDegrees(obliq) + 0 * sinDegrees(obliq);
    double zEq = yEcl * sinDegrees(obliq) + 0 * cosDegrees(obliq);

    // Right ascension and declination
    double RA  = atan2Degrees(yEq, xEq);
    double delta = asinDegrees(zEq / r);

    // local time in hours, before wrapping to a day
    double H = L / 15 + 12 + (hours + (minutes / 60) + (seconds / 3600)) + (-longitude / 15);
    
    // Solar hour angle
    double hc = ((H - 24 * Math.floor(H / 24)) - (RA / 15)) * 15 % 360;

    double val = cosDegrees(hc) * cosDegrees(delta);    
    // Elevation in degrees; negative means the sun is below the horizon.
    double h = asinDegrees(sinDegrees(delta) * sinDegrees(latitude) + cosDegrees(latitude) * val);

    return h;
  }
}
