/*
 * Pairs one AlarmMapping with one TargetResource. Both fields start null and change only through
 * the setters, and toString nests each object's own toString output.
 */
package com.valtarex.taf.plugin.assetstatus.rules.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * When this object is written as JSON, null fields are left out. When it is read, JSON properties
 * with no matching field are skipped instead of causing a failure.
 */
@JsonInclude (JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties (ignoreUnknown=true)
//================================================================================
// Contains a one-to-one mapping between an Alarm (AlarmMapping) and an impacted resource
// (targetResource).
//================================================================================
public class ResourceRule
{
   private AlarmMapping alarmMapping;
   private TargetResource  targetResource;
   public AlarmMapping getAlarmMapping()
   {
      return alarmMapping;
   }
   public void setAlarmMapping( AlarmMapping alarmMapping )
   {
      this.alarmMapping = alarmMapping;
   }
   public TargetResource getTargetResource()
   {
      return targetResource;
   }
   public void setTargetResource( TargetResource targetResource )
   {
      this.targetResource = targetResource;
   }
   @Override
   public String toString()
   {
      return "Mapping [" + alarmMapping + "] target resource [" + targetResource+ "]";
   }
}
