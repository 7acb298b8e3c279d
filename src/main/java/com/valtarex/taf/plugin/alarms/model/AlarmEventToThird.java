package com.valtarex.taf.plugin.alarms.model;

import org.springframework.context.ApplicationEvent;

/**
 * Spring event wrapping a raised alarm; the payload is mutable after publishing via the setter.
 */
public class AlarmEventToThird extends ApplicationEvent {
    private AlarmToThird alarmToThird;

    /**
     * Create a new ApplicationEvent.
     *
     * @param source the object on which the event initially occurred (never {@code null})
     * @param alarmToThird the alarm carried by this event
     */
    public AlarmEventToThird(Object source, AlarmToThird alarmToThird) {
        super(source);
        this.alarmToThird = alarmToThird;
    }

    public AlarmToThird getAlarmToThird() {
        return alarmToThird;
    }

    public void setAlarmToThird(AlarmToThird alarmToThird) {
        this.alarmToThird = alarmToThird;
    }
}
