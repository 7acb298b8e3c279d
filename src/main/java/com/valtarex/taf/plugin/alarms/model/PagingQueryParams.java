package com.valtarex.taf.plugin.alarms.model;

/**
 * The class used to pass the joining and query configurable parameters used by every paging "list" method
 *
 */
public class PagingQueryParams {
    /**
     * The four join settings below are set only through the constructor and have no setters, so
     * they are fixed for the life of the object.
     */
    private String foreignSchemaName;
    private String localField;
    private String foreignField;
    private String outputCollectionName;
    private String alarmState;
    private String startTime;
    private String endTime;
    private String name;
    private String alarmSeverityProgrammaticName;
    /**
     * Int fields default to 0 and the strings and sort default to null until their setters are
     * called.
     */
    private int maxQueryLimit;
    private int limitNum; 
    private int pageNum;
    /**
     * The array is stored and returned as the same reference. A change made by the caller to the
     * array shows up here.
     */
    private String[] sort;
    
    
    /**
     * @return the maxQueryLimit
     */
    public int getMaxQueryLimit() {
        return maxQueryLimit;
    }

    /**
     * @param maxQueryLimit the maxQueryLimit to set
     */
    public void setMaxQueryLimit(int maxQueryLimit) {
        this.maxQueryLimit = maxQueryLimit;
    }

    /**
     * @return the alarmSeverityProgrammaticName
     */
    public String getAlarmSeverityProgrammaticName() {
        return alarmSeverityProgrammaticName;
    }

    /**
     * @param alarmSeverityProgrammaticName the alarmSeverityProgrammaticName to set
     */
    public void setAlarmSeverityProgrammaticName(String alarmSeverityProgrammaticName) {
        this.alarmSeverityProgrammaticName = alarmSeverityProgrammaticName;
    }

    /**
     * @return the sort
     */
    public String[] getSort() {
        return sort;
    }

    /**
     * @param sort the sort to set
     */
    public void setSort(String[] sort) {
        this.sort = sort;
    }

    /**
     * The join settings name the foreign schema, the local and foreign fields to match on, and the
     * collection that receives the joined output.
     */
    public PagingQueryParams(String foreignSchemaName, String localField, String foreignField, String outputCollectionName){
        this.foreignSchemaName = foreignSchemaName;
        this.localField = localField;
        this.foreignField = foreignField;
        this.outputCollectionName = outputCollectionName;
    }   

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getForeignSchemaName() {
        return foreignSchemaName;
    }

    public String getLocalField() {
        return localField;
    }

    public String getForeignField() {
        return foreignField;
    }

    public String getOutputCollectionName() {
        return outputCollectionName;
    }

    /**
     * @param limitNum the limitNum to set
     */
    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    /**
     * @param pageNum the pageNum to set
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }    
    
    /**
     * @return the limitNum
     */
    public int getLimitNum() {
        return limitNum;
    }   

    /**
     * @return the alarmState
     */
    public String getAlarmState() {
        return alarmState;
    }

    /**
     * @param alarmState the alarmState to set
     */
    public void setAlarmState(String alarmState) {
        this.alarmState = alarmState;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the pageNum
     */
    public int getPageNum() {
        return pageNum;
    }

}
