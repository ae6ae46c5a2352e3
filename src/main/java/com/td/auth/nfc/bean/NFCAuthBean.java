/*
 * JPA entity that pairs a device ID and card RFID with a connect ID and an Android push ID. The
 * controllers both persist it and bind it from request JSON. Connect IDs are upper-cased on the
 * way in, so stored values and lookups share one case.
 */
package com.td.auth.nfc.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class NFCAuthBean {
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	private String deviceID;
	/**
	 * Jackson reads the RFID from request JSON but leaves it out of responses, so listing
	 * endpoints do not echo it.
	 */
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String cardRFID;
	private String connectID;
	private String androidPushID;
	
	/**
	 * JPA needs this no-argument constructor, and Jackson uses it when binding request bodies.
	 */
	public NFCAuthBean() {
		
	}

	public NFCAuthBean(String deviceID, String cardRFID) {
		this.deviceID = deviceID;
		this.cardRFID = cardRFID;
	}

	public NFCAuthBean(String deviceID, String cardRFID, String connectID, String androidPushID) {
		this.deviceID = deviceID;
		this.cardRFID = cardRFID;
		this.connectID = connectID.toUpperCase();
		this.androidPushID = androidPushID;
	}

	public String getConnectID() {
		return connectID;
	}

	public void setConnectID(String connectID) {
		this.connectID = connectID.toUpperCase();
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getCardRFID() {
		return cardRFID;
	}

	public void setCardRFID(String cardRFID) {
		this.cardRFID = cardRFID;
	}

	public String getAndroidPushID() {
		return androidPushID;
	}

	public void setAndroidPushID(String androidPushID) {
		this.androidPushID = androidPushID;
	}
	
	/**
	 * True only when both device ID and card RFID are equal; connect ID and push ID play no part.
	 */
	public boolean authMatch(NFCAuthBean cmp) {
		if (this.getDeviceID().equals(cmp.getDeviceID()) && this.getCardRFID().equals(cmp.getCardRFID())) {
			return true;
		}
		return false;
	}
	
    @Override
    public String toString() {
        return "NFCAuthBean [id=" + id + ", connectID=" + connectID + ", deviceID="
                + deviceID + ", cardRFID=" + cardRFID + ", androidPushID=" + androidPushID + "]";
    }
}
