package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.core.generic.handlers.OnTopicMessage;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.alarms.service.AlarmActionService;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class AlarmActionListener.
 * 
 * This class listen on events published according to alarm topic queue. Whenever new alarm is
 * reported or existing updated, then this class will create respective action items.
 */

public class AlarmActionListener implements OnTopicMessage{

	private static final Logger LOGGER = LoggerFactory.getLogger(AlarmActionListener.class);

	private AlarmActionService alarmActionService;

	private DomainServiceFactory factory;

    public static final String ACTION_ACTION = "action";
    public static final String SHUTDOWN_ACTION = "shutdown";
    public static final String CANCEL_SHUTDOWN_ACTION = "cancelshutdown";
    

	/**
	 * Instantiates a new alarm action listener.
	 *
	 * @param factory the factory
	 * @param alarmActionService the alarm action service
	 */
	public AlarmActionListener(DomainServiceFactory factory, AlarmActionService alarmActionService) {
		this.factory = factory;
		this.alarmActionService = alarmActionService;
		
	}

	/**
	 * Routes each alarm event and always returns the input unchanged. If the devices service is
	 * missing, the event is dropped without any action.
	 */
	public JsonNode onMessage(JsonNode dataIn) {
	    
        LOGGER.debug("AlarmActionListener.onMessage dataIn{}",  dataIn);
		
        DomainService devices = getDevices();
		if (devices == null) {
			LOGGER.debug("Unable to obtain domain service devices={}", devices);
			return dataIn;
		}
		
		String alarmState = dataIn.path("alarmState").asText();
		
		// Cleared state is matched without regard to case. An alarm that the device clears itself
		// cancels the running action. Any other clear, including one where the flag is absent,
		// goes through the clear path.
		if("Cleared".equalsIgnoreCase(alarmState)) {
			if(!dataIn.path("clearedByDevice").asBoolean(false)) {
				alarmActionService.tryClearAction(dataIn);
			} else {
				alarmActionService.tryCancelAction(dataIn);
			}
		} else {
			alarmActionService.createAction(dataIn, devices);
		}

		return dataIn;
	}
	
	/**
	 * Returns null instead of throwing, so a missing service skips the event rather than failing
	 * the listener.
	 */
	private DomainService getDevices() {
	    try {
            return factory.get("devices");  
        } catch(MtpRuntimeException re) {
            LOGGER.warn("Unable to obtain service devices", re);
            return null;
        }
	}
}
