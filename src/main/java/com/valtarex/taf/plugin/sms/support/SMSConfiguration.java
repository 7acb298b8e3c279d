/*
 * Holds what is needed to send SMS over SMPP: a session factory bean, the sender's source number
 * and a service type. The nested enum maps each service type to its wire string. Jackson uses that
 * string both to write a constant and to read one back, and a string it does not know gives an
 * empty Optional.
 */
package com.valtarex.taf.plugin.sms.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.integration.smpp.session.SmppSessionFactoryBean;

public class SMSConfiguration {

	private SmppSessionFactoryBean sessionFactoryBean;
	private String sourceNumber;
	private ServiceType serviceType;

	public SMSConfiguration(SmppSessionFactoryBean sessionFactoryBean,
			String sourceNumber, ServiceType serviceType) {
		this.sessionFactoryBean = sessionFactoryBean;
		this.sourceNumber = sourceNumber;
		this.serviceType = serviceType;
	}

	public SmppSessionFactoryBean getSessionFactoryBean() {
		return sessionFactoryBean;
	}

	public void setSessionFactoryBean(SmppSessionFactoryBean sessionFactoryBean) {
		this.sessionFactoryBean = sessionFactoryBean;
	}

	public String getSourceNumber() {
		return sourceNumber;
	}

	public void setSourceNumber(String sourceNumber) {
		this.sourceNumber = sourceNumber;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public enum ServiceType {

		CMT("CMT"), CPT("CPT"), VMN("VMN"), VMA("VMA"), WAP("WAP"), USSD("USSD");
		private final String value;
		/**
		 * Reverse index from wire string to constant. It is filled by the static block below,
		 * because enum constants are built before the other static fields, so their constructors
		 * cannot reach this map.
		 */
		private final static Map<String, ServiceType> CONSTANTS = new HashMap<String, ServiceType>();

		static {
			for (ServiceType c : values()) {
				CONSTANTS.put(c.value, c);
			}
		}

		private ServiceType(String value) {
			this.value = value;
		}

		@Override
		@JsonValue
		public String toString() {
			return this.value;
		}

		@JsonCreator
		public static Optional<ServiceType> fromValue(String value) {
			// The lookup is case-sensitive: "CMT" yields CMT, while "cmt", null or an unknown
			// string yields Optional.empty().
			return Optional.ofNullable(CONSTANTS.get(value));
		}
	}
}
