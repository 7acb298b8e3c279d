// Stand-in for the host platform's query filter: a MongoDB query, a projection and a JsonPath filter.
package com.valtarex.mtp.core.generic.data.repository;

public class Filter {
    private String query;
    private String propertyNames;
    private String jsonPathQuery;

    public static Filter create(String query) {
        Filter filter = new Filter();
        filter.setQuery(query);
        return filter;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getPropertyNames() {
        return propertyNames;
    }

    public void setPropertyNames(String propertyNames) {
        this.propertyNames = propertyNames;
    }

    public void setProjection(String projection) {
        this.propertyNames = projection;
    }

    public String getJsonPathQuery() {
        return jsonPathQuery;
    }

    public void setJsonPathQuery(String jsonPathQuery) {
        this.jsonPathQuery = jsonPathQuery;
    }
}
