package testsupport;

import static org.junit.Assert.fail;

import com.oblatia.wallpapers.utils.NativeLogCollector;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What reached the native renderer stand-in, read from its internal log through NativeLogCollector.collect.
 */
public final class NativeLog {

	private NativeLog() {
	}

	public static List<String> lines() throws IOException {
		// Each read gets a new temporary directory, removed again below, so files from earlier
		// reads do not pile up.
		File dir = Files.createTempDirectory("jnilog").toFile();
		File[] logs = NativeLogCollector.collect(dir, new BufferedWriter(new StringWriter()));
		// collect answers null when there is no log; then there are no lines. Only the first file
		// returned is read.
		List<String> lines = logs == null ? new ArrayList<String>() : Files.readAllLines(logs[0].toPath());
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		return lines;
	}

	/** The lines of the renderer with this native handle, from its creation on. */
	public static List<String> of(long handle) throws IOException {
		// Handle 255 gives the tag "renderer 0xff "; the trailing space keeps 0xff from matching
		// 0xff0.
		String tag = "renderer 0x" + Long.toHexString(handle) + " ";
		List<String> all = lines();
		int from = 0;
		for (int i = 0; i < all.size(); i++) {
			// The last "created" line wins, so a handle reused by a later renderer yields only the
			// latest one's lines.
			if (all.get(i).startsWith(tag + "created")) {
				from = i;
			}
		}
		List<String> mine = new ArrayList<String>();
		for (String line : all.subList(from, all.size())) {
			if (line.startsWith(tag)) {
				mine.add(line.substring(tag.length()));
			}
		}
		return mine;
	}

	/** Waits up to 5 s for a line of this renderer that contains text; returns the renderer's lines. */
	public static List<String> await(long handle, String text) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			List<String> mine = of(handle);
			for (String line : mine) {
				if (line.contains(text)) {
					return mine;
				}
			}
			// Checked after the scan, so one last read is made once the deadline has passed.
			if (System.currentTimeMillis() > deadline) {
				fail("no \"" + text + "\" in " + mine);
			}
			Thread.sleep(20);
		}
	}

	public static boolean has(List<String> lines, String text) {
		for (String line : lines) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
