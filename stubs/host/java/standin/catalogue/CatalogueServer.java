// Stand-in for the outside wallpaper catalogue server the image selector's Download page talks to
// (the string resource remote_base_url points here). A JDK HttpServer on 127.0.0.1 serving the
// image files of a folder it is given: the index images.json lists them, thumbs/<name> is each
// image scaled down (its MD5 in the index), full/<name> the file itself (with Content-Length);
// a file changed in the last week is marked new. Anything else is 404.
package standin.catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class CatalogueServer {

	/** Longest side of a thumbnail. */
	public static final int THUMB_SIZE = 180;
	/** Files changed within this time are marked new. */
	public static final long NEW_FOR_MS = 7L * 24 * 60 * 60 * 1000;

	private final File folder;
	private final String host;
	private final int requestedPort;
	private final String basePath;
	private final Map<String, byte[]> thumbs = new ConcurrentHashMap<String, byte[]>();
	private volatile int chunkDelayMs;
	private HttpServer server;
	private ExecutorService executor;

	/**
	 * A server of the images in folder at the address the app uses, e.g. the value of
	 * R.string.remote_base_url.
	 */
	public CatalogueServer(File folder, String baseUrl) {
		this.folder = folder;
		URI uri = URI.create(baseUrl);
		host = uri.getHost() != null ? uri.getHost() : "127.0.0.1";
		requestedPort = uri.getPort() > 0 ? uri.getPort() : 80;
		String path = uri.getPath() == null ? "" : uri.getPath();
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		basePath = path;
	}

	/** The image files served, by name. */
	public List<File> images() {
		ArrayList<File> result = new ArrayList<File>();
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				String n = f.getName().toLowerCase();
				if (f.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png"))) {
					result.add(f);
				}
			}
		}
		return result;
	}

	/** The index, computed from the folder as it is now. */
	public String index() throws IOException {
		StringBuilder index = new StringBuilder("{\"images\":[");
		long now = System.currentTimeMillis();
		boolean first = true;
		for (File f : images()) {
			if (!first) {
				index.append(',');
			}
			first = false;
			index.append("{\"name\":\"").append(f.getName()).append("\",\"path\":\"full\",\"thumb\":\"thumbs\",")
					.append("\"thumbHash\":\"").append(md5(thumb(f))).append("\",\"new\":")
					.append(now - f.lastModified() < NEW_FOR_MS).append('}');
		}
		return index.append("]}").toString();
	}

	/** The thumbnail of an image file: scaled to THUMB_SIZE on its longer side, as JPEG. */
	public byte[] thumb(File image) throws IOException {
		String key = image.getName() + "@" + image.lastModified() + "/" + image.length();
		byte[] cached = thumbs.get(key);
		if (cached != null) {
			return cached;
		}
		BufferedImage src = ImageIO.read(image);
		if (src == null) {
			throw new IOException("Not an image: " + image);
		}
		float k = Math.min(1f, (float) THUMB_SIZE / Math.max(src.getWidth(), src.getHeight()));
		int w = Math.max(1, Math.round(src.getWidth() * k));
		int h = Math.max(1, Math.round(src.getHeight() * k));
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, "jpg", out);
		byte[] bytes = out.toByteArray();
		thumbs.put(key, bytes);
		return bytes;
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
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Slows full images down: the body goes out in 8 KB pieces with this pause after each, so a
	 * client can watch the progress (0 = full speed).
	 */
	public void setChunkDelayMs(int ms) {
		chunkDelayMs = ms;
	}

	/** The body for a path below the base; null when there is none. */
	private byte[] body(String rel) throws IOException {
		if (rel.equals("images.json")) {
			return index().getBytes(StandardCharsets.UTF_8);
		}
		int slash = rel.indexOf('/');
		if (slash < 0 || rel.indexOf('/', slash + 1) >= 0) {
			return null;
		}
		String dir = rel.substring(0, slash);
		File file = new File(folder, rel.substring(slash + 1));
		if (!images().contains(file)) {
			return null;
		}
		if (dir.equals("full")) {
			return Files.readAllBytes(file.toPath());
		}
		return dir.equals("thumbs") ? thumb(file) : null;
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			String rel = path.length() > basePath.length() ? path.substring(basePath.length()) : "";
			while (rel.startsWith("/")) {
				rel = rel.substring(1);
			}
			rel = URLDecoder.decode(rel, "UTF-8");
			byte[] body = "GET".equals(exchange.getRequestMethod()) ? body(rel) : null;
			if (body == null) {
				byte[] msg = ("not found: " + rel).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(404, msg.length);
				exchange.getResponseBody().write(msg);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", rel.endsWith(".json") ? "application/json; charset=utf-8"
					: rel.toLowerCase().endsWith(".png") && rel.startsWith("full/") ? "image/png" : "image/jpeg");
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
}
