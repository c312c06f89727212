/*
 * Stand-in for the MMS/WMA stream-player library, which no registry here serves.
 * It reads the stream on its own thread (an mms:// URL is read as http:// with the same host and
 * path), plays nothing aloud, and reports to the PlayerCallback as the library does. Buffered time
 * is the bytes read at a nominal 64 kbit/s, up to the audio buffer's capacity; once that is full,
 * reading keeps to the nominal rate.
 */
package tcc.android.frp;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

public class MmsPlayer {
	private static final int BYTES_PER_SECOND = 64000 / 8;

	private final ArrayDecoder decoder;
	private final PlayerCallback callback;
	private final int audioBufferCapacityMs;
	private final int decodeBufferCapacityMs;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean stopped;
	private Thread reader;

	public MmsPlayer(ArrayDecoder decoder, PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.decoder = decoder;
		this.callback = callback;
		this.audioBufferCapacityMs = audioBufferCapacityMs;
		this.decodeBufferCapacityMs = decodeBufferCapacityMs;
	}

	public void playAsync(final String url) {
		reader = new Thread("MmsPlayer") {
			@Override
			public void run() {
				play(url.startsWith("mms://") ? "http://" + url.substring("mms://".length()) : url);
			}
		};
		reader.start();
	}

	public void stop() {
		stopped = true;
		if (reader != null) {
			reader.interrupt();
		}
	}

	private void play(String url) {
		long read = 0;
		int bufferedMs = 0;
		try (InputStream in = new URL(url).openStream()) {
			byte[] chunk = new byte[BYTES_PER_SECOND * decodeBufferCapacityMs / 1000];
			int n;
			while (!stopped && (n = in.read(chunk)) > 0) {
				if (read == 0) {
					main.post(callback::playerStarted);
				}
				read += n;
				if (bufferedMs == audioBufferCapacityMs) {
					Thread.sleep(n * 1000L / BYTES_PER_SECOND);
				}
				bufferedMs = (int) Math.min(read * 1000 / BYTES_PER_SECOND, audioBufferCapacityMs);
				final int ms = bufferedMs;
				main.post(() -> callback.playerPCMFeedBuffer(true, ms, audioBufferCapacityMs));
			}
		} catch (InterruptedException e) {
			// stop() was called while waiting
		} catch (Exception e) {
			if (!stopped) {
				callback.playerException(e);
				return;
			}
		}
		final int perf = bufferedMs * 100 / audioBufferCapacityMs;
		main.post(() -> callback.playerStopped(perf));
	}
}
