// Stand-in for the CFPM and ELCM REST services, outside servers that can't be had here:
// a small JSON store on the JDK's own HTTP server, listening on this machine only.
// POST <path> stores the JSON object it is sent under a new id and answers 201 with the object and its id;
// GET, PUT and DELETE <path>/<id> return, replace or remove it, and answer 404 when there is none.
// Run: java stubs/restStub.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class restStub {

	static Map<String, String> store = new ConcurrentHashMap<>();
	static AtomicInteger lastId = new AtomicInteger(1000);

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", restStub::handle);
		server.start();
		System.out.println("REST stand-in listening on port " + args[0]);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		String id = path.substring(path.lastIndexOf('/') + 1);
		int status = 404;
		String answer = "{\"error\":\"" + path + " not found\"}";

		if (method.equals("POST")) {
			id = String.valueOf(lastId.incrementAndGet());
			answer = withId(body, id);
			store.put(path + "/" + id, answer);
			status = 201;
		} else if (store.containsKey(path)) {
			status = 200;
			if (method.equals("GET")) {
				answer = store.get(path);
			} else if (method.equals("PUT")) {
				answer = withId(body, id);
				store.put(path, answer);
			} else if (method.equals("DELETE")) {
				answer = store.remove(path);
			} else {
				status = 405;
				answer = "{\"error\":\"" + method + " not allowed\"}";
			}
		}
		System.out.println(method + " " + path + " -> " + status);

		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// The JSON object sent, with "id" as its first field
	static String withId(String body, String id) {
		String fields = body.startsWith("{") ? body.substring(1).trim() : "}";
		return "{\"id\":" + id + (fields.startsWith("}") ? "" : ",") + fields;
	}
}
