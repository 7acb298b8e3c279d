/*
 * Holds two string lists, the alarm type programmatic names and the alarm states, behind plain
 * getters and setters. The setters keep the list passed in as is, and the getters return that same
 * list, with no copy and no null check.
 */
package com.valtarex.taf.plugin.assetstatus.rules.model;

import java.util.List;

//================================================================================
// Object representation of a single alarm mapping declared in the configuration.
//================================================================================
public class AlarmMapping
{
   private List<String>  alarmTypeProgrammaticName;
   private List<String>  alarmState;

   public List<String> getAlarmTypeProgrammaticName()
   {
      return alarmTypeProgrammaticName;
   }
   public void setAlarmTypeProgrammaticName( List<String> type )
   {
      this.alarmTypeProgrammaticName = type;
   }
   public List<String> getAlarmState()
   {
      return this.alarmState;
   }
   public void setAlarmState( List<String> states )
   {
      this.alarmState = states;
   }
   @Override
   public String toString()
   {
      // Each list prints through its own toString, or as null if unset, with one space between
      // them.
      return alarmTypeProgrammaticName + " " + alarmState;
   }
}
