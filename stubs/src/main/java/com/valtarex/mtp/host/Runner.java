// The runner: plays the host platform's part from the command line. It starts the host stand-in, loads
// the plug-ins named in its arguments, then runs one command a line from standard input and prints each
// result as one line of JSON.
package com.valtarex.mtp.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Runner {
    private static final Pattern REQUEST_PARAMETERS = Pattern.compile("\\s*\\?([^\\s{}\"]*)$");
    private final Host host;

    public Runner(Host host) {
        this.host = host;
    }

    /** With -Dreceiver.port=443 a third-party HTTPS receiver runs on this machine at that port. */
    public static void main(String[] args) throws Exception {
        Integer receiverPort = Integer.getInteger("receiver.port");
        if (receiverPort != null) {
            HttpsReceiver.start(receiverPort);
        }
        try (Host host = new Host()) {
            host.load(args.length == 1 ? args[0].trim().split("[\\s,]+") : args);
            Runner runner = new Runner(host);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isBlank() && !line.trim().startsWith("#")) {
                    System.out.println(runner.run(line.trim()));
                }
            }
        }
        System.exit(0);
    }

    /** Runs one command line and gives its result, or its error as status and code. */
    public JsonNode run(String line) {
        Matcher params = REQUEST_PARAMETERS.matcher(line);
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (params.find()) {
            request.setQueryString(params.group(1));
            for (String pair : params.group(1).split("&")) {
                String[] kv = pair.split("=", 2);
                // A parameter written without "=" gets the value "true" here, and neither names
                // nor values are percent-decoded, whereas a servlet container gives such a bare
                // parameter an empty string and decodes %-escapes.
                request.addParameter(kv[0], kv.length > 1 ? kv[1] : "true");
            }
            line = line.substring(0, params.start());
        }
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            return execute(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
        } catch (MtpRuntimeException e) {
            ObjectNode error = JsonUtil.createObjectNode();
            error.putObject("error").put("status", e.getHttpStatus() == null ? 500 : e.getHttpStatus().value())
                    .put("code", e.getProgrammaticErrorCode()).put("message", e.getMessage());
            return error;
        } catch (RuntimeException | IOException e) {
            ObjectNode error = JsonUtil.createObjectNode();
            error.putObject("error").put("status", 500).put("code", e.getClass().getName()).put("message", e.getMessage());
            return error;
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
    }

    private JsonNode execute(String command, String rest) throws IOException {
        String[] a = rest.split("\\s+", 4);
        switch (command) {
            case "create":
                return host.service(a[0]).create(json(rest, 1));
            case "update":
                return host.service(a[0]).putUpdate(a[1], json(rest, 2));
            case "patch":
                return host.service(a[0]).patchUpdate(a[1], json(rest, 2));
            case "delete":
                host.service(a[0]).delete(a[1]);
                return JsonUtil.createObjectNode().put("deleted", a[1]);
            case "get":
                JsonNode found = host.service(a[0]).getById(a[1], null);
                return found == null ? JsonUtil.createObjectNode().putNull("found") : found;
            case "query":
                JsonNode query = json(rest, 1);
                ArrayNode result = JsonUtil.createArrayNode();
                host.service(a[0]).find(null, query == null ? null : Filter.create(query.toString())).forEach(result::add);
                return result;
            case "action":
                return orNull(host.service(a[0]).executeAction(a[1], a[2], json(rest, 3)));
            case "collection-action":
                return orNull(host.service(a[0]).executeAction(a[1], json(rest, 2)));
            case "command":
                ObjectNode job = JsonUtil.createObjectNode().put("commandProgrammaticName", a[0]).put("runMode", "sync");
                job.set("parameterData", json(rest, 1));
                return host.bean(JobService.class).executeJobSynchronously(job);
            case "publish":
                List<JsonNode> topics = host.service("topics").find(null,
                        Filter.create(JsonUtil.createObjectNode().put("name", a[0]).toString()));
                if (topics.isEmpty()) {
                    throw new MtpRuntimeException(null, org.springframework.http.HttpStatus.NOT_FOUND,
                            "mtp.core.error.topic-not-found", a[0]);
                }
                return orNull(host.service("topics").executeAction(topics.get(0).path("_id").asText(), "publish", json(rest, 1)));
            case "user":
                SecurityContextHolder.getContext().setAuthentication(
                        new UsernamePasswordAuthenticationToken(a[0], "n/a", List.of()));
                return JsonUtil.createObjectNode().put("user", a[0]);
            default:
                throw new IllegalArgumentException("Unknown command: " + command);
        }
    }

    /** The JSON that follows the first n words of the arguments, or null when there is none. */
    private static JsonNode json(String rest, int words) throws IOException {
        String[] parts = rest.split("\\s+", words + 1);
        return parts.length > words && !parts[words].isBlank() ? JsonUtil.toJsonNode(parts[words]) : null;
    }

    private static JsonNode orNull(JsonNode result) {
        return result == null ? JsonUtil.createObjectNode().putNull("result") : result;
    }
}
