/*
 * Stand-in for the cross-promotion ad server that the "comercial" screen (AdScreen) reads from.
 * It answers a request for any path ending in .nfo with its one file ad.nfo, serves any other
 * file of this folder by name (the images <img>_<w>x<h>.png that ad.nfo offers) and 404 otherwise.
 * It listens on 127.0.0.1 only. Run from the project folder (or from this one):
 *   java stubs/adserver/AdServer.java [port]        (port 8777 unless given)
 * and point the game at it: mvn test -Dtest=Play -Dadserver=http://127.0.0.1:8777/ ...
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8777;
		// the folder of ad.nfo: stubs/adserver from the project folder, else the current folder
		Path folder = Path.of(Files.isRegularFile(Path.of("stubs/adserver/ad.nfo")) ? "stubs/adserver" : ".").toAbsolutePath();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		System.out.println("ad server stand-in on http://127.0.0.1:" + port + "/ serving " + folder);
	}

	static void answer(HttpExchange exchange, Path folder) throws java.io.IOException {
		String name = exchange.getRequestURI().getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		Path file = name.endsWith(".nfo") ? folder.resolve("ad.nfo") : folder.resolve(name);
		boolean found = !name.isEmpty() && Files.isRegularFile(file);
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (found ? file.getFileName() : "404"));
		byte[] body = found ? Files.readAllBytes(file) : "not found\n".getBytes();
		exchange.getResponseHeaders().set("Content-Type", !found || name.endsWith(".nfo") ? "text/plain; charset=utf-8"
				: name.endsWith(".png") ? "image/png" : "application/octet-stream");
		exchange.sendResponseHeaders(found ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
