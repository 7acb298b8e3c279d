/*
 * Payload for a cleared alarm, POSTed to api/alarmsclear; same fields as AlarmToThird, but
 * timestamp holds the message's clearedTime. Lombok generates the accessors and builder.
 */
package com.valtarex.taf.plugin.alarms.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder(toBuilder = true)
@AllArgsConstructor
@Getter
@Setter
public class ClearedAlarmToThird {
    private String alarmTypeProgrammaticName;
    private String originalEventId;
    private String alarmState;
    private String resourceId;
    private String resourceName;
    private String timestamp;
    private String primaryCategoryProgrammaticName;

}
