package tcc.android.frp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.WebServices;

/** The host's part: the web-services stand-in as the app's HTTP proxy, the network and MediaPlayer. */
final class FrpHost {
	private static HttpServer server;

	/** Starts the stand-in once and makes it the app's HTTP proxy. */
	static synchronized void web() {
		if (server != null) {
			return;
		}
		try {
			server = WebServices.start(0, Paths.get("stubs/webdata"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Streams that MediaPlayer opens get 1 s of preparation, as a reachable station would; gives the sources opened. */
	static List<DataSource> streams() {
		web();
		List<DataSource> opened = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			opened.add(ds);
			return new ShadowMediaPlayer.MediaInfo(600000, 1000);
		});
		return opened;
	}

	static void offline(Context ctx) {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Sets the default TimeZone to one in which today's day of the month has this parity: a listed zone, or an offset out to 23:59, which reaches the day before or after. */
	static void dayParity(int parity) {
		List<String> ids = new ArrayList<String>(Arrays.asList(TimeZone.getAvailableIDs()));
		Collections.addAll(ids, "GMT-23:59", "GMT+23:59");
		for (String id : ids) {
			if (Calendar.getInstance(TimeZone.getTimeZone(id)).get(Calendar.DATE) % 2 == parity) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				return;
			}
		}
		throw new IllegalStateException("no time zone has that day now");
	}

	/** Runs the main looper until cond holds, in real time, for stream threads. */
	static void until(java.util.function.BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
