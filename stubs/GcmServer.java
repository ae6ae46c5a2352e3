// Stand-in for Google's GCM HTTP send endpoint (POST /gcm/send), which no machine here can reach.
// Run with the JDK alone: java stubs/GcmServer.java 8090; point the service at it with gcm.endpoint.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GcmServer {
	private static final Pattern TO = Pattern.compile("\"to\"\\s*:\\s*\"([^\"]*)\"");
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/gcm/send", ex -> {
			String key = ex.getRequestHeaders().getFirst("Authorization");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher to = TO.matcher(body);
			byte[] answer = new byte[0];
			int code = 401;
			if (!"POST".equals(ex.getRequestMethod())) {
				code = 405;
			} else if (key != null && key.startsWith("key=")) {
				// Any Authorization value starting with key= reaches here; GCM checks the API key
				// itself and answers 401 to an invalid one, which this stub never does.
				code = 200;
				long multicastID = ids.incrementAndGet();
				String result;
				// Only a "to" field counts as a target here, while GCM also accepts a
				// registration_ids list.
				if (to.find()) {
					String messageID = "0:" + ids.incrementAndGet();
					System.out.println("Delivered message " + messageID + " to " + to.group(1) + ": " + body);
					result = "\"success\":1,\"failure\":0,\"canonical_ids\":0,\"results\":[{\"message_id\":\"" + messageID + "\"}]";
				} else {
					result = "\"success\":0,\"failure\":1,\"canonical_ids\":0,\"results\":[{\"error\":\"MissingRegistration\"}]";
				}
				answer = ("{\"multicast_id\":" + multicastID + "," + result + "}").getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json");
			}
			ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		System.out.println("GCM stand-in listening on http://127.0.0.1:" + args[0] + "/gcm/send");
	}
}
