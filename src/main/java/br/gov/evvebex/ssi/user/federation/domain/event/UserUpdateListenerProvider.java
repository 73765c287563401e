/*
 * Keycloak user-event listener that keeps the remote person data in step with self-service
 * changes. On UPDATE_EMAIL it passes the event, the affected user and the realm's Restcorp root
 * URL to PessoaCorp.sincronizarEmail, and on UPDATE_PROFILE it calls
 * PessoaCorp.adicionarAtributosDoCorp. It resolves the realm and user for each event from the
 * session's local storage. Admin events and close do nothing.
 */
package br.gov.evvebex.ssi.user.federation.domain.event;

import br.gov.evvebex.ssi.user.federation.domain.corp.PessoaCorp;
import br.gov.evvebex.ssi.user.federation.infra.realm.Restcorp;

import org.keycloak.events.Event;
import org.keycloak.events.EventListenerProvider;
import org.keycloak.events.EventType;
import org.keycloak.events.admin.AdminEvent;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.UserModel;

public class UserUpdateListenerProvider implements EventListenerProvider
{

    /**
     * The session is used for both the realm and the user lookups throughout the provider's life.
     */
    private final KeycloakSession session;

    @Override
    public void close()
    {
    }

    @Override
    public void onEvent(Event event) {
        // Event types other than these two are ignored.
        if (event.getType() == EventType.UPDATE_EMAIL) {
            PessoaCorp.sincronizarEmail(event, user(event), restcorpUrl(event));
        }
        else if (event.getType() == EventType.UPDATE_PROFILE) {
            PessoaCorp.adicionarAtributosDoCorp(user(event), restcorpUrl(event));
        }
    }

    private String restcorpUrl(Event event)
    {
        return Restcorp.rootUrl(currentRealm(event));
    }

    /**
     * Resolves the realm a second time and then finds the user by the event's user id in local
     * storage.
     */
    private UserModel user(Event event)
    {
        return session.userLocalStorage().getUserById(event.getUserId(), currentRealm(event));
    }

    private RealmModel currentRealm(Event event)
    {
        return session.realmLocalStorage().getRealm(event.getRealmId());
    }

    @Override
    public void onEvent(AdminEvent event, boolean includeRepresentation)
    {
    }


    public UserUpdateListenerProvider(KeycloakSession session) {
        this.session = session;
    }

}
