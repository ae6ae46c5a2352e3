/*
 * Spring Boot integration tests that drive the NFC auth REST endpoints through MockMvc and seed
 * records straight into the shared repository. Before the context is built, a JDK HttpServer on a
 * random loopback port imitates the GCM send endpoint, and its URL is registered as gcm.endpoint.
 * Static fields let each test choose the fake's status code and read back the last request body.
 * One test instead boots Main on a free port and reads the seeded records over real HTTP.
 */
package com.td.auth.nfc;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.sun.net.httpserver.HttpServer;
import com.td.auth.nfc.bean.NFCAuthBean;
import com.td.auth.nfc.resource.NFCAuthBeanRepo;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(classes = Main.class)
@AutoConfigureMockMvc
class NFCAuthTest {
	static HttpServer gcm;
	/**
	 * Status code the fake GCM answers with. Only 200 gets a JSON body; any other code gets an
	 * empty one.
	 */
	static int gcmAnswer;
	/**
	 * Raw body of the most recent request the fake received, overwritten on each call.
	 */
	static String gcmBody;

	@Autowired
	MockMvc mvc;
	@Autowired
	NFCAuthBeanRepo repo;

	/**
	 * Runs before the application context is built, so the server is started here and its
	 * OS-chosen port is known when gcm.endpoint is registered.
	 */
	@DynamicPropertySource
	static void gcmEndpoint(DynamicPropertyRegistry registry) throws Exception {
		gcm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gcm.createContext("/gcm/send", ex -> {
			gcmBody = new String(ex.getRequestBody().readAllBytes());
			byte[] answer = "{\"multicast_id\":1,\"success\":1,\"failure\":0,\"canonical_ids\":0,\"results\":[{\"message_id\":\"0:1\"}]}".getBytes();
			// A length of -1 tells HttpServer that no body follows, which matches the empty write
			// on the next line for non-200 codes.
			ex.sendResponseHeaders(gcmAnswer, gcmAnswer == 200 ? answer.length : -1);
			ex.getResponseBody().write(gcmAnswer == 200 ? answer : new byte[0]);
			ex.close();
		});
		gcm.start();
		registry.add("gcm.endpoint", () -> "http://127.0.0.1:" + gcm.getAddress().getPort() + "/gcm/send");
	}

	/**
	 * Posts the JSON string as application/json to the path and returns the result for chained
	 * expectations.
	 */
	ResultActions send(String path, String json) throws Exception {
		return mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(json));
	}

	@Test
	void mainStartsAndSeedsOneRecord() throws Exception {
		int port;
		// Binding port 0 gets a free port from the OS, and the socket is closed before Main binds
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// server.port is set only around the Main.main call and cleared right after, so it does
		// not carry over to later contexts in the same JVM.
		System.setProperty("server.port", "" + port);
		Main.main(new String[0]);
		System.clearProperty("server.port");
		String records = new RestTemplate().getForObject("http://localhost:" + port + "/nfcauth", String.class);
		// The seeded record must list connect ID W0A0V801, and its card RFID must not appear in
		// the listing at all.
		assertTrue(records.contains("\"deviceID\":\"1234\",\"connectID\":\"W0A0V801\"") && !records.contains("rfid1234"), records);
	}

	@Test
	void registerThenList() throws Exception {
		send("/nfcauth/reg", "{\"deviceID\":\"d1\",\"cardRFID\":\"c1\",\"connectID\":\"abc\",\"androidPushID\":\"p1\"}")
				.andExpect(content().json("{\"status\":\"success\"}"));
		// Registered as abc but listed as ABC, so the connect ID is stored upper-cased.
		mvc.perform(get("/nfcauth")).andExpect(jsonPath("$[?(@.deviceID=='d1')].connectID").value("ABC"));
		// A lower-case query still matches exactly one record, and cardRFID is left out of the
		// listing.
		mvc.perform(get("/nfcauth?connectID=abc")).andExpect(jsonPath("$[0].cardRFID").doesNotExist())
				.andExpect(jsonPath("$.length()").value(1));
		send("/nfcauth/auth", "{\"deviceID\":\"d1\",\"cardRFID\":\"c1\"}").andExpect(jsonPath("$.status").value("success"));
	}

	@Test
	void authenticateThenCheckOnce() throws Exception {
		// Saves through the repository directly, without going through /nfcauth/reg.
		repo.save(new NFCAuthBean("1234", "rfid1234", "w0a0v801", "pushID1234"));
		// Both a wrong card and an empty device ID must fail.
		send("/nfcauth/auth", "{\"deviceID\":\"1234\",\"cardRFID\":\"other\"}").andExpect(jsonPath("$.status").value("fail"));
		send("/nfcauth/auth", "{\"deviceID\":\"\",\"cardRFID\":\"rfid1234\"}").andExpect(jsonPath("$.status").value("fail"));
		// A check before any successful auth fails.
		mvc.perform(get("/nfcauth/auth?connectID=w0a0v801")).andExpect(jsonPath("$.status").value("fail"));
		send("/nfcauth/auth", "{\"deviceID\":\"1234\",\"cardRFID\":\"rfid1234\"}").andExpect(jsonPath("$.status").value("success"));
		// The first check after a successful auth succeeds and the next one fails, so each success
		// is used up by a single check.
		mvc.perform(get("/nfcauth/auth?connectID=w0a0v801")).andExpect(jsonPath("$.status").value("success"));
		mvc.perform(get("/nfcauth/auth?connectID=w0a0v801")).andExpect(jsonPath("$.status").value("fail"));
		mvc.perform(get("/nfcauth/auth")).andExpect(jsonPath("$.status").value("fail"));
	}

	@Test
	void pushThroughGcm() throws Exception {
		// A connect ID with no record gives noreg.
		send("/nfcauth/gcmpush", "{\"connectID\":\"nobody\"}").andExpect(jsonPath("$.status").value("noreg"));
		repo.save(new NFCAuthBean("d2", "c2", "push", "token2"));
		gcmAnswer = 200;
		send("/nfcauth/gcmpush", "{\"connectID\":\"push\"}").andExpect(jsonPath("$.status").value("success"));
		// The request sent to GCM must address the record's push ID, token2, in its to field.
		assertTrue(gcmBody.contains("\"to\":\"token2\""), gcmBody);
		// A 401 from the fake makes the push report fail.
		gcmAnswer = 401;
		send("/nfcauth/gcmpush", "{\"connectID\":\"push\"}").andExpect(jsonPath("$.status").value("fail"));
	}
}
