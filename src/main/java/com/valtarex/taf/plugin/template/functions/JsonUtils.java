package com.valtarex.taf.plugin.template.functions;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ContainerNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;

import org.springframework.http.HttpStatus;

/**
 * JsonUtils
 */
@TemplateLibrary
public class JsonUtils {

	/**
	 * Matches a path segment ending in brackets, such as "items[2]"; empty brackets "items[]" also
	 * match.
	 */
	public static final String REGEXP_ARRAY = ".*[\\[][0-9]*[\\]]";
	/**
	 * One shared mapper is used only to create nodes.
	 */
	protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	/**
	 * getObjectmapper
	 * @return the mapper
	 */
	public ObjectMapper getObjectmapper() {
		return JsonUtils.OBJECT_MAPPER;
	}
	/**
	 * copy
	 * @param source
	 * @param target
	 * @return
	 */
	public JsonNode copy(JsonNode source, JsonNode target) {

		// Deep-copies source into target and returns the node that received the copy. A null
		// source throws. A null target becomes a new array or object node of the same kind as
		// source. A value node is returned as a deep copy and target is ignored.
		JsonNode tempTarget = target;
		// if source object is null throw exception
		if (source == null) {
			throw new MtpRuntimeException(null, HttpStatus.EXPECTATION_FAILED, "",
					new Object[] {""});
		} else if (tempTarget == null) {
			if (source.isArray()) {
				tempTarget = JsonUtils.OBJECT_MAPPER.createArrayNode();
			} else if (source.isContainerNode()) {
				tempTarget = JsonUtils.OBJECT_MAPPER.createObjectNode();
			}
		}

		if (source.isArray()) {
			copyNode((ArrayNode) source, tempTarget);
		} else if (source.isContainerNode()) {
			copyNode((ObjectNode) source, tempTarget);
		} else if (source.isValueNode()) {
			tempTarget = source.deepCopy();
		}

		return tempTarget;
	}
	/**
	 * copyNode
	 * @param source
	 * @param target
	 */
	private void copyNode(ArrayNode source, JsonNode target) {

		// An array source copied onto a non-array target does nothing; the target is left
		// unchanged.
		if (!(target instanceof ArrayNode)) {
			// not able to copy ArrayNode on Object Node, only on ArrayNode or
			// null
			return;
		}

		for (JsonNode element : source) {

			if (target instanceof ArrayNode) {
				((ArrayNode) target).add(copy(element, null));
			}
		}
	}
	/**
	 * copyNode
	 * @param source
	 * @param target
	 */
	private void copyNode(ObjectNode source, JsonNode target) {

		// Fields are merged into target: arrays append into the existing array, objects merge
		// recursively, and scalars overwrite the field.
		if (!(target instanceof ObjectNode)) {
			// not able to copy ObjectNode on Array Node, only on ObjectNode or
			// null
			return;
		}

		Iterator<String> nameIterator = source.fieldNames();
		while (nameIterator.hasNext()) {
			String fieldName = nameIterator.next();

			JsonNode fieldValue = source.get(fieldName);
			if (fieldValue.isArray()) {
				// withArray and with create the field when it is absent, so repeated merges extend
				// existing containers rather than replace them.
				copy(fieldValue, ((ObjectNode) target).withArray(fieldName));
			} else if (fieldValue.isContainerNode()) {
				copy(fieldValue, ((ObjectNode) target).with(fieldName));
			} else {
				((ObjectNode) target).set(fieldName, fieldValue);
			}
		}
	}
	/**
	 * merge
	 * @param nodes
	 * @return
	 */
	public JsonNode merge(JsonNode... nodes) {

		// Later nodes override scalar fields set by earlier ones and append to their arrays;
		// merging {"a":[1]} with {"a":[2]} gives {"a":[1,2]}.
		ObjectNode target = JsonUtils.OBJECT_MAPPER.createObjectNode();
		for (JsonNode source : nodes) {
			copy(source, target);
		}

		return target;
	}
	/**
	 * clone
	 * @param source
	 * @return
	 */
	public JsonNode clone(JsonNode source) {

		return copy(source, null);
	}
	/**
	 * filter
	 * @param source
	 * @param jPaths
	 * @return
	 */
	public JsonNode filter(JsonNode source, String... jPaths) {

		// Builds an object holding only the given dotted paths; for example "a.b[1].c" keeps a.b
		// as an array holding one object with c. A path that is missing anywhere is dropped
		// without error.
		ObjectNode target = JsonUtils.OBJECT_MAPPER.createObjectNode();
		for (String jpath : jPaths) {

			ObjectNode node = JsonUtils.OBJECT_MAPPER.createObjectNode();
			JsonNode currentNode = source;
			JsonNode currentTarget = node;
			for (String pathStr : jpath.split("[.]")) {
				int index = -1;

				// as 'paht[2]' notation exists, means that is an Array index
				// retrieve index and identify the path
				if (pathStr.matches(REGEXP_ARRAY)) {
					// For "b[1]", index becomes 1 and pathStr becomes "b". For empty brackets
					// parseInt of "" throws NumberFormatException.
					index = Integer.parseInt(pathStr.substring(pathStr.indexOf('[') + 1,
							pathStr.indexOf(']')));
					pathStr = pathStr.substring(0, pathStr.indexOf('['));
				}

				currentNode = filterNodePath(currentNode, pathStr, index);

				if (currentNode == null) {
					node = null;
					break;
				}

				currentTarget = copyNodePath(currentNode, (ContainerNode<?>) currentTarget, pathStr, index);
			}
			// A selected object is copied whole into the object made for it on the last segment.
			if (node != null && currentNode.isObject()) {
				copy(currentNode, currentTarget);
			}

			if (node != null) {
				copy(node, target);
			}
		}

		return target;
	}
	/**
	 * copyNodePath
	 * @param currentNode
	 * @param target
	 * @param pathStr
	 * @param index
	 * @return
	 */
	private ContainerNode<?> copyNodePath(JsonNode currentNode, ContainerNode<?> target,
			String pathStr, int index) {

		JsonNode node = null;

		// An indexed segment appends a new object to the target array for an object element, which
		// the following segments fill, or else a copy of the selected element itself.
		if (index > -1) {
			node = JsonUtils.OBJECT_MAPPER.createObjectNode();

			((ArrayNode) target.withArray(pathStr)).add(currentNode.isObject() ? node : currentNode.deepCopy());
		} else if (currentNode.isArray()) {
			if (target instanceof ObjectNode) {
				node = target;
				((ObjectNode) node).set(pathStr, currentNode.deepCopy());
			}
		} else if (currentNode.isContainerNode()) {
			node = target.with(pathStr);
		} else if (target instanceof ObjectNode) {
			node = target;
			((ObjectNode) node).set(pathStr, currentNode.deepCopy());
		}

		return (ContainerNode<?>) node;
	}
	/**
	 * filterNodePath
	 * @param source
	 * @param pathStr
	 * @param index
	 * @return
	 */
	private JsonNode filterNodePath(JsonNode source, String pathStr, int index) {

		JsonNode currentNode = source;

		// An index is applied only when the field is an array; otherwise it is ignored and the
		// field is used as is.
		currentNode = currentNode.path(pathStr);

		if (currentNode.isMissingNode()) {
			currentNode = null;
		} else if (currentNode.isArray() && index > -1) {
			currentNode = currentNode.path(index);
			if (currentNode.isMissingNode()) {
				currentNode = null;
			}
		}

		return currentNode;
	}
	/**
	 * jPath
	 * @param source
	 * @param jpath
	 * @return
	 */
	public JsonNode jPath(JsonNode source, String jpath) {

		// Returns the node at the dotted path, or null when any segment is missing. An empty
		// segment, such as one from a leading dot, leaves the current node unchanged, so "[0]"
		// indexes source directly. Source must not be null.
		JsonNode currentNode = source;
		for (String pathStr : jpath.split("[.]")) {
			int index = -1;

			// as 'paht[2]' notation exists, means that is an Array index
			// retrieve index and identify the path
			if (pathStr.matches(REGEXP_ARRAY)) {
				index = Integer.parseInt(pathStr.substring(pathStr.indexOf('[') + 1,
						pathStr.indexOf(']')));
				pathStr = pathStr.substring(0, pathStr.indexOf('['));
			}
			if (!pathStr.isEmpty()) {
				currentNode = currentNode.path(pathStr);
			}

			if (currentNode.isMissingNode()) {
				currentNode = null;
			}

			if (currentNode != null && currentNode.isArray() && index > -1) {
				currentNode = currentNode.path(index);
				if (currentNode.isMissingNode()) {
					currentNode = null;
				}
				index = -1;
			}

			if (currentNode == null) {
				break;
			}
		}

		return currentNode;
	}
}
