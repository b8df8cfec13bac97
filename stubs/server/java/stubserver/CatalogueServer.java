/*
 * Stand-in for the content catalogue server that HomeActivity talks to: a small static file
 * server over one folder (list XML, thumbnails, content zips). It honours "Range: bytes=a-b"
 * requests with 206 answers, so interrupted downloads can resume, and can hold its speed down to a
 * given number of bytes per second, so a download can be watched and stopped. With `ranges` off it
 * answers every request with the whole file, as servers without range support do. Every request is
 * kept in `requests` ("GET /path" plus the Range header, if any).
 *
 * Start: java stubs/server/java/stubserver/CatalogueServer.java [port] [folder] [bytesPerSecond]
 * (defaults 8080, stubs/server/catalogue, 0 = no limit); it listens on 127.0.0.1 only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogueServer {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public volatile int bytesPerSecond;
	public volatile boolean ranges = true;
	private final File root;
	private final HttpServer server;
	private PrintStream echo;

	public CatalogueServer(File root, int port, int bytesPerSecond) throws IOException {
		this.root = root.getCanonicalFile();
		this.bytesPerSecond = bytesPerSecond;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (range == null ? "" : " " + range);
		requests.add(line);
		if (echo != null)
			echo.println(line);
		try {
			File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			long length = file.length(), start = 0, end = length - 1;
			int status = 200;
			// Several ranges, or any other form, fail the match and get the whole file with 200.
			Matcher m = range == null || !ranges ? null : RANGE.matcher(range.trim());
			if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
				if (m.group(1).isEmpty()) {
					start = Math.max(0, length - Long.parseLong(m.group(2)));
				} else {
					start = Long.parseLong(m.group(1));
					if (!m.group(2).isEmpty())
						end = Math.min(end, Long.parseLong(m.group(2)));
				}
				// A reversed range such as "bytes=5-3" gets 416 here, whereas HTTP ignores it and
				// sends the whole file.
				if (start > end) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
			}
			String type = URLConnection.guessContentTypeFromName(file.getName());
			exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			long count = end - start + 1;
			exchange.sendResponseHeaders(status, count > 0 ? count : -1);
			try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
				in.seek(start);
				byte[] buffer = new byte[4096];
				while (count > 0) {
					int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
					if (n < 0)
						break;
					out.write(buffer, 0, n);
					out.flush();
					count -= n;
					int rate = bytesPerSecond;
					if (rate > 0)
						Thread.sleep(n * 1000L / rate);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client went away (a stopped download)
		} finally {
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/server/catalogue");
		int rate = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		CatalogueServer server = new CatalogueServer(folder, port, rate);
		server.echo = System.out;
		System.out.println("Serving " + server.root + " on http://127.0.0.1:" + server.port() + "/");
	}
}
