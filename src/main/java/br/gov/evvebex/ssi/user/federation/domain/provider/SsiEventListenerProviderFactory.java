/*
 * Keycloak factory that registers the admin-event listener under the id 'ssi-listener' and creates
 * a new SsiEventListenerProvider for each session. It reads no configuration and holds no
 * resources; postInit only logs that the listener has started.
 */
package br.gov.evvebex.ssi.user.federation.domain.provider;

import org.keycloak.Config;
import org.keycloak.events.EventListenerProvider;
import org.keycloak.events.EventListenerProviderFactory;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.KeycloakSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsiEventListenerProviderFactory implements EventListenerProviderFactory {
    private static final Logger log = LoggerFactory.getLogger(SsiEventListenerProviderFactory.class);

    /**
     * A realm enables the listener by this id in its event listener settings, so changing the
     * value unhooks any existing realm configuration.
     */
    public static final String ID = "ssi-listener";

    @Override
    public EventListenerProvider create(KeycloakSession session) {
        return new SsiEventListenerProvider(session);
    }

    @Override
    public void init(Config.Scope config) {
    }

    @Override
    public void postInit(KeycloakSessionFactory factory) {
        log.info("#### Listener SSI Inicializado");
    }

    @Override
    public void close() {
    }

    @Override
    public String getId() {
        return ID;
    }

}
