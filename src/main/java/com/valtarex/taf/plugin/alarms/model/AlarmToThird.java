/*
 * Payload the listener builds for a raised alarm and the helper POSTs to api/alarms; Lombok
 * supplies the builder, all-args constructor, getters and setters.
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
public class AlarmToThird {
    private String alarmTypeProgrammaticName;
    private String originalEventId;
    private String alarmState;
    private String resourceId;
    private String resourceName;
    private String timestamp;
    private String primaryCategoryProgrammaticName;
}
