package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A queue of HTTP downloads run one after the other on its own thread. A download is written to
 * "target.tmp" and renamed to the target when complete, so an existing target is always whole.
 * Subclasses hear of queue and state changes on the download thread.
 */
public class Downloader {

	public enum State {
		Queued, Running, Done, Failed, Aborted
	}

	/**
	 * One download.
	 */
	public static class Status {
		public final String url;
		public final File file;
		public volatile Object tag;
		public volatile State state = State.Queued;
		/** Bytes received so far. */
		public volatile long received;
		/** Size announced by the server, -1 when unknown. */
		public volatile long total = -1;
		/**
		 * Set from other threads and polled by the transfer, hence volatile.
		 */
		volatile boolean abortRequested;
		volatile HttpURLConnection connection;
		final boolean lowPriority;

		public Status(String url, File file, Object tag) {
			this(url, file, tag, false);
		}

		Status(String url, File file, Object tag, boolean lowPriority) {
			this.url = url;
			this.file = file;
			this.tag = tag;
			this.lowPriority = lowPriority;
		}

		/**
		 * A total of 0 counts as unknown, like -1.
		 */
		public final boolean hasSize() {
			return total > 0;
		}

		public final boolean isInProgress() {
			State s = state;
			return s == State.Queued || s == State.Running;
		}

		/**
		 * The file lies in the folder of downloaded catalogue images.
		 */
		public final boolean isRemote() {
			File dir = RemoteFiles.getDownloadDir();
			return file != null && dir != null && dir.equals(file.getParentFile());
		}

		/**
		 * Stops the download; a running one ends as Aborted.
		 */
		public final void abort() {
			// A download still queued keeps the flag and ends as Aborted once its transfer starts.
			abortRequested = true;
			HttpURLConnection c = connection;
			if (c != null) {
				c.disconnect();
			}
		}

		@Override
		public String toString() {
			return "Download[" + url + " -> " + file + " " + state + " " + received + "/" + total + "]";
		}
	}

	/**
	 * Receives progress of a transfer.
	 */
	public interface ProgressListener {
		void onProgress(Status status);
	}

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** Downloads waiting or running, in the order they run. */
	public final Collection<Status> queue = new ConcurrentLinkedQueue<Status>();
	/**
	 * The latest status per target. Entries are never removed, so getStatus still answers after a
	 * download ends.
	 */
	private final ConcurrentHashMap<File, Status> byFile = new ConcurrentHashMap<File, Status>();
	private Thread worker;
	/**
	 * The download being transferred, guarded by this; cancelAll leaves it in the queue.
	 */
	private Status running;

	public Downloader() {
	}

	/**
	 * Queues url for target. Low-priority downloads run after the others. A target already
	 * queued or running is not queued twice; its tag becomes the new one.
	 */
	public Status enqueue(String url, boolean lowPriority, File target, Object tag) {
		Status status;
		synchronized (this) {
			// Lookup and insert share the lock, so two calls for one target can't both queue it.
			Status existing = byFile.get(target);
			if (existing != null && existing.isInProgress()) {
				existing.tag = tag;
				return existing;
			}
			status = new Status(url, target, tag, lowPriority);
			byFile.put(target, status);
			queue.add(status);
			// next() clears worker under this same lock when the queue runs dry, so a new thread
			// starts only once the old one is leaving.
			if (worker == null) {
				worker = new Thread(new Runnable() {
					@Override
					public void run() {
						work();
					}
				}, "Downloader");
				worker.setDaemon(true);
				worker.start();
			}
		}
		// Fired outside the lock, so a subclass callback can't block the worker.
		onQueueChanged(status);
		return status;
	}

	/**
	 * The last download for the file, or null.
	 */
	public Status getStatus(File file) {
		return file == null ? null : byFile.get(file);
	}

	/**
	 * Drops every waiting download (they end as Aborted) and, if asked, stops the running one.
	 */
	public void cancelAll(boolean interruptRunning) {
		ArrayList<Status> dropped = new ArrayList<Status>();
		synchronized (this) {
			for (Status s : queue) {
				// The running download stays queued; work() removes it when its transfer ends.
				if (s != running) {
					dropped.add(s);
				}
			}
			queue.removeAll(dropped);
			if (interruptRunning && running != null) {
				running.abort();
			}
		}
		// States change and callbacks fire only after the lock is released.
		for (Status s : dropped) {
			s.state = State.Aborted;
			onQueueChanged(s);
			onStatusChanged(s);
		}
	}

	private Status next() {
		synchronized (this) {
			Status pick = null;
			// The first normal download wins, else the oldest low-priority one: queue [low A,
			// normal B, low C] picks B.
			for (Status s : queue) {
				if (!s.lowPriority) {
					pick = s;
					break;
				}
				if (pick == null) {
					pick = s;
				}
			}
			running = pick;
			if (pick == null) {
				worker = null;
			}
			return pick;
		}
	}

	private void work() {
		Status s;
		while ((s = next()) != null) {
			s.state = State.Running;
			onStatusChanged(s);
			// transfer leaves the final state in s.
			transfer(s, null);
			// Removed only after the transfer, so the queue still lists the running download.
			synchronized (this) {
				queue.remove(s);
				running = null;
			}
			onQueueChanged(s);
			onStatusChanged(s);
		}
	}

	/**
	 * Called on the download thread when a download joined or left the queue.
	 */
	protected void onQueueChanged(Status status) {
	}

	/**
	 * Called on the download thread when a download changed its state.
	 */
	protected void onStatusChanged(Status status) {
	}

	/**
	 * Downloads status.url into status.file and leaves the result in status.state (Done, Failed
	 * or Aborted). Runs on the calling thread; the listener hears of every chunk.
	 */
	public static void transfer(Status status, ProgressListener listener) {
		// For "a/photo.jpg" the partial file is "a/photo.jpg.tmp".
		File tmp = new File(status.file.getPath() + ".tmp");
		HttpURLConnection c = null;
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			if (status.url == null) {
				throw new IOException("No address to download " + status.file);
			}
			File dir = status.file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			c = (HttpURLConnection) new URL(status.url).openConnection();
			// Published so abort() on another thread can disconnect it.
			status.connection = c;
			c.setConnectTimeout(CONNECT_TIMEOUT);
			c.setReadTimeout(READ_TIMEOUT);
			c.setUseCaches(false);
			// An abort that came before the connection was published is caught here, before the
			// request is sent.
			if (status.abortRequested) {
				throw new InterruptedIOException("aborted");
			}
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + status.url);
			}
			// getContentLength gives -1 when the length is absent or beyond int range.
			status.total = c.getContentLength();
			status.received = 0;
			in = c.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[16 * 1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				if (status.abortRequested || Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException("aborted");
				}
				out.write(buf, 0, n);
				status.received += n;
				if (listener != null) {
					listener.onProgress(status);
				}
			}
			// A disconnect from abort() can end the read loop like a normal end of stream; this
			// keeps a cut transfer from being renamed into place.
			if (status.abortRequested) {
				throw new InterruptedIOException("aborted");
			}
			// Closed before the size check and the rename, so every byte is written out first.
			out.close();
			out = null;
			// Only checked when the length is known; with -1 any length is accepted.
			if (status.total > 0 && status.received != status.total) {
				throw new IOException("Incomplete download of " + status.url);
			}
			// The old target goes first; if the rename then fails, the target is gone and the
			// download ends as Failed.
			if (status.file.exists()) {
				status.file.delete();
			}
			if (!tmp.renameTo(status.file)) {
				throw new IOException("Can't rename " + tmp);
			}
			ok = true;
			status.state = State.Done;
		} catch (Exception e) {
			// Any failure after abort() counts as Aborted and is not logged.
			if (status.abortRequested || e instanceof InterruptedIOException) {
				status.state = State.Aborted;
			} else {
				Logger.error("Download failed: " + status.url, e);
				status.state = State.Failed;
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ignored) {
			}
			if (c != null) {
				c.disconnect();
			}
			status.connection = null;
			// The partial file never outlives a failed or aborted transfer.
			if (!ok) {
				tmp.delete();
			}
		}
	}

	/**
	 * MD5 of the file as lowercase hex; null when it can't be read.
	 */
	public static String hash(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[16 * 1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			byte[] d = md.digest();
			StringBuilder sb = new StringBuilder(d.length * 2);
			for (byte b : d) {
				// Two hex digits per byte; MD5's 16 bytes give 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
