/*
 * A stand-in licence server for tests and trials: it listens on 127.0.0.1 only and refuses every
 * licence it is sent (HTTP 403), so it never lets a licence be installed.
 *
 * Run: java stubs/LicenseServer.java PORT   (PORT 0 takes a free port; the line it prints names it)
 * Point the installer at it with -Dlicense.server=http://127.0.0.1:PORT/activate
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LicenseServer {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				while (in.read() >= 0)
					;
				byte[] answer = "The licence key is not recognised.\n".getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				ex.sendResponseHeaders(403, answer.length);
				OutputStream out = ex.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		System.out.println("LicenseServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
		System.out.flush();
	}
}
