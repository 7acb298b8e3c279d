package com.valtarex.taf.plugin.sms.support;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One recipient of an SMS message: {"mobile": "+..."}.
 */
public class MobileNumber {

	/**
	 * The JSON key is fixed to "mobile", so renaming the field keeps the wire name.
	 */
	@JsonProperty("mobile")
	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
