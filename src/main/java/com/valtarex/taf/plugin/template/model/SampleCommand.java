/*
 * Holds the payload of a sample command: one "sample" value kept as a raw JsonNode. Any JSON shape
 * is accepted and written back as is, and an unset sample is left out of the output.
 */
package com.valtarex.taf.plugin.template.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("sample")
public class SampleCommand {
	@JsonProperty("sample")
	private JsonNode sample;
	
	@JsonProperty("sample")
	public JsonNode getSample() {
		return sample;
	}
	@JsonProperty("sample")
	public void setSample(JsonNode sample) {
		this.sample = sample;
	}
	
}
