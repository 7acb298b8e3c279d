/*
 * Common base for stored records, holding system fields whose JSON keys start with an underscore:
 * id, type, hierarchy, owner, and who created and last modified the record and when. Command
 * extends it, so commands carry these fields too. Null fields are left out of the output.
 * Hierarchy is the exception, because it starts as an empty list. The accessors only read and
 * write fields; nothing is checked or filled in here.
 */
package com.valtarex.taf.plugin.template.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"_id", "_type", "_hierarchy", "_owner", "_createdDateTime","_createdBy", "_modifiedDateTime", "_modifiedBy"})
public class ManagedElement
{
		
    @JsonProperty("_id")
    private String id;
    @JsonProperty("_type")
    private String type;
    @JsonProperty("_hierarchy")
    private List<String> hierarchy = new ArrayList<String>();
    @JsonProperty("_owner")
    private String owner;
    @JsonProperty("_createdDateTime")
    private Date createdDateTime;
    @JsonProperty("_createdBy")
    private String createdBy;
    @JsonProperty("_modifiedDateTime")
    private Date modifiedDateTime;
    @JsonProperty("_modifiedBy")
    private String modifiedBy;

    @JsonProperty("_id")
    public String getId() {
        return id;
    }

    @JsonProperty("_id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("_type")
    public String getType() {
        return type;
    }

    @JsonProperty("_type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("_hierarchy")
    public List<String> getHierarchy() {
        // Returns the live list, not a copy, so a caller's changes alter this element.
        return hierarchy;
    }

    @JsonProperty("_hierarchy")
    public void setHierarchy(List<String> hierarchy) {
        // Keeps the given list itself; null is allowed, and the "_hierarchy" key is then left out
        // of the output.
        this.hierarchy = hierarchy;
    }

    @JsonProperty("_owner")
    public String getOwner() {
        return owner;
    }

    @JsonProperty("_owner")
    public void setOwner(String owner) {
        this.owner = owner;
    }

    @JsonProperty("_createdDateTime")
    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    @JsonProperty("_createdDateTime")
    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }
    
    @JsonProperty("_createdBy")
    public String getCreatedBy()
	{
		return createdBy;
	}
    
    @JsonProperty("_createdBy")
    public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

    @JsonProperty("_modifiedDateTime")
    public Date getModifiedDateTime() {
        return modifiedDateTime;
    }

    @JsonProperty("_modifiedDateTime")
    public void setModifiedDateTime(Date modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    @JsonProperty("_modifiedBy")
    public String getModifiedBy() {
        return modifiedBy;
    }

    @JsonProperty("_modifiedBy")
    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }
    
}
