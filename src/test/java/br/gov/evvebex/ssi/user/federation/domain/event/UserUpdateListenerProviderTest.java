/*
 * Feeds Keycloak Event objects for realm ssi to the listener registered as ssi-user-update, each
 * through a provider newly created from the session, and checks the server's stored e-mail and the
 * calls on the mocked user. Every event carries the same previous_email and updated_email details,
 * and usuario links a user id to a mocked user with a chosen codigoPessoa.
 */
package br.gov.evvebex.ssi.user.federation.domain.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import br.gov.evvebex.ssi.user.federation.RestcorpTeste;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.keycloak.events.Event;
import org.keycloak.events.EventListenerProviderFactory;
import org.keycloak.events.EventType;
import org.keycloak.models.UserModel;

class UserUpdateListenerProviderTest extends RestcorpTeste {

    private static final String CPF = "52998224725";

    private UserModel usuario(String id, String codigoPessoa) {
        UserModel user = usuario(CPF);
        user.setSingleAttribute("codigoPessoa", codigoPessoa);
        when(usuarios.getUserById(id, realm)).thenReturn(user);
        return user;
    }

    private void evento(EventType tipo, String userId) {
        Event event = new Event();
        event.setType(tipo);
        event.setRealmId("ssi");
        event.setUserId(userId);
        event.setDetails(Map.of("previous_email", "maria.souza@example.org", "updated_email", "maria@novo.example.org"));
        fabrica(EventListenerProviderFactory.class, "ssi-user-update").create(session).onEvent(event);
    }

    @Test
    void updateEmailVaiAoRestcorpEVoltaQuandoRecusado() {
        // codigoPessoa 1 is expected to succeed: updated_email is stored for the CPF and the local
        // e-mail is not touched.
        UserModel aceito = usuario("u1", "1");
        evento(EventType.UPDATE_EMAIL, "u1");
        assertEquals("maria@novo.example.org", emailNoRestcorp(CPF));
        verify(aceito, never()).setEmail(any());

        // With codigoPessoa 99, and below with a non-numeric one, the listener is expected to put
        // previous_email back on the user.
        UserModel recusado = usuario("u2", "99");
        evento(EventType.UPDATE_EMAIL, "u2");
        verify(recusado).setEmail("maria.souza@example.org");

        UserModel semCodigo = usuario("u4", "nao-informado");
        evento(EventType.UPDATE_EMAIL, "u4");
        verify(semCodigo).setEmail("maria.souza@example.org");

        UserModel semRestcorp = usuario("u3", "1");
        // This case comes last because the server stays down for the rest of the test; the failed
        // call must end in the same rollback, not in an exception out of onEvent.
        restcorp.stop(0);
        evento(EventType.UPDATE_EMAIL, "u3");
        verify(semRestcorp).setEmail("maria.souza@example.org");
    }

    @Test
    void updateProfileAtualizaAtributosDoRestcorp() {
        // The expected attribute values can only come from the server's record, as the event
        // details hold just e-mails; codigoPessoa 0 is expected to be replaced.
        UserModel user = usuario("u1", "0");

        evento(EventType.UPDATE_PROFILE, "u1");

        assertEquals("1", atributo(user, "codigoPessoa"));
        assertEquals("Maria Aparecida Souza", atributo(user, "nomeCompleto"));
        assertEquals("Helena Souza", atributo(user, "nomeMae"));
        verify(user).setEmail("maria.souza@example.org");
    }
}
