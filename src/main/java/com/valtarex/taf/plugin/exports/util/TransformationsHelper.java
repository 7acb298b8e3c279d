/*
 * Extracts placeholder paths from a template by finding each ${...} token made of letters, digits,
 * underscores or slashes, stripping its dollar sign and braces, and returning them in order of
 * appearance.
 */
package com.valtarex.taf.plugin.exports.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransformationsHelper {
    private static final Pattern substitutionPattern = Pattern.compile("\\$\\{[a-zA-Z0-9_/]+\\}");
    private static final Pattern encapsulationRemoval = Pattern.compile("(\\$|\\{|\\})");

    private TransformationsHelper() {

    }

    /**
     * For example, "a ${x/y} b ${z} ${z}" gives [x/y, z, z]: duplicates are kept, and a template
     * without placeholders gives an empty list.
     */
    public static List<String> generateTransformationPaths(String template) {
        List<String> transformationPaths = new ArrayList<>();

        Matcher match = substitutionPattern.matcher(template);

        // Collect each ${path} placeholder with the "$", "{" and "}" stripped off
        while (match.find()) {
            transformationPaths.add(encapsulationRemoval.matcher(match.group()).replaceAll(""));
        }

        return transformationPaths;
    }
}
