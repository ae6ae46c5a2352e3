/*
 * Handles a push request. It looks up registrations by connect ID, takes the first match's Android
 * push ID, and sends an empty message to it through a GCM Sender that targets the configured
 * endpoint. It answers with a Status of noreg, success or fail.
 */
package com.td.auth.nfc.controller;

import com.google.android.gcm.server.Constants;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;
import com.td.auth.nfc.bean.ConnectIDBean;
import com.td.auth.nfc.bean.NFCAuthBean;
import com.td.auth.nfc.bean.Status;
import com.td.auth.nfc.resource.NFCAuthBeanRepo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GcmController {
	@Autowired
	private NFCAuthBeanRepo repo;
	
	private static final String apiKey = "YOUR_GCM_API_KEY";
	final long projectNum = 0L;
	/**
	 * Falls back to the library's standard send endpoint when gcm.endpoint is not configured.
	 */
	@Value("${gcm.endpoint:" + Constants.GCM_SEND_ENDPOINT + "}")
	private String endpoint;

	/**
	 * Overriding getConnection sends every request to endpoint, whatever URL the Sender passes in.
	 */
	private Sender sender = new Sender(apiKey) {
		@Override
		protected HttpURLConnection getConnection(String url) throws IOException {
			return super.getConnection(endpoint);
		}
	};

	@RequestMapping(method=RequestMethod.POST, value = "/nfcauth/gcmpush")
	public Status postGcmPush(@RequestBody ConnectIDBean bean) {
		System.out.println("Pushing to Android device using GCM" + bean);
		
		// Jackson's call to the bean's setter has already upper-cased this ID, matching the stored
		// form.
		List<NFCAuthBean> foundBeans = repo.findByConnectID(bean.getConnectID());
		if (foundBeans.size() < 1) {
			return new Status("noreg");
		}
		
		String status = "success";
		// When several registrations share the connect ID, only the first one found is notified.
		final String androidTargetToken = foundBeans.get(0).getAndroidPushID();
		Message message = new Message.Builder().build();

		try {
			// Sends with up to 5 retries. A result carrying an error code name counts as fail even
			// though no exception was thrown.
			Result result = sender.send(message, androidTargetToken, 5);
			System.out.println("Sent message to one device: " + result);
			if (result.getErrorCodeName() != null) {
				status = "fail";
			}
		} catch (IOException ex) {
			status = "fail";
			ex.printStackTrace();
		}
		
		return new Status(status);
	}
}
