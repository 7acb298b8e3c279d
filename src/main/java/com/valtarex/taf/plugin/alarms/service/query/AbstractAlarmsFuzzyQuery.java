package com.valtarex.taf.plugin.alarms.service.query;

import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.taf.plugin.alarms.model.PagingQueryParams;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for alarm fuzzy queries. Subclasses build the full query themselves and share the
 * display-name lookup that maps a typed name onto one special alarm type.
 */
public abstract class AbstractAlarmsFuzzyQuery {

    private TafI18n tafI18n;

    AbstractAlarmsFuzzyQuery(TafI18n tafI18n) {
        this.tafI18n = tafI18n;
    }

    public abstract ObjectNode query(PagingQueryParams pagingQueryParams);

    /**
     * The first argument is an ArrayNode in the aggregation subclass and a List of Criteria in the
     * splice subclass. Each override casts it to its own type.
     */
    abstract void specialProcessForSmartInsight(Object addendCriteriaList, String name);

    /**
     * Determine if the user entered name can match the alarm type display name in the language package
     * If so, return the programmatic name of the corresponding alarm type
     *
     * @param name The name entered by the user during fuzzy query
     * @return The programmatic name of the corresponding alarm type
     */
    String getMatchedName(String name) {
        if (!StringUtils.isEmpty(name)) {
            // The lookup is in the current locale, so the same text may match in one language and
            // not in another.
            String monitorCommLostName = tafI18n.getString("taf-gdd-data.alarmType.t_alm_app_monitorCommLost");
            // The name is quoted, so it matches as a literal substring. For example, "Lost"
            // matches any display name that contains "Lost".
            if (monitorCommLostName.matches("(.*)" + Pattern.quote(name) + "(.*)")) {
                return "t_alm_app_monitorCommLost";
            }
        }
        return null;
    }
}
