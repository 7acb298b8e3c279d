/*
 * Holds five string settings for a target: servicePath, targetAttribute, status, statusEvaluator
 * and broadcastTopic. Each has a getter and setter with no validation, so any of them may be null
 * or empty, and callers must handle that.
 */
package com.valtarex.taf.plugin.assetstatus.rules.model;

//================================================================================
// Object representation of a single target resource declared in the configuration.
//================================================================================
public class TargetResource
{
   private String servicePath;
   private String targetAttribute;
   private String status;
   private String statusEvaluator;
   private String broadcastTopic;

   public String getServicePath()
   {
      return this.servicePath;
   }
   public void setServicePath( String servicePath )
   {
      this.servicePath = servicePath;
   }
   public String getTargetAttribute()
   {
      return this.targetAttribute;
   }
   public void setTargetAttribute( String targetAttribute )
   {
      this.targetAttribute = targetAttribute;
   }
   public String getStatus()
   {
      return this.status;
   }
   public void setStatus( String status )
   {
      this.status = status;
   }
   public String getStatusEvaluator()
   {
      return statusEvaluator;
   }
   public void setStatusEvaluator( String statusEvaluator )
   {
      this.statusEvaluator = statusEvaluator;
   }
   public String getBroadcastTopic()
   {
      return broadcastTopic;
   }
   public void setBroadcastTopic( String topic )
   {
      this.broadcastTopic = topic;
   }
   @Override
   public String toString()
   {
      // Joins all five fields with single spaces in declaration order, so an unset field appears
      // as the word null and an empty one leaves two spaces side by side.
      return servicePath + " " + targetAttribute + " "+status+" "+statusEvaluator+" "+broadcastTopic;
   }
}
