package com.valtarex.taf.plugin.sms.support;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The SMPP gateway an SMS is sent through, as stored in smsgatewayconfiguration, given with a
 * request or read from the registry. The system fields of a stored record (created or modified)
 * are dropped on deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SMSServer {

	private String host;
	/**
	 * Boxed so that a missing port stays null instead of reading as 0.
	 */
	private Integer port;
	private String systemId;
	private String password;
	private String sourceNumber;
	/**
	 * Property names come from the getters, so JSON must use the all-lowercase keys "servicetype"
	 * and "systemtype".
	 */
	private String servicetype;
	private String systemtype;
	/**
	 * A primitive, so a request that omits ssl gets false.
	 */
	private boolean ssl;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSourceNumber() {
		return sourceNumber;
	}

	public void setSourceNumber(String sourceNumber) {
		this.sourceNumber = sourceNumber;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public String getSystemtype() {
		return systemtype;
	}

	public void setSystemtype(String systemtype) {
		this.systemtype = systemtype;
	}

	public boolean isSsl() {
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}
}
