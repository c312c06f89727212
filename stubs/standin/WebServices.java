/*
 * Stand-in for the app's web services, which can't be had here: the station host's version and
 * station-list calls, the photo host's photo list, and the stream and photo files they name.
 * It listens on 127.0.0.1 and answers from the data folder (stubs/webdata):
 *   /getappver_and.php            [{"version":...}] from version.txt
 *   /frp/get_stations_and.php     [{"source":line},...] from stations_<lang>.txt
 *   /frp/get_photoinfo_frp.php    [{"NID","ALIAS","TITLE","URL"},...] from photos.txt (NID|ALIAS|TITLE|URL)
 *   any other path                that file of the data folder, or 404
 * The app keeps its host names: it reaches this server as its HTTP proxy (http.proxyHost=127.0.0.1,
 * http.proxyPort=the port), so the whole URL comes in the request line and its path is used.
 * Alone: java stubs/standin/WebServices.java [port] [data folder]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class WebServices {

	/** Starts the server on 127.0.0.1 (port 0 picks a free one); getAddress().getPort() tells it. */
	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, data));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/webdata");
		HttpServer server = start(port, data);
		System.out.println("web services stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", data " + data.toAbsolutePath());
	}

	private static void answer(HttpExchange exchange, Path data) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] body = null;
		try {
			if (path.equals("/getappver_and.php")) {
				body = json(lines(data.resolve("version.txt")), new String[] { "version" });
			} else if (path.equals("/frp/get_stations_and.php")) {
				String lang = query != null && query.contains("lang=zh") ? "zh" : "en";
				body = json(lines(data.resolve("stations_" + lang + ".txt")), new String[] { "source" });
			} else if (path.equals("/frp/get_photoinfo_frp.php")) {
				body = json(lines(data.resolve("photos.txt")), new String[] { "NID", "ALIAS", "TITLE", "URL" });
			} else {
				Path file = data.resolve(path.substring(1)).normalize();
				if (Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
					// as plain bytes: the JDK's getContent() then gives an InputStream, as Android's does
					exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				}
			}
		} catch (IOException e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static List<String> lines(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		lines.removeIf(String::isEmpty);
		return lines;
	}

	/** One JSON object a line: with one field the whole line, else the line's |-separated parts. */
	private static byte[] json(List<String> lines, String[] fields) {
		StringBuilder sb = new StringBuilder("[");
		for (String line : lines) {
			String[] parts = fields.length == 1 ? new String[] { line } : line.split("\\|", -1);
			sb.append(sb.length() > 1 ? ",{" : "{");
			for (int i = 0; i < fields.length && i < parts.length; i++) {
				sb.append(i > 0 ? "," : "").append(quote(fields[i])).append(':').append(quote(parts[i]));
			}
			sb.append('}');
		}
		return sb.append(']').toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
