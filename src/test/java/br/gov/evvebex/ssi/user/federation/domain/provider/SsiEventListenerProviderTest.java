/*
 * Sends admin USER events carrying a JSON representation to the listener registered as
 * ssi-listener. A username with @ is expected to be registered on the server, to receive its
 * codigoPessoa and derived attributes, and to keep that codigo on update; a username without @ is
 * expected to leave user storage alone.
 */
package br.gov.evvebex.ssi.user.federation.domain.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import br.gov.evvebex.ssi.user.federation.RestcorpTeste;

import org.junit.jupiter.api.Test;
import org.keycloak.events.EventListenerProvider;
import org.keycloak.events.EventListenerProviderFactory;
import org.keycloak.events.admin.AdminEvent;
import org.keycloak.events.admin.OperationType;
import org.keycloak.events.admin.ResourceType;
import org.keycloak.models.UserModel;

class SsiEventListenerProviderTest extends RestcorpTeste {

    private void evento(OperationType operacao, String representacao) {
        AdminEvent event = new AdminEvent();
        event.setRealmId("ssi");
        event.setResourceType(ResourceType.USER);
        event.setOperationType(operacao);
        event.setRepresentation(representacao);
        EventListenerProvider listener = fabrica(EventListenerProviderFactory.class, "ssi-listener").create(session);
        // The true flag asks for the representation to be included with the event.
        listener.onEvent(event, true);
    }

    @Test
    void createEUpdateDeUsuarioComArrobaCadastramNoRestcorpEGravamAtributos() {
        UserModel user = usuario("ana@example.org");
        when(usuarios.getUserByUsername("ana@example.org", realm)).thenReturn(user);

        // The e-mail has mixed case while the UPDATE below sends it lower-case, yet codigo 4 must
        // stay, so the match has to ignore case.
        evento(OperationType.CREATE,
                "{\"username\":\"ana@example.org\",\"firstName\":\"Ana\",\"lastName\":\"Costa\",\"email\":\"Ana@Example.org\"}");

        assertEquals("4", atributo(user, "codigoPessoa"));
        // nomeCompleto is expected as firstName and lastName joined by a space in upper case;
        // fields the representation lacks get fixed defaults such as 1900-01-01.
        assertEquals("ANA COSTA", atributo(user, "nomeCompleto"));
        assertEquals("9", atributo(user, "sexo"));
        assertEquals("1900-01-01", atributo(user, "dataNascimento"));
        assertEquals("nao-informado", atributo(user, "codigoPais"));

        // A birth date set locally must survive the update rather than being reset to the default.
        user.setSingleAttribute("dataNascimento", "1985-03-04");
        evento(OperationType.UPDATE,
                "{\"username\":\"ana@example.org\",\"firstName\":\"Ana\",\"lastName\":\"Costa Reis\",\"email\":\"ana@example.org\"}");

        assertEquals("4", atributo(user, "codigoPessoa"));
        assertEquals("ANA COSTA REIS", atributo(user, "nomeCompleto"));
        assertEquals("1985-03-04", atributo(user, "dataNascimento"));
    }

    @Test
    void usuarioSemArrobaNaoEhTocado() {
        evento(OperationType.CREATE, "{\"username\":\"52998224725\",\"firstName\":\"Maria\",\"lastName\":\"Souza\"}");

        // Not reaching userLocalStorage shows no user was looked up or changed.
        verify(session, never()).userLocalStorage();
    }
}
