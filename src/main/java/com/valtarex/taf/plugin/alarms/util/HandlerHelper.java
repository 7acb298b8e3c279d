/*
 * Prunes JSON arrays in place, dropping entries whose ids do not resolve in a named domain
 * service. It works on plain id arrays or on arrays of objects keyed by resourceId. It also
 * reports whether the current Spring locale is Chinese. The existence check makes one exists()
 * call per element, and removal then rescans the array once for each missing id.
 */
package com.valtarex.taf.plugin.alarms.util;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.mongodb.core.query.Criteria;

public class HandlerHelper {

    /**
     * <p>
     *     移除列表中存在错误的ID
     * </p>
     *
     * @param sourceNode  处理列表
     * @param factory     数据源工厂
     * @param serviceName 服务名称
     * @param useId       是否用ID查找
     */
    public static void removeNonExistedEntityId(JsonNode sourceNode, DomainServiceFactory factory, String serviceName,
                                                boolean useId) {
        // check logical
        if (!(sourceNode instanceof ArrayNode) || !factory.isAvailable(serviceName)) {
            // A non-array node (including null) or an unavailable service leaves the input
            // untouched.
            return;
        }

        DomainService service = factory.get(serviceName);

        ArrayNode ids = (ArrayNode) sourceNode;
        List<String> nonExistedIds = findNonExistedIds(useId, service, ids);

        removeNonExistedIds(ids, nonExistedIds);
    }

    /**
     * 删除资源ID计数中不存在的个数
     *
     * @param sourceNode
     * @param factory
     * @param serviceName
     */
    public static void removeNonExistResourceIdCount(JsonNode sourceNode, DomainServiceFactory factory,
                                                     String serviceName) {
        // check logical
        if (!(sourceNode instanceof ArrayNode) || !factory.isAvailable(serviceName)) {
            return;
        }

        DomainService service = factory.get(serviceName);

        ArrayNode arrayNode = (ArrayNode) sourceNode;

        // The ids are copied into a separate array so that the same id-checking path serves both
        // public methods. An element without resourceId yields "".
        ArrayNode ids = toResourceIdsNode(sourceNode);
        // This path always checks by id, never by programmaticName.
        List<String> nonExistedIds = findNonExistedIds(true, service, ids);

        removeNonExistedResourceIdCountObjects(arrayNode, nonExistedIds);
    }

    /**
     * 提取资源ID集合
     * @param sourceNode
     * @return
     */
    private static ArrayNode toResourceIdsNode(JsonNode sourceNode) {
        // Returns an empty array when the source is not an array.
        ArrayNode idsNode = JsonUtil.createArrayNode();
        if (sourceNode instanceof ArrayNode) {
            for (JsonNode node : sourceNode) {
                idsNode.add(node.path("resourceId"));
            }
        }
        return idsNode;
    }

    /**
     * Duplicates are checked and listed once per occurrence. The order of the result follows the
     * input.
     */
    private static List<String> findNonExistedIds(boolean useId, DomainService service, ArrayNode ids) {
        List<String> nonExistedIds = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.path(i).asText();
            if (useId) {
                if (!service.exists(id)) {
                    nonExistedIds.add(id);
                }
            } else {
                // When not checking by id, the string counts as existing only if one entry has
                // that programmaticName and the classification "alarmType".
                String queryString = Criteria.where("programmaticName")
                        .is(id).and("classification").is("alarmType").getCriteriaObject().toString();

                Filter filter = Filter.create(queryString);
                if (!service.exists(filter)) {
                    nonExistedIds.add(id);
                }
            }
        }
        return nonExistedIds;
    }

    private static void removeNonExistedIds(ArrayNode ids, List<String> nonExistedIds) {
        for (String nonExistedId : nonExistedIds) {
            for (int j = 0; j < ids.size(); j++) {
                String id = ids.path(j).asText();
                if (id.equals(nonExistedId)) {
                    // Removing at j shifts the next element into j, and the loop then steps past
                    // it. With ["x","x"] both missing, the first pass removes one "x". Because
                    // findNonExistedIds listed "x" twice, the second pass removes the other.
                    ids.remove(j);
                }
            }
        }
    }

    private static void removeNonExistedResourceIdCountObjects(ArrayNode nodes, List<String> nonExistedIds) {
        for (String nonExistedId : nonExistedIds) {
            for (int j = 0; j < nodes.size(); j++) {
                String id = nodes.path(j).path("resourceId").asText();
                if (id.equals(nonExistedId)) {
                    // Mutates the caller's array by dropping whole objects, not just their ids.
                    // The same index shift applies as above.
                    nodes.remove(j);
                }
            }
        }
    }

    public static boolean isChineseEnv() {
        // Locale.toString begins with the language code, so "zh_CN" and "zh" give true and "en_US"
        // gives false. Without a bound context, the holder falls back to the default locale.
        return LocaleContextHolder.getLocale().toString().startsWith("zh");
    }
}
