/*
 * Wraps one status string, set at construction and only ever read back.
 */
package com.td.auth.nfc.bean;

public class Status {
	private String status;

	public Status(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
