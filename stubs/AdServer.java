/*
 * Stand-in for the ad server (the real ad service is not rebuilt here), for trying the SDK on
 * this machine. It answers /vmvast.php with a VAST document from FOLDER, with its own address put
 * in for {host}; serves the folder's other files (media and images); answers any other path, the
 * tracking beacons among them, with 200 and an empty body; and prints each request line.
 *
 * Run: java stubs/AdServer.java PORT FOLDER [VAST-FILE]   (VAST-FILE defaults to linear.xml)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path folder = Paths.get(args[1]).toAbsolutePath().normalize();
		String vastFile = args.length > 2 ? args[2] : "linear.xml";
		InetAddress loopback = InetAddress.getLoopbackAddress();
		String host = "http://" + loopback.getHostAddress() + ":" + port;

		HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		server.createContext("/", exchange -> {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			System.out.flush();
			String path = exchange.getRequestURI().getPath();
			byte[] body = new byte[0];
			if (path.equals("/vmvast.php")) {
				body = Files.readString(folder.resolve(vastFile)).replace("{host}", host).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/xml");
			} else {
				Path file = folder.resolve(path.substring(1)).normalize();
				if (file.startsWith(folder) && Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
				}
			}
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("ad server stand-in on " + host + ", serving " + folder);
	}
}
