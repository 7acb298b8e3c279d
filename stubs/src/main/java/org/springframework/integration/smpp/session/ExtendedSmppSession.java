// Stand-in for Spring Integration SMPP's ExtendedSmppSession (spring-integration-smpp, served by no registry):
// a jsmpp client session that connects and binds on start() and unbinds and closes on stop().
package org.springframework.integration.smpp.session;

import org.jsmpp.session.BindParameter;
import org.jsmpp.session.SMPPSession;
import org.jsmpp.session.connection.ConnectionFactory;

import java.io.IOException;
import java.io.UncheckedIOException;

public class ExtendedSmppSession extends SMPPSession {
    private final String host;
    private final int port;
    private final BindParameter bindParameter;

    ExtendedSmppSession(ConnectionFactory connectionFactory, String host, int port, BindParameter bindParameter) {
        super(connectionFactory);
        this.host = host;
        this.port = port;
        this.bindParameter = bindParameter;
    }

    public void start() {
        try {
            connectAndBind(host, port, bindParameter);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        unbindAndClose();
    }
}
