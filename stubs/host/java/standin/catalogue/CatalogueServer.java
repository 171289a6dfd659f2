// Stand-in for the outside wallpaper catalogue server the image selector's Download page talks to
// (the string resource remote_base_url points here). A JDK HttpServer on 127.0.0.1 that paints its
// wallpapers itself (Java2D, written as JPEG) and serves the index images.json, the thumbnails
// (thumbs/<name>, MD5 of each in the index) and the full images (full/<name>, with
// Content-Length); anything else is 404. Run: java standin.catalogue.CatalogueServer [baseUrl]
// (default http://127.0.0.1:8766/catalogue).
package standin.catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public final class CatalogueServer {

	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8766/catalogue";

	/** name, top colour, bottom colour, shape, marked new */
	static final Object[][] WALLPAPERS = {
			{ "aurora.jpg", 0x0b1d3a, 0x1fa37a, "waves", true },
			{ "dunes.jpg", 0xf2b25c, 0x8c4a1e, "hills", false },
			{ "lagoon.jpg", 0x39c4d6, 0x0a3d62, "circles", true },
			{ "ember.jpg", 0x2b0505, 0xd9480f, "circles", false },
			{ "meadow.jpg", 0x9bd770, 0x2f6b1f, "hills", false },
			{ "nightfall.jpg", 0x120a2e, 0x5b3a8c, "stars", false },
	};

	public static final int FULL_WIDTH = 1440;
	public static final int FULL_HEIGHT = 1280;
	public static final int THUMB_WIDTH = 180;
	public static final int THUMB_HEIGHT = 160;

	private final String host;
	private final int requestedPort;
	private final String basePath;
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private volatile int chunkDelayMs;
	private HttpServer server;

	/**
	 * A server for the address the app uses, e.g. the value of R.string.remote_base_url.
	 */
	public CatalogueServer(String baseUrl) {
		URI uri = URI.create(baseUrl);
		host = uri.getHost() != null ? uri.getHost() : "127.0.0.1";
		requestedPort = uri.getPort() > 0 ? uri.getPort() : 80;
		String path = uri.getPath() == null ? "" : uri.getPath();
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		basePath = path;
		build();
	}

	/**
	 * A server on a port of its own (0 = any free port) under the given path.
	 */
	public CatalogueServer(int port, String basePath) {
		host = "127.0.0.1";
		requestedPort = port;
		String path = basePath == null ? "" : basePath;
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		this.basePath = path.length() == 0 || path.startsWith("/") ? path : "/" + path;
		build();
	}

	private void build() {
		StringBuilder index = new StringBuilder("{\"images\":[");
		for (int i = 0; i < WALLPAPERS.length; i++) {
			Object[] w = WALLPAPERS[i];
			String name = (String) w[0];
			byte[] full = jpeg(paint(FULL_WIDTH, FULL_HEIGHT, w, i));
			byte[] thumb = jpeg(paint(THUMB_WIDTH, THUMB_HEIGHT, w, i));
			files.put("full/" + name, full);
			files.put("thumbs/" + name, thumb);
			if (i > 0) {
				index.append(',');
			}
			index.append("{\"name\":\"").append(name).append("\",\"path\":\"full\",\"thumb\":\"thumbs\",")
					.append("\"thumbHash\":\"").append(md5(thumb)).append("\",\"new\":").append(w[4]).append('}');
		}
		index.append("]}");
		files.put("images.json", index.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Paints one wallpaper: a vertical gradient with shapes placed from a seed, so every size of
	 * it shows the same picture.
	 */
	static BufferedImage paint(int width, int height, Object[] spec, int seed) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color top = new Color((Integer) spec[1]);
		Color bottom = new Color((Integer) spec[2]);
		g.setPaint(new GradientPaint(0, 0, top, 0, height, bottom));
		g.fillRect(0, 0, width, height);
		Random rnd = new Random(seed * 7919L + 17);
		String shape = (String) spec[3];
		float s = width / 1440f;
		if ("circles".equals(shape)) {
			for (int i = 0; i < 9; i++) {
				float r = (60 + rnd.nextInt(220)) * s;
				float x = rnd.nextFloat() * width, y = rnd.nextFloat() * height;
				g.setColor(new Color(255, 255, 255, 40 + rnd.nextInt(60)));
				g.fill(new Ellipse2D.Float(x - r, y - r, 2 * r, 2 * r));
			}
		} else if ("hills".equals(shape)) {
			for (int layer = 0; layer < 3; layer++) {
				Path2D.Float p = new Path2D.Float();
				float base = height * (0.55f + 0.15f * layer);
				p.moveTo(0, height);
				for (int x = 0; x <= width; x += Math.max(1, width / 48)) {
					double y = base - Math.sin(x / (float) width * Math.PI * (2 + layer) + rnd.nextFloat() * 0.2) * height * 0.08;
					p.lineTo(x, (float) y);
				}
				p.lineTo(width, height);
				p.closePath();
				g.setColor(new Color(0, 0, 0, 50 + 30 * layer));
				g.fill(p);
			}
		} else if ("waves".equals(shape)) {
			g.setStroke(new BasicStroke(Math.max(1f, 14 * s)));
			for (int band = 0; band < 5; band++) {
				Path2D.Float p = new Path2D.Float();
				float base = height * (0.2f + 0.12f * band);
				p.moveTo(0, base);
				for (int x = 0; x <= width; x += Math.max(1, width / 64)) {
					p.lineTo(x, (float) (base + Math.sin(x / (float) width * Math.PI * 3 + band) * height * 0.05));
				}
				g.setColor(new Color(120, 255, 200, 60 + 25 * band));
				g.draw(p);
			}
		} else {
			for (int i = 0; i < 120; i++) {
				float r = (1 + rnd.nextInt(4)) * s + 0.5f;
				float x = rnd.nextFloat() * width, y = rnd.nextFloat() * height * 0.8f;
				g.setColor(new Color(255, 255, 230, 120 + rnd.nextInt(135)));
				g.fill(new Ellipse2D.Float(x - r, y - r, 2 * r, 2 * r));
			}
		}
		g.dispose();
		return img;
	}

	static byte[] jpeg(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(img, "jpg", out)) {
				throw new IllegalStateException("No JPEG writer");
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized CatalogueServer start() throws IOException {
		if (server != null) {
			return this;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), requestedPort), 0);
		server.createContext(basePath.length() == 0 ? "/" : basePath, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return server != null ? server.getAddress().getPort() : requestedPort;
	}

	/**
	 * The address to give the app (what remote_base_url holds).
	 */
	public String getBaseUrl() {
		return "http://" + host + ":" + getPort() + basePath;
	}

	/**
	 * Slows full images down: the body goes out in 8 KB pieces with this pause after each, so a
	 * client can watch the progress (0 = full speed).
	 */
	public void setChunkDelayMs(int ms) {
		chunkDelayMs = ms;
	}

	/** Names of the wallpapers served. */
	public static List<String> names() {
		ArrayList<String> names = new ArrayList<String>();
		for (Object[] w : WALLPAPERS) {
			names.add((String) w[0]);
		}
		return names;
	}

	/** Bytes served for a path below the base, e.g. "full/aurora.jpg"; null when unknown. */
	public byte[] getFile(String relativePath) {
		byte[] b = files.get(relativePath);
		return b == null ? null : b.clone();
	}

	/** Paths requested so far (below the base), in order. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			String rel = path.length() > basePath.length() ? path.substring(basePath.length()) : "";
			while (rel.startsWith("/")) {
				rel = rel.substring(1);
			}
			rel = URLDecoder.decode(rel, "UTF-8");
			requests.add(rel);
			byte[] body = files.get(rel);
			if (body == null || !"GET".equals(exchange.getRequestMethod())) {
				byte[] msg = ("not found: " + rel).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(404, msg.length);
				exchange.getResponseBody().write(msg);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type",
					rel.endsWith(".json") ? "application/json; charset=utf-8" : "image/jpeg");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			int delay = rel.startsWith("full/") ? chunkDelayMs : 0;
			if (delay <= 0) {
				out.write(body);
			} else {
				for (int off = 0; off < body.length; off += 8192) {
					out.write(body, off, Math.min(8192, body.length - off));
					out.flush();
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			exchange.close();
		}
	}

	public static void main(String[] args) throws Exception {
		CatalogueServer s = new CatalogueServer(args.length > 0 ? args[0] : DEFAULT_BASE_URL).start();
		System.out.println("Wallpaper catalogue stand-in at " + s.getBaseUrl());
	}
}
