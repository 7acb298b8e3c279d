// Stand-in for the host platform's SMS dispatch: a message created in the host's "smsmessages" service is
// handed to the enabled SMS provider, created in the service its servicePath names (the sms plug-in registers
// "gatewaysmsmessages"), so the send handler bound there runs. For a run, the system property smsc.port
// starts the SMSC stand-in on that loopback port.
package com.valtarex.mtp.host;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import java.io.IOException;

@Configuration
public class SmsDispatch {

    public SmsDispatch(Host host) {
        host.bind("smsmessages", "onAfterCreate", (OnAfterCreate) message -> {
            QueryResultHelper.findFirst(host.service("smsproviders"), Filter.create("{\"enabled\": true}"))
                    .ifPresent(provider -> host.service(provider.path("servicePath").asText()).create(message.deepCopy()));
            return message;
        });
    }

    @Bean(destroyMethod = "close")
    public Smsc smsc() throws IOException {
        String port = System.getProperty("smsc.port");
        return port == null ? null : new Smsc(Integer.parseInt(port), System.out);
    }
}
