/*
 * Carries a client's IP pattern as a bean with a getter and setter.
 */
package com.zalritro.acl.service.beans;

public class ClientAccessInfoWO {
	private String ipPattern;

	public String getIpPattern() {
		return ipPattern;
	}

	public void setIpPattern(String ipPattern) {
		this.ipPattern = ipPattern;
	}
}
