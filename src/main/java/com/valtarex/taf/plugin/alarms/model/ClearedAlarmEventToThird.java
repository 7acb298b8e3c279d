package com.valtarex.taf.plugin.alarms.model;

import org.springframework.context.ApplicationEvent;

/**
 * Spring event wrapping a cleared alarm; the carried payload can be replaced after construction
 * through the setter.
 */
public class ClearedAlarmEventToThird extends ApplicationEvent {
    private ClearedAlarmToThird clearedAlarmToThird;

    /**
     * Create a new ApplicationEvent.
     *
     * @param source             the object on which the event initially occurred (never {@code null})
     * @param clearedAlarmToThird the cleared alarm carried by this event
     */
    public ClearedAlarmEventToThird(Object source, ClearedAlarmToThird clearedAlarmToThird) {
        super(source);
        this.clearedAlarmToThird = clearedAlarmToThird;
    }

    public ClearedAlarmToThird getClearedAlarmToThird() {
        return clearedAlarmToThird;
    }

    public void setClearedAlarmToThird(ClearedAlarmToThird clearedAlarmToThird) {
        this.clearedAlarmToThird = clearedAlarmToThird;
    }
}
