// Stand-in for the host platform's transformation rules: the "transform" action of the
// transformationrules service renders the rule's target over the input, in the plainest way: every
// ${a.b} in a text of the target is replaced by the text at that path of the input ({source: ...}); a
// message with a templateId gets the text of that stored template, filled the same way.
package com.valtarex.mtp.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import org.springframework.context.annotation.Configuration;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Configuration
public class TransformationRules {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    public TransformationRules(Host host) {
        host.bind("transformationrules", "action:transform", (OnExecuteCustomAction) request -> {
            JsonNode rule = host.service("transformationrules").existing(request.path("id").asText());
            JsonNode input = request.path("parameter");
            Function<String, String> lookup = key -> {
                JsonNode value = input.at("/" + key.replace('.', '/'));
                return value.isMissingNode() || value.isNull() ? "" : value.isValueNode() ? value.asText() : value.toString();
            };
            JsonNode target = render(rule.path("target"), lookup);
            // A message that names a stored template gets that template's text, filled the same way.
            JsonNode template = target.path("message").has("templateId")
                    ? host.service("templates").raw(target.path("message").path("templateId").asText()) : null;
            if (template != null) {
                ((ObjectNode) target.path("message")).set("text", render(template.path("template"), lookup));
            }
            return target;
        });
    }

    private static JsonNode render(JsonNode node, Function<String, String> lookup) {
        if (node.isTextual()) {
            return new TextNode(PLACEHOLDER.matcher(node.asText())
                    .replaceAll(m -> Matcher.quoteReplacement(lookup.apply(m.group(1)))));
        }
        if (node.isObject()) {
            ObjectNode rendered = ((ObjectNode) node).objectNode();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                rendered.set(field.getKey(), render(field.getValue(), lookup));
            }
            return rendered;
        }
        if (node.isArray()) {
            ArrayNode rendered = ((ArrayNode) node).arrayNode();
            node.forEach(element -> rendered.add(render(element, lookup)));
            return rendered;
        }
        return node.deepCopy();
    }
}
