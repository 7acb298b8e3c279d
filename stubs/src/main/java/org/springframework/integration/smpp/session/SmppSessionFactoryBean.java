// Stand-in for Spring Integration SMPP's SmppSessionFactoryBean (spring-integration-smpp, served by no registry):
// holds the gateway settings and makes the jsmpp client session that binds with them.
package org.springframework.integration.smpp.session;

import org.jsmpp.bean.BindType;
import org.jsmpp.bean.NumberingPlanIndicator;
import org.jsmpp.bean.TypeOfNumber;
import org.jsmpp.session.BindParameter;
import org.jsmpp.session.connection.socket.SSLSocketConnectionFactory;
import org.jsmpp.session.connection.socket.SocketConnectionFactory;

/**
 * Setters only store the gateway settings; afterPropertiesSet turns them into one bind parameter,
 * so it must run before getObject, which builds a new session on plain or SSL sockets that binds
 * only when started.
 */
public class SmppSessionFactoryBean {
    private String host;
    private int port;
    private String systemId;
    private String password;
    private String systemType;
    private BindType bindType;
    private TypeOfNumber addrTon;
    private NumberingPlanIndicator addrNpi;
    private boolean ssl;
    private BindParameter bindParameter;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setBindType(BindType bindType) {
        this.bindType = bindType;
    }

    public void setAddrTon(TypeOfNumber addrTon) {
        this.addrTon = addrTon;
    }

    public void setAddrNpi(NumberingPlanIndicator addrNpi) {
        this.addrNpi = addrNpi;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    /** A session made here is never reconnected: it lives for one send. */
    public void setReconnect(boolean reconnect) {
    }

    public void afterPropertiesSet() {
        bindParameter = new BindParameter(bindType, systemId, password, systemType, addrTon, addrNpi, null);
    }

    public ExtendedSmppSession getObject() {
        return new ExtendedSmppSession(ssl ? SSLSocketConnectionFactory.getInstance() : SocketConnectionFactory.getInstance(),
                host, port, bindParameter);
    }
}
