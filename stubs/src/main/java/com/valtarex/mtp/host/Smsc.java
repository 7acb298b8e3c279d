// Stand-in for an SMSC, the SMS centre that the SMS gateway settings point at (none is here): jsmpp's server
// side on a port of the loopback address; it accepts every bind and prints each bind and short message it gets
// (data coding 0, its default alphabet, read as Latin-1: one octet a character).
package com.valtarex.mtp.host;

import org.jsmpp.SMPPConstant;
import org.jsmpp.bean.CancelSm;
import org.jsmpp.bean.DataSm;
import org.jsmpp.bean.QuerySm;
import org.jsmpp.bean.ReplaceSm;
import org.jsmpp.bean.SubmitMulti;
import org.jsmpp.bean.SubmitMultiResult;
import org.jsmpp.bean.SubmitSm;
import org.jsmpp.extra.ProcessRequestException;
import org.jsmpp.session.BindRequest;
import org.jsmpp.session.DataSmResult;
import org.jsmpp.session.QuerySmResult;
import org.jsmpp.session.SMPPServerSession;
import org.jsmpp.session.SMPPServerSessionListener;
import org.jsmpp.session.ServerMessageReceiverListener;
import org.jsmpp.session.Session;
import org.jsmpp.session.connection.ServerConnection;
import org.jsmpp.session.connection.ServerConnectionFactory;
import org.jsmpp.session.connection.socket.ServerSocketConnection;
import org.jsmpp.util.MessageId;
import org.jsmpp.util.RandomMessageIDGenerator;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Smsc implements ServerMessageReceiverListener, AutoCloseable {
    private final PrintStream out;
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final SMPPServerSessionListener listener;
    private ServerSocket socket;

    /** Listens on the port (0: any free one) of the loopback address. */
    public Smsc(int port, PrintStream out) throws IOException {
        this.out = out;
        listener = new SMPPServerSessionListener(port, new ServerConnectionFactory() {
            public ServerConnection listen(int port) throws IOException {
                return listen(port, 0, 50);
            }

            public ServerConnection listen(int port, int timeout) throws IOException {
                return listen(port, timeout, 50);
            }

            public ServerConnection listen(int port, int timeout, int backlog) throws IOException {
                socket = new ServerSocket(port, backlog, InetAddress.getLoopbackAddress());
                socket.setSoTimeout(timeout);
                return new ServerSocketConnection(socket);
            }
        });
        listener.setMessageReceiverListener(this);
        Thread binds = new Thread(this::acceptBinds, "smsc");
        binds.setDaemon(true);
        binds.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The lines printed so far. */
    public List<String> lines() {
        return lines;
    }

    private void print(String line) {
        lines.add(line);
        out.println(line);
    }

    private void acceptBinds() {
        while (!socket.isClosed()) {
            try {
                SMPPServerSession session = listener.accept();
                BindRequest bind = session.waitForBind(5000);
                print("SMSC " + bind.getBindType() + " systemId=" + bind.getSystemId() + " systemType=" + bind.getSystemType());
                // Every bind is accepted whatever its password or system type, unlike an SMPP
                // SMSC, which can refuse a bind with an error status such as ESME_RINVPASWD.
                bind.accept("smsc");
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    print("SMSC bind failed: " + e);
                }
            }
        }
    }

    @Override
    public MessageId onAcceptSubmitSm(SubmitSm sm, SMPPServerSession session) {
        print("SMSC submit_sm serviceType=" + sm.getServiceType() + " from=" + sm.getSourceAddr() + " to="
                + sm.getDestAddress() + " text=" + new String(sm.getShortMessage(), StandardCharsets.ISO_8859_1));
        // The message goes no further than this print, and no deliver_sm receipt is ever sent
        // back, even when the submit_sm asks for one, as an SMSC would.
        return new RandomMessageIDGenerator().newMessageId();
    }

    @Override
    public SubmitMultiResult onAcceptSubmitMulti(SubmitMulti sm, SMPPServerSession session) throws ProcessRequestException {
        // submit_multi, query_sm, replace_sm, cancel_sm and data_sm are each refused here with
        // ESME_RINVCMDID, although SMPP defines all of them as operations an SMSC serves.
        throw new ProcessRequestException("submit_multi not served", SMPPConstant.STAT_ESME_RINVCMDID);
    }

    @Override
    public QuerySmResult onAcceptQuerySm(QuerySm sm, SMPPServerSession session) throws ProcessRequestException {
        throw new ProcessRequestException("query_sm not served", SMPPConstant.STAT_ESME_RINVCMDID);
    }

    @Override
    public void onAcceptReplaceSm(ReplaceSm sm, SMPPServerSession session) throws ProcessRequestException {
        throw new ProcessRequestException("replace_sm not served", SMPPConstant.STAT_ESME_RINVCMDID);
    }

    @Override
    public void onAcceptCancelSm(CancelSm sm, SMPPServerSession session) throws ProcessRequestException {
        throw new ProcessRequestException("cancel_sm not served", SMPPConstant.STAT_ESME_RINVCMDID);
    }

    @Override
    public DataSmResult onAcceptDataSm(DataSm sm, Session session) throws ProcessRequestException {
        throw new ProcessRequestException("data_sm not served", SMPPConstant.STAT_ESME_RINVCMDID);
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }
}
