/*
 * Stand-in for the game's outside HTTP services: the ad service of cn.solrelin.adsystem.SolrelinAd
 * (/adver... loads an ad, /click... gives its click info) and the update server of
 * cn.solrelin.checkversion.CheckVersion (/version... gives the newest version). Each answer is the
 * data file of that name in the folder it is given (ad.xml, click.xml, version.xml; by default the
 * ones beside this file), read at each request. The app keeps its own hosts: runs reach this
 * server through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 * Run by itself: java -cp target/classes stubserver.StubServer [port [folder]]. See README.md.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer implements HttpHandler {
	private final HttpServer server;
	private final File dir;

	public StubServer(int port, File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = null;
		for (String name : new String[] { "adver", "click", "version" }) {
			if (path.startsWith("/" + name))
				file = new File(dir, (name.equals("adver") ? "ad" : name) + ".xml");
		}
		byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File dir = new File(args.length > 1 ? args[1] : "stubs/stubserver");
		new StubServer(port, dir);
		System.out.println("stand-in server on 127.0.0.1:" + port + " serving " + dir);
	}
}
