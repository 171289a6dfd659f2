// Stand-in for the outside weather and place service the app's weather providers talk to (the
// string resource weather_base_url points here). A JDK HttpServer on 127.0.0.1 that computes every
// answer from the request: place search over a small built-in city table, reverse lookup by
// distance, and weather derived from coordinates and time (sun from the same low-precision solar
// elements as SolarCalculator).
package standin.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class WeatherServer {

	public static final int DEFAULT_PORT = 8765;

	/** city, region, country, code, latitude, longitude */
	static final Object[][] CITIES = {
			{ "London", "England", "United Kingdom", "GB-LON", 51.5074, -0.1278 },
			{ "Manchester", "England", "United Kingdom", "GB-MAN", 53.4808, -2.2426 },
			{ "Edinburgh", "Scotland", "United Kingdom", "GB-EDI", 55.9533, -3.1883 },
			{ "Paris", "Ile-de-France", "France", "FR-PAR", 48.8566, 2.3522 },
			{ "Lyon", "Auvergne-Rhone-Alpes", "France", "FR-LYS", 45.7640, 4.8357 },
			{ "Berlin", "Berlin", "Germany", "DE-BER", 52.5200, 13.4050 },
			{ "Munich", "Bavaria", "Germany", "DE-MUC", 48.1351, 11.5820 },
			{ "Madrid", "Madrid", "Spain", "ES-MAD", 40.4168, -3.7038 },
			{ "Barcelona", "Catalonia", "Spain", "ES-BCN", 41.3874, 2.1686 },
			{ "Rome", "Lazio", "Italy", "IT-ROM", 41.9028, 12.4964 },
			{ "Milan", "Lombardy", "Italy", "IT-MIL", 45.4642, 9.1900 },
			{ "Vienna", "Vienna", "Austria", "AT-VIE", 48.2082, 16.3738 },
			{ "Warsaw", "Masovia", "Poland", "PL-WAW", 52.2297, 21.0122 },
			{ "Prague", "Prague", "Czechia", "CZ-PRG", 50.0755, 14.4378 },
			{ "Stockholm", "Stockholm", "Sweden", "SE-STO", 59.3293, 18.0686 },
			{ "Oslo", "Oslo", "Norway", "NO-OSL", 59.9139, 10.7522 },
			{ "Helsinki", "Uusimaa", "Finland", "FI-HEL", 60.1699, 24.9384 },
			{ "Moscow", "Moscow", "Russia", "RU-MOW", 55.7558, 37.6173 },
			{ "Saint Petersburg", "Saint Petersburg", "Russia", "RU-LED", 59.9311, 30.3609 },
			{ "Novosibirsk", "Novosibirsk Oblast", "Russia", "RU-OVB", 55.0084, 82.9357 },
			{ "Kyiv", "Kyiv", "Ukraine", "UA-KBP", 50.4501, 30.5234 },
			{ "Istanbul", "Istanbul", "Turkey", "TR-IST", 41.0082, 28.9784 },
			{ "Cairo", "Cairo", "Egypt", "EG-CAI", 30.0444, 31.2357 },
			{ "Nairobi", "Nairobi", "Kenya", "KE-NBO", -1.2921, 36.8219 },
			{ "Cape Town", "Western Cape", "South Africa", "ZA-CPT", -33.9249, 18.4241 },
			{ "Dubai", "Dubai", "United Arab Emirates", "AE-DXB", 25.2048, 55.2708 },
			{ "Mumbai", "Maharashtra", "India", "IN-BOM", 19.0760, 72.8777 },
			{ "Delhi", "Delhi", "India", "IN-DEL", 28.7041, 77.1025 },
			{ "Bangkok", "Bangkok", "Thailand", "TH-BKK", 13.7563, 100.5018 },
			{ "Singapore", "", "Singapore", "SG-SIN", 1.3521, 103.8198 },
			{ "Beijing", "Beijing", "China", "CN-PEK", 39.9042, 116.4074 },
			{ "Shanghai", "Shanghai", "China", "CN-SHA", 31.2304, 121.4737 },
			{ "Tokyo", "Tokyo", "Japan", "JP-TYO", 35.6762, 139.6503 },
			{ "Osaka", "Osaka", "Japan", "JP-OSA", 34.6937, 135.5023 },
			{ "Seoul", "Seoul", "South Korea", "KR-SEL", 37.5665, 126.9780 },
			{ "Sydney", "New South Wales", "Australia", "AU-SYD", -33.8688, 151.2093 },
			{ "Melbourne", "Victoria", "Australia", "AU-MEL", -37.8136, 144.9631 },
			{ "Auckland", "Auckland", "New Zealand", "NZ-AKL", -36.8485, 174.7633 },
			{ "New York", "New York", "United States", "US-NYC", 40.7128, -74.0060 },
			{ "Newark", "New Jersey", "United States", "US-EWR", 40.7357, -74.1724 },
			{ "Chicago", "Illinois", "United States", "US-CHI", 41.8781, -87.6298 },
			{ "Los Angeles", "California", "United States", "US-LAX", 34.0522, -118.2437 },
			{ "San Francisco", "California", "United States", "US-SFO", 37.7749, -122.4194 },
			{ "Seattle", "Washington", "United States", "US-SEA", 47.6062, -122.3321 },
			{ "Anchorage", "Alaska", "United States", "US-ANC", 61.2181, -149.9003 },
			{ "Toronto", "Ontario", "Canada", "CA-YTO", 43.6532, -79.3832 },
			{ "Vancouver", "British Columbia", "Canada", "CA-YVR", 49.2827, -123.1207 },
			{ "Mexico City", "Mexico City", "Mexico", "MX-MEX", 19.4326, -99.1332 },
			{ "Sao Paulo", "Sao Paulo", "Brazil", "BR-SAO", -23.5505, -46.6333 },
			{ "Buenos Aires", "Buenos Aires", "Argentina", "AR-BUE", -34.6037, -58.3816 },
			{ "Reykjavik", "Capital Region", "Iceland", "IS-REK", 64.1466, -21.9426 },
	};

	static final String[] CODES = { "clear", "partly_cloudy", "cloudy", "overcast", "fog", "light_rain", "rain",
			"heavy_rain", "thunderstorm", "light_snow", "snow", "heavy_snow" };
	static final String[] TEXTS = { "Clear", "Partly cloudy", "Cloudy", "Overcast", "Fog", "Light rain", "Rain",
			"Heavy rain", "Thunderstorm", "Light snow", "Snow", "Heavy snow" };

	/** How often each condition of CODES comes up. */
	static final double[] WEIGHTS = { 0.22, 0.18, 0.14, 0.10, 0.05, 0.10, 0.07, 0.03, 0.03, 0.04, 0.03, 0.01 };

	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;

	private final HttpServer server;

	private WeatherServer(HttpServer server) {
		this.server = server;
	}

	/**
	 * Starts on 127.0.0.1; port 0 takes a free port.
	 */
	public static WeatherServer start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		WeatherServer ws = new WeatherServer(s);
		s.createContext("/", new Router());
		s.start();
		return ws;
	}

	public void stop() {
		server.stop(0);
	}

	/*
	 * HTTP
	 */

	private static final class Router implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				if ("/search".equals(path)) {
					send(ex, 200, "text/xml", search(q.get("q")));
				} else if ("/location".equals(path)) {
					Object[] c = byCode(q.get("code"));
					if (c == null) {
						send(ex, 404, "text/plain", "unknown place code");
					} else {
						send(ex, 200, "text/xml", locationXml(c, true));
					}
				} else if ("/geocode".equals(path)) {
					send(ex, 200, "text/xml", geocode(num(q, "lat"), num(q, "lon")));
				} else if ("/weather".equals(path)) {
					String host = ex.getRequestHeaders().getFirst("Host");
					String base = "http://" + (host != null ? host : "127.0.0.1") + "/";
					send(ex, 200, "text/xml", weather(num(q, "lat"), num(q, "lon"), q.get("provider"),
							System.currentTimeMillis(), base));
				} else if ("/site".equals(path) || "/forecast".equals(path)) {
					send(ex, 200, "text/html", "<html><body><h1>Weather " + esc(q.get("provider"))
							+ "</h1></body></html>");
				} else {
					send(ex, 404, "text/plain", "not found");
				}
			} catch (IllegalArgumentException e) {
				send(ex, 400, "text/plain", String.valueOf(e.getMessage()));
			}
		}
	}

	private static double num(Map<String, String> q, String name) {
		String v = q.get(name);
		if (v == null) {
			throw new IllegalArgumentException("missing " + name);
		}
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad " + name);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) {
			return m;
		}
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void el(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>');
		if (value != null) {
			sb.append(esc(String.valueOf(value)));
		}
		sb.append("</").append(name).append('>');
	}

	private static String f1(double v) {
		return String.format(Locale.US, "%.1f", v);
	}

	/*
	 * Places
	 */

	static Object[] byCode(String code) {
		for (Object[] c : CITIES) {
			if (c[3].equals(code)) {
				return c;
			}
		}
		return null;
	}

	static String locationXml(Object[] c, boolean withCoords) {
		StringBuilder sb = new StringBuilder("<location>");
		el(sb, "city", c[0]);
		el(sb, "region", c[1]);
		el(sb, "country", c[2]);
		el(sb, "code", c[3]);
		if (withCoords) {
			el(sb, "lat", String.format(Locale.US, "%.4f", (Double) c[4]));
			el(sb, "lon", String.format(Locale.US, "%.4f", (Double) c[5]));
		}
		return sb.append("</location>").toString();
	}

	/**
	 * Case-insensitive substring match on city, region and country; every third match comes
	 * without coordinates, to be resolved by its code.
	 */
	static String search(String text) {
		if (text == null || text.trim().isEmpty()) {
			throw new IllegalArgumentException("missing q");
		}
		String needle = text.trim().toLowerCase(Locale.ROOT);
		StringBuilder sb = new StringBuilder("<locations>");
		int n = 0;
		for (Object[] c : CITIES) {
			String hay = (c[0] + " " + c[1] + " " + c[2]).toLowerCase(Locale.ROOT);
			if (hay.contains(needle)) {
				sb.append(locationXml(c, n % 3 != 2));
				n++;
			}
		}
		return sb.append("</locations>").toString();
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The nearest table city within 100 km, else a place named by its coordinates.
	 */
	static Object[] nearest(double lat, double lon) {
		Object[] best = null;
		double bestKm = Double.MAX_VALUE;
		for (Object[] c : CITIES) {
			double d = distanceKm(lat, lon, (Double) c[4], (Double) c[5]);
			if (d < bestKm) {
				bestKm = d;
				best = c;
			}
		}
		if (best != null && bestKm <= 100) {
			return best;
		}
		String name = String.format(Locale.US, "%.1f%s %.1f%s", Math.abs(lat), lat >= 0 ? "N" : "S", Math.abs(lon),
				lon >= 0 ? "E" : "W");
		return new Object[] { name, "", "", String.format(Locale.US, "P%.2f_%.2f", lat, lon), lat, lon };
	}

	static String geocode(double lat, double lon) {
		check(lat, lon);
		return locationXml(nearest(lat, lon), true);
	}

	private static void check(double lat, double lon) {
		if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
			throw new IllegalArgumentException("coordinates out of range");
		}
	}

	/*
	 * Sun (low-precision orbital elements, as in the app's SolarCalculator; east-positive longitude)
	 */

	static double sunElevation(double lat, double lon, long millis) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(millis);
		double y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DATE);
		double ut = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0 + c.get(Calendar.SECOND) / 3600.0;
		double days = 367 * y - Math.floor((y + Math.floor((9 + m) / 12)) * 7 / 4) + Math.floor(m * 275 / 9) + d - 730530;
		double w = 282.9404 + 4.70935e-5 * days;
		double e = 0.016709 - 1.151e-9 * days;
		double mean = (356.047 + 0.9856002585 * days) % 360;
		double obliq = 23.4393 - 3.563e-7 * days;
		double l = (w + mean) % 360;
		double ecc = mean + 180 / Math.PI * e * sin(mean) * (1 + e * cos(mean));
		double x = cos(ecc) - e;
		double yy = Math.sqrt(1 - e * e) * sin(ecc);
		double r = Math.sqrt(x * x + yy * yy);
		double v = Math.toDegrees(Math.atan2(yy, x));
		double trueLon = (v + w) % 360;
		double xe = r * cos(trueLon), ye = r * sin(trueLon);
		double yq = ye * cos(obliq), zq = ye * sin(obliq);
		double ra = Math.toDegrees(Math.atan2(yq, xe));
		double decl = Math.toDegrees(Math.asin(zq / r));
		double h = l / 15 + 12 + ut + lon / 15;
		double hc = ((h - 24 * Math.floor(h / 24)) - ra / 15) * 15 % 360;
		return Math.toDegrees(Math.asin(sin(decl) * sin(lat) + cos(lat) * cos(decl) * cos(hc)));
	}

	private static double sin(double deg) {
		return Math.sin(Math.toRadians(deg));
	}

	private static double cos(double deg) {
		return Math.cos(Math.toRadians(deg));
	}

	/**
	 * Sunrise and sunset (elevation -0.833 degrees) of the local day starting at dayStart (UTC ms);
	 * in polar night both are noon, in polar day the day's bounds.
	 */
	static long[] sunTimes(double lat, double lon, long dayStart) {
		final double h0 = -0.833;
		final long step = 5 * 60000L;
		long rise = -1, set = -1;
		double prev = sunElevation(lat, lon, dayStart);
		for (long t = dayStart + step; t <= dayStart + DAY; t += step) {
			double cur = sunElevation(lat, lon, t);
			if (prev < h0 && cur >= h0 && rise < 0) {
				rise = t - step + (long) (step * (h0 - prev) / (cur - prev));
			} else if (prev >= h0 && cur < h0 && set < 0) {
				set = t - step + (long) (step * (prev - h0) / (prev - cur));
			}
			prev = cur;
		}
		if (rise < 0 && set < 0) {
			boolean up = sunElevation(lat, lon, dayStart + DAY / 2) >= h0;
			return up ? new long[] { dayStart, dayStart + DAY } : new long[] { dayStart + DAY / 2, dayStart + DAY / 2 };
		}
		if (rise < 0) {
			rise = dayStart;
		}
		if (set < 0 || set < rise) {
			set = dayStart + DAY;
		}
		return new long[] { rise, set };
	}

	/*
	 * Weather model
	 */

	/** Deterministic value in [0,1) from the place (0.1 degree cells) and a time slot. */
	static double noise(double lat, double lon, long slot, int salt) {
		long h = 0x9E3779B97F4A7C15L;
		long[] parts = { Math.round(lat * 10), Math.round(lon * 10), slot, salt };
		for (long p : parts) {
			h = mix(h ^ mix(p + 0x632BE59BD9B4E019L));
		}
		return (h >>> 11) / (double) (1L << 53);
	}

	private static long mix(long z) {
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	static long tzOffset(double lon) {
		return Math.round(lon / 15) * HOUR;
	}

	static int dayOfYear(long localMillis) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(localMillis);
		return c.get(Calendar.DAY_OF_YEAR);
	}

	/** Air temperature in degrees Celsius at a place and time. */
	static double temperature(double lat, double lon, long millis) {
		long local = millis + tzOffset(lon);
		double absLat = Math.abs(lat);
		double mean = 30 - 0.4 * absLat;
		double season = 0.15 * absLat * Math.cos(2 * Math.PI * (dayOfYear(local) - 200) / 365.0) * Math.signum(lat);
		double hour = (Math.floorMod(local, DAY)) / (double) HOUR;
		double diurnal = (2 + absLat / 30) * Math.cos(2 * Math.PI * (hour - 15) / 24);
		double daily = (noise(lat, lon, Math.floorDiv(local, DAY), 1) - 0.5) * 6;
		return mean + season + diurnal + daily;
	}

	/** Condition index into CODES for the 3-hour slot of the time; snow below +1 degree. */
	static int condition(double lat, double lon, long millis) {
		long local = millis + tzOffset(lon);
		double u = noise(lat, lon, Math.floorDiv(local, 3 * HOUR), 2);
		int i = 0;
		while (i < WEIGHTS.length - 1 && u >= WEIGHTS[i]) {
			u -= WEIGHTS[i];
			i++;
		}
		double t = temperature(lat, lon, millis);
		if (t < 1 && i >= 5 && i <= 8) {
			i = i == 8 ? 11 : i + 4; // rain becomes snow of the same strength
		} else if (t >= 1 && i >= 9) {
			i = i - 4;
		}
		return i;
	}

	static String windName(int deg) {
		String[] names = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
		return names[(int) Math.round(deg / 45.0) % 8];
	}

	static String weather(double lat, double lon, String provider, long now, String base) {
		check(lat, lon);
		String prov = provider == null || provider.isEmpty() ? "wu" : provider;
		long observed = now - now % (10 * 60000L);
		long tz = tzOffset(lon);
		long localMidnight = Math.floorDiv(observed + tz, DAY) * DAY - tz; // UTC ms of local 00:00
		long[] sun = sunTimes(lat, lon, localMidnight);

		double t = temperature(lat, lon, observed);
		int cond = condition(lat, lon, observed);
		double wind = Math.round(noise(lat, lon, observed / HOUR, 3) * 400) / 10.0;
		int windDeg = (int) (noise(lat, lon, observed / HOUR, 4) * 360);
		double humidity = Math.round(40 + noise(lat, lon, observed / HOUR, 5) * 55 + (cond >= 4 ? 10 : 0));
		humidity = Math.min(100, humidity);
		double pressure = Math.round(990 + noise(lat, lon, observed / (6 * HOUR), 6) * 40 - (cond >= 5 ? 8 : 0));
		double visibility = cond == 4 ? 0.5 : cond >= 5 ? 5 : 10 + Math.round(noise(lat, lon, observed / HOUR, 7) * 10);
		double dew = t - (100 - humidity) / 5;
		double feels;
		String feelsTitle;
		if (t < 10 && wind > 5) {
			double vp = Math.pow(wind, 0.16);
			feels = 13.12 + 0.6215 * t - 11.37 * vp + 0.3965 * t * vp;
			feelsTitle = "Wind chill";
		} else if (t > 27) {
			feels = t + 0.05 * humidity;
			feelsTitle = "Heat index";
		} else {
			feels = t;
			feelsTitle = "Feels like";
		}

		Object[] place = nearest(lat, lon);
		StringBuilder sb = new StringBuilder();
		sb.append("<weather provider=\"").append(esc(prov)).append("\">");
		sb.append(locationXml(place, true));
		el(sb, "observed", observed);
		el(sb, "tz_offset", tz);
		el(sb, "sunrise", sun[0]);
		el(sb, "sunset", sun[1]);
		sb.append("<current>");
		el(sb, "condition", CODES[cond]);
		el(sb, "condition_text", TEXTS[cond]);
		el(sb, "temp", f1(t));
		el(sb, "feels_like", f1(feels));
		el(sb, "feels_like_title", feelsTitle);
		el(sb, "wind_speed", f1(wind));
		el(sb, "wind_deg", windDeg);
		el(sb, "humidity", (int) humidity);
		el(sb, "pressure", (int) pressure);
		el(sb, "visibility", f1(visibility));
		el(sb, "dew_point", f1(dew));
		sb.append("</current>");

		// days: local midnight of today and the next six days
		double todayMin = 0, todayMax = 0;
		StringBuilder days = new StringBuilder("<days>");
		for (int d = 0; d < 7; d++) {
			long start = localMidnight + d * DAY;
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (int h = 0; h < 24; h++) {
				double v = temperature(lat, lon, start + h * HOUR);
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			if (d == 0) {
				todayMin = min;
				todayMax = max;
			}
			days.append("<day>");
			el(days, "date", start);
			el(days, "min", f1(min));
			el(days, "max", f1(max));
			el(days, "condition", CODES[condition(lat, lon, start + 13 * HOUR)]);
			days.append("</day>");
		}
		days.append("</days>");

		double windMph = wind / 1.609344;
		el(sb, "details_metric", String.format(Locale.US, "%s. High %.0f\u00b0C, low %.0f\u00b0C. Wind %s %.0f km/h.",
				TEXTS[cond], todayMax, todayMin, windName(windDeg), wind));
		el(sb, "details_imperial", String.format(Locale.US, "%s. High %.0f\u00b0F, low %.0f\u00b0F. Wind %s %.0f mph.",
				TEXTS[cond], todayMax * 9 / 5 + 32, todayMin * 9 / 5 + 32, windName(windDeg), windMph));
		el(sb, "forecast_url", String.format(Locale.US, "%sforecast?provider=%s&lat=%.4f&lon=%.4f",
				base, prov, lat, lon));
		sb.append(days);

		// hours: from the hour before now, 30 hourly samples
		long firstHour = observed - observed % HOUR - HOUR;
		sb.append("<hours>");
		for (int h = 0; h < 30; h++) {
			long at = firstHour + h * HOUR;
			sb.append("<hour>");
			el(sb, "time", at);
			el(sb, "temp", f1(temperature(lat, lon, at)));
			el(sb, "condition", CODES[condition(lat, lon, at)]);
			sb.append("</hour>");
		}
		sb.append("</hours>");

		// briefs: part-of-day forecasts (type 0 morning 8h, 1 day 14h, 2 evening 19h, 3 night 23h)
		int[] partHour = { 8, 14, 19, 23 };
		sb.append("<briefs>");
		if ("aw".equals(prov)) {
			int localHour = (int) (((observed + tz) % DAY + DAY) % DAY / HOUR);
			boolean daytime = localHour >= 5 && localHour < 17;
			long[][] parts = daytime ? new long[][] { { 1, 0 }, { 3, 0 } } : new long[][] { { 3, 0 }, { 1, 1 } };
			for (long[] p : parts) {
				brief(sb, lat, lon, (int) p[0], localMidnight + p[1] * DAY + partHour[(int) p[0]] * HOUR);
			}
		} else {
			for (int d = 0; d < 2; d++) {
				for (int type = 0; type < 4; type++) {
					brief(sb, lat, lon, type, localMidnight + d * DAY + partHour[type] * HOUR);
				}
			}
		}
		sb.append("</briefs>");
		sb.append("</weather>");
		return sb.toString();
	}

	private static void brief(StringBuilder sb, double lat, double lon, int type, long at) {
		int c = condition(lat, lon, at);
		sb.append("<brief>");
		el(sb, "type", type);
		el(sb, "text", TEXTS[c]);
		el(sb, "temp", f1(temperature(lat, lon, at)));
		el(sb, "condition", CODES[c]);
		sb.append("</brief>");
	}
}
