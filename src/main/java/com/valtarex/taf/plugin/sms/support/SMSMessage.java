/*
 * Request body for one SMS as bound by Jackson: recipient numbers under "to" and the message text
 * under "text". The listed underscore-prefixed metadata fields are skipped on input.
 */
package com.valtarex.taf.plugin.sms.support;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

@JsonIgnoreProperties({ "_type", "_hierarchy", "_createdBy", "_createdDateTime", "_id" })
public class SMSMessage {

	// Starts as an empty list, so getTo returns null only after setTo(null).
	@JsonProperty("to")
	@Valid
	private List<MobileNumber> to = new ArrayList<MobileNumber>();

	@JsonProperty("text")
	@Valid
	private String text;

	public List<MobileNumber> getTo() {
		return to;
	}

	public void setTo(List<MobileNumber> to) {
		this.to = to;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
