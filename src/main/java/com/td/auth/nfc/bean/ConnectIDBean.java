/*
 * Carries a connect ID from a request body, stored upper-cased to match how registrations keep it.
 */
package com.td.auth.nfc.bean;

public class ConnectIDBean {
	private String connectID;

	public String getConnectID() {
		return connectID;
	}

	public void setConnectID(String connectID) {
		this.connectID = connectID.toUpperCase();
	}
}
