/*
 * Keycloak event listener factory that keeps no state: init, postInit and close do nothing, no
 * configuration is read, and each provider gets only the session passed to create.
 */
package br.gov.evvebex.ssi.user.federation.domain.event;

import org.keycloak.Config;
import org.keycloak.events.EventListenerProvider;
import org.keycloak.events.EventListenerProviderFactory;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.KeycloakSessionFactory;

/**
 * Creates one UserUpdateListenerProvider for each Keycloak session.
 */
public class UserUpdateListenerProviderFactory implements EventListenerProviderFactory
{

    /**
     * Realms name this listener by this id among their event listeners.
     */
    public static final String ID = "ssi-user-update";

    @Override
    public EventListenerProvider create(KeycloakSession session)
    {
        return new UserUpdateListenerProvider(session);
    }

    @Override
    public void init(Config.Scope config)
    {
    }

    @Override
    public void postInit(KeycloakSessionFactory factory)
    {
    }

    @Override
    public void close()
    {
    }

    @Override
    public String getId()
    {
        // Changing ID unlinks realms configured with the old name and breaks the test lookups by
        // the literal "ssi-user-update".
        return ID;
    }

}
