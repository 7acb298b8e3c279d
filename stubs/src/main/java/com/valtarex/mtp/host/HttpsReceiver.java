// Stand-in for a third-party alarm receiver: the JDK's HTTPS server on this machine, with a key made at
// run time (by the JDK's keytool) that this JVM is told to trust. It answers every POST with {"result":"ok"},
// keeps what it received and prints it.
package com.valtarex.mtp.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valtarex.mtp.commons.json.JsonUtil;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HttpsReceiver implements AutoCloseable {
    private static final char[] PASSWORD = "receiver".toCharArray();
    private final HttpsServer server;
    private final List<JsonNode> received = new CopyOnWriteArrayList<>();

    private HttpsReceiver(HttpsServer server) {
        this.server = server;
    }

    /** Starts the receiver on 127.0.0.1 at the port, and makes this JVM trust its key. */
    public static HttpsReceiver start(int port) throws Exception {
        Path store = Files.createTempDirectory("receiver").resolve("receiver.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "receiver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpsReceiver receiver = new HttpsReceiver(server);
        server.createContext("/", exchange -> {
            ObjectNode request = JsonUtil.createObjectNode().put("receiver", exchange.getRequestURI().getPath())
                    .put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            request.set("body", JsonUtil.MAPPER.readTree(exchange.getRequestBody()));
            receiver.received.add(request);
            System.out.println(request);
            byte[] answer = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return receiver;
    }

    /** What the receiver got: {receiver: path, authorization, body}, in order. */
    public List<JsonNode> received() {
        return received;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
