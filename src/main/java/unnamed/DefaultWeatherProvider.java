/*
 * Builds GET requests to the service, caches and parses the XML answers with the DOM parser, and
 * maps them to LocationInfo, Location, DayWeather and WeatherInfo. Each public lookup runs request
 * and then parse, and both return null on any failure, so callers get null rather than an
 * exception. Small helpers read a child's text as String, Float, float or long, with defaults for
 * missing values. conditionBits turns the service's condition words into WeatherConditionNames bit
 * sets.
 */
package unnamed;

import android.location.Location;
import android.net.Uri;

import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.weather.LocationInfo;
import com.oblatia.weather.ValueCache;
import com.oblatia.weather.WeatherConditionNames;
import com.oblatia.weather.WeatherInfo;
import com.oblatia.weather.WeatherParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.StringUtils;

/**
 * Client of the weather and place service whose address is the string resource weather_base_url.
 * Answers are XML; responses are cached for 250 seconds.
 * <ul>
 * <li>search?q=&amp;provider= : &lt;locations&gt;&lt;location&gt;city, region, country, code, lat, lon...</li>
 * <li>location?code= : one &lt;location&gt; with coordinates</li>
 * <li>geocode?lat=&amp;lon= : the nearest &lt;location&gt;</li>
 * <li>weather?lat=&amp;lon=&amp;provider=&amp;units=metric : &lt;weather&gt; (see parseWeather)</li>
 * </ul>
 */
public class DefaultWeatherProvider implements WeatherProvider {

	/**
	 * Applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Sent as the provider parameter of every request and used as the prefix of location hashes.
	 */
	private final String id;
	private final int nameRes;
	private final int iconRes;

	public DefaultWeatherProvider(String id, int nameRes, int iconRes) {
		this.id = id;
		this.nameRes = nameRes;
		this.iconRes = iconRes;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return App.getString(nameRes);
	}

	@Override
	public int getIconResId() {
		return iconRes;
	}

	private static String getBaseUrl() {
		String base = App.getString(R.string.weather_base_url);
		// Adds a trailing slash when the base lacks one, so path strings can be appended directly.
		return base.endsWith("/") ? base : base + "/";
	}

	@Override
	public Uri getWebsiteUri() {
		return Uri.parse(getBaseUrl() + "site?provider=" + id);
	}

	@Override
	public String getLocationHash(Location location) {
		// Locale.US keeps a dot separator. One decimal means nearby fixes share a hash: id "p" at
		// 48.137, 11.575 gives "p:48.1,11.6".
		return String.format(Locale.US, "%s:%.1f,%.1f", id, location.getLatitude(), location.getLongitude());
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			// If encoding throws, the raw string is used as is.
			return s;
		}
	}

	private static String coord(double v) {
		// Four decimals with a dot whatever the device locale: 48.13743 becomes "48.1374".
		return String.format(Locale.US, "%.4f", v);
	}

	/**
	 * GET of a service path; the body of a 200 answer, null otherwise.
	 */
	private static String request(String pathAndQuery) {
		// The cache key is the full URL, so the same query for another provider is cached
		// separately.
		String url = getBaseUrl() + pathAndQuery;
		Object cached = ValueCache.getInstance().get(url);
		// A hit skips the network. Failed answers are never stored, so they are tried again on the
		// next call.
		if (cached != null) {
			return (String) cached;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// The platform HTTP cache is off, which leaves ValueCache as the only cache.
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			// Any status other than 200 gives null.
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.warn("weather request %s answered %s", url, code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever the response headers say.
			String body = out.toString("UTF-8");
			// Only 200 bodies reach the cache.
			ValueCache.getInstance().put(url, body);
			return body;
		} catch (Exception e) {
			Logger.error("weather request " + url + " failed", e);
			return null;
		} finally {
			// Runs on every path after opening, including the early non-200 return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Element parse(String xml) {
		// Passing null straight through lets parse(request(...)) carry a failed request on as
		// null.
		if (xml == null) {
			return null;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			return doc.getDocumentElement();
		} catch (Exception e) {
			Logger.error("weather answer is no XML", e);
			return null;
		}
	}

	private static String text(Node parent, String name) {
		if (parent == null) {
			return null;
		}
		Node n = WeatherParser.findChildNode(parent, name);
		return n == null ? null : WeatherParser.getNodeText(n);
	}

	private static Float optFloat(Node parent, String name) {
		Node n = parent == null ? null : WeatherParser.findChildNode(parent, name);
		// A missing element and an empty one both give null, so an empty string is never parsed as
		// a number.
		if (n == null || StringUtils.isEmpty(WeatherParser.getNodeText(n))) {
			return null;
		}
		return Float.valueOf(WeatherParser.parseNodeFloat(n));
	}

	private static float getFloat(Node parent, String name) {
		Float f = optFloat(parent, name);
		// Absent values become 0, so callers of this variant can't tell a missing value from zero.
		return f == null ? 0f : f.floatValue();
	}

	private static long getLong(Node parent, String name) {
		String t = text(parent, name);
		try {
			// Whitespace around the digits is allowed; an unparsable value gives 0, the same as a
			// missing one.
			return t == null ? 0 : Long.parseLong(t.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static LocationInfo parseLocation(Node node) {
		LocationInfo info = new LocationInfo();
		info.city = text(node, "city");
		info.region = text(node, "region");
		info.country = text(node, "country");
		info.code = text(node, "code");
		Float lat = optFloat(node, "lat");
		Float lon = optFloat(node, "lon");
		// Coordinates are set only when both are present; otherwise info keeps the values
		// LocationInfo starts with.
		if (lat != null && lon != null) {
			info.latitude = lat.floatValue();
			info.longitude = lon.floatValue();
		}
		return info;
	}

	@Override
	public LocationInfo[] searchLocations(String query) {
		Element root = parse(request("search?q=" + encode(query) + "&provider=" + id));
		if (root == null) {
			return null;
		}
		ArrayList<LocationInfo> list = new ArrayList<LocationInfo>();
		NodeList nodes = root.getChildNodes();
		// Only direct children named location are kept; whitespace text nodes fail the name check
		// and are skipped.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if ("location".equals(n.getNodeName())) {
				list.add(parseLocation(n));
			}
		}
		// No matches give an empty array, which differs from the null returned for a failed
		// request.
		return list.toArray(new LocationInfo[list.size()]);
	}

	@Override
	public Location resolveLocation(LocationInfo info) {
		// Without a code the service can't be asked, so nothing is resolved.
		if (StringUtils.isEmpty(info.code)) {
			return null;
		}
		Element root = parse(request("location?code=" + encode(info.code) + "&provider=" + id));
		if (root == null) {
			return null;
		}
		LocationInfo resolved = parseLocation(root);
		// A latitude or longitude below -180 counts as unresolved and gives null.
		if (resolved.latitude < -180 || resolved.longitude < -180) {
			return null;
		}
		Location loc = new Location((String) null);
		loc.setLatitude(resolved.latitude);
		loc.setLongitude(resolved.longitude);
		return loc;
	}

	@Override
	public LocationInfo lookupLocation(Location location) {
		Element root = parse(request("geocode?lat=" + coord(location.getLatitude()) + "&lon="
				+ coord(location.getLongitude()) + "&provider=" + id));
		// Here the answer's root element is itself the location.
		return root == null ? null : parseLocation(root);
	}

	/**
	 * Condition bits of a service condition code; day selects sun over stars.
	 */
	static int conditionBits(String code, boolean day) {
		// The day flag affects only clear and partly_cloudy, the codes that show sun or stars.
		int sky = day ? WeatherConditionNames.SUN : WeatherConditionNames.STARS;
		if (code == null) {
			return 0;
		}
		if ("clear".equals(code)) {
			return sky;
		} else if ("partly_cloudy".equals(code)) {
			// partly_cloudy at night gives STARS | CLOUDS_LIGHT.
			return sky | WeatherConditionNames.CLOUDS_LIGHT;
		} else if ("cloudy".equals(code)) {
			return WeatherConditionNames.CLOUDS_MEDIUM;
		} else if ("overcast".equals(code)) {
			return WeatherConditionNames.CLOUDS_HEAVY;
		} else if ("fog".equals(code)) {
			return WeatherConditionNames.FOG;
		} else if ("light_rain".equals(code)) {
			return WeatherConditionNames.RAIN_LIGHT | WeatherConditionNames.CLOUDS_MEDIUM;
		} else if ("rain".equals(code)) {
			return WeatherConditionNames.RAIN_MEDIUM | WeatherConditionNames.CLOUDS_HEAVY;
		} else if ("heavy_rain".equals(code)) {
			return WeatherConditionNames.RAIN_HEAVY | WeatherConditionNames.CLOUDS_HEAVY;
		} else if ("thunderstorm".equals(code)) {
			// A thunderstorm combines three bits: thunder, medium rain and heavy clouds.
			return WeatherConditionNames.THUNDER | WeatherConditionNames.RAIN_MEDIUM
					| WeatherConditionNames.CLOUDS_HEAVY;
		} else if ("light_snow".equals(code)) {
			return WeatherConditionNames.SNOW_LIGHT | WeatherConditionNames.CLOUDS_MEDIUM;
		} else if ("snow".equals(code)) {
			return WeatherConditionNames.SNOW_MEDIUM | WeatherConditionNames.CLOUDS_HEAVY;
		} else if ("heavy_snow".equals(code)) {
			return WeatherConditionNames.SNOW_HEAVY | WeatherConditionNames.CLOUDS_HEAVY;
		}
		// An unknown word gives 0, the same as a null code: no condition bits.
		return 0;
	}

	private static ArrayList<Node> children(Node parent, String listName, String itemName) {
		ArrayList<Node> result = new ArrayList<Node>();
		// A missing list element gives an empty result, not null.
		Node list = parent == null ? null : WeatherParser.findChildNode(parent, listName);
		if (list != null) {
			NodeList nodes = list.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (itemName.equals(nodes.item(i).getNodeName())) {
					result.add(nodes.item(i));
				}
			}
		}
		return result;
	}

	/**
	 * The days (date, min, max; the mean of the two) or the hours (time, temp) of the forecast, each
	 * with its condition.
	 */
	private static ForecastDay[] samples(Node root, String listName, String itemName, String timeName) {
		ArrayList<Node> nodes = children(root, listName, itemName);
		ForecastDay[] result = new ForecastDay[nodes.size()];
		for (int i = 0; i < result.length; i++) {
			Node n = nodes.get(i);
			ForecastDay d = new ForecastDay();
			// timeName is "date" for days and "time" for hours; a missing time gives 0.
			d.date = getLong(n, timeName);
			d.tMin = optFloat(n, "min");
			d.tMax = optFloat(n, "max");
			// Days have min and max, so min 10 and max 16 give tAvg 13. Hours have only temp, and
			// a missing temp gives 0.
			d.tAvg = d.tMin != null && d.tMax != null ? (d.tMin + d.tMax) / 2 : getFloat(n, "temp");
			// Forecast samples always use the daytime sky, so a clear day shows sun.
			d.cond = conditionBits(text(n, "condition"), true);
			result[i] = d;
		}
		return result;
	}

	/**
	 * Reads &lt;weather provider=""&gt; with location, observed, tz_offset, sunrise, sunset (epoch ms),
	 * current (condition, condition_text, temp, feels_like, feels_like_title, wind_speed, wind_deg,
	 * humidity, pressure, visibility, dew_point), details_metric, details_imperial, forecast_url,
	 * days/day (date, min, max, condition), hours/hour (time, temp, condition), briefs/brief (type,
	 * text, temp).
	 */
	DayWeather parseWeather(Element root) {
		DayWeather w = new DayWeather();
		// A provider attribute in the answer takes precedence over this client's id.
		w.provider = root.hasAttribute("provider") ? root.getAttribute("provider") : id;
		Node loc = WeatherParser.findChildNode(root, "location");
		if (loc != null) {
			w.providerLocationName = text(loc, "city");
		}
		w.lastUpdate = getLong(root, "observed");
		w.tzOffset = getLong(root, "tz_offset");
		w.sunrise = getLong(root, "sunrise");
		w.sunset = getLong(root, "sunset");
		// Daytime when the observation falls in [sunrise, sunset): 12:00 between 06:00 and 20:00
		// is day. If all three times are missing they are all 0, and 0 < 0 fails, so it counts as
		// night.
		boolean day = w.lastUpdate >= w.sunrise && w.lastUpdate < w.sunset;

		Node cur = WeatherParser.findChildNode(root, "current");
		// Without a current block the whole answer is dropped, even though the times above were
		// already read.
		if (cur == null) {
			return null;
		}
		w.condition = conditionBits(text(cur, "condition"), day);
		w.conditionText = text(cur, "condition_text");
		w.temp = getFloat(cur, "temp");
		w.tempFeel = optFloat(cur, "feels_like");
		w.tempFeelTitle = text(cur, "feels_like_title");
		w.windSpeed = optFloat(cur, "wind_speed");
		String deg = text(cur, "wind_deg");
		// The degrees go to the parser as text; a missing tag leaves windDir null.
		w.windDir = deg == null ? null : WeatherParser.parseWindDirection(deg);
		w.humidity = optFloat(cur, "humidity");
		w.pressure = optFloat(cur, "pressure");
		w.visibility = optFloat(cur, "visibility");
		w.dewPoint = optFloat(cur, "dew_point");
		w.detailsMetric = text(root, "details_metric");
		w.detailsImperial = text(root, "details_imperial");
		w.forecastUrl = text(root, "forecast_url");

		w.forecast = samples(root, "days", "day", "date");
		// today's extremes come with the first day
		if (w.forecast.length > 0) {
			// Either extreme stays null when the first day lacks it.
			w.tempMin = w.forecast[0].tMin;
			w.tempMax = w.forecast[0].tMax;
		}

		w.hourly = samples(root, "hours", "hour", "time");

		ArrayList<Node> briefs = children(root, "briefs", "brief");
		w.brief = new ForecastBrief[briefs.size()];
		for (int i = 0; i < w.brief.length; i++) {
			Node n = briefs.get(i);
			ForecastBrief b = new ForecastBrief();
			// A missing or unparsable type gives 0.
			b.type = (int) getLong(n, "type");
			b.text = text(n, "text");
			b.temp = optFloat(n, "temp");
			w.brief[i] = b;
		}
		return w;
	}

	private DayWeather fetch(double lat, double lon) {
		Element root = parse(request("weather?lat=" + coord(lat) + "&lon=" + coord(lon)
				+ "&provider=" + id + "&units=metric"));
		// An answer whose root isn't weather, or that could not be fetched or parsed, gives null.
		if (root == null || !"weather".equals(root.getNodeName())) {
			return null;
		}
		DayWeather w = parseWeather(root);
		if (w != null) {
			Location l = new Location((String) null);
			l.setLatitude(lat);
			l.setLongitude(lon);
			// The hash is made from the requested coordinates, so it matches getLocationHash for
			// the same location.
			w.locationHash = getLocationHash(l);
		}
		return w;
	}

	@Override
	public DayWeather fetchDayWeather(GpsFix fix) {
		Location l = fix.toLocation();
		return fetch(l.getLatitude(), l.getLongitude());
	}

	@Override
	public WeatherInfo fetchWeather(Location location) {
		DayWeather w = fetch(location.getLatitude(), location.getLongitude());
		if (w == null) {
			return null;
		}
		WeatherInfo info = new WeatherInfo();
		info.lastUpdate = w.lastUpdate;
		info.condition = w.condition;
		info.conditionText = w.conditionText;
		info.conditionRaw = WeatherConditionNames.nameOf(w.condition);
		info.temp = w.temp;
		// With no feels-like value, the actual temperature is used.
		info.tempFeel = w.tempFeel != null ? w.tempFeel.floatValue() : w.temp;
		// The units are fixed because every weather request asks for units=metric.
		info.tempUnit = "C";
		info.wind = w.windSpeed != null ? w.windSpeed.floatValue() : 0f;
		// A missing direction becomes Unknown, so windDir is never null here.
		info.windDir = w.windDir != null ? w.windDir : com.oblatia.weather.WindDirection.Unknown;
		info.windUnit = "km/h";
		// Uses the place name the provider gave, not a name chosen for the place.
		info.locationName = w.providerLocationName;
		info.provider = w.provider;
		info.forecastUrl = w.forecastUrl;
		return info;
	}
}
