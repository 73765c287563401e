/*
 * Creates the user storage provider registered as "INEP - Corporativo" for a component with id
 * inep and uses it as a UserRegistrationProvider. addUser is expected to create the local user
 * through usuarios.addUser, link it to the component id and enable it; a CPF login then gets
 * names, e-mail and attributes from the server, while a login with @ stays local. The returned
 * user sits in front of the local one: e-mail changes on a CPF user are expected to reach the
 * server first and the local user only after that succeeds.
 */
package br.gov.evvebex.ssi.user.federation.domain.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import br.gov.evvebex.ssi.user.federation.RestcorpTeste;
import br.gov.evvebex.ssi.user.federation.infra.exception.DomainException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.keycloak.component.ComponentModel;
import org.keycloak.models.UserModel;
import org.keycloak.storage.UserStorageProvider;
import org.keycloak.storage.UserStorageProviderFactory;
import org.keycloak.storage.user.UserRegistrationProvider;

class UserProviderTest extends RestcorpTeste {

    private static final String CPF = "52998224725";

    private UserRegistrationProvider provider() {
        ComponentModel model = new ComponentModel();
        model.setId("inep");
        // fabrica loads new factory instances on each call, so every provider() call works on a
        // new provider.
        UserStorageProvider provider = fabrica(UserStorageProviderFactory.class, "INEP - Corporativo").create(session, model);
        return (UserRegistrationProvider) provider;
    }

    private UserModel local(String login) {
        UserModel local = usuario(login);
        when(usuarios.addUser(realm, login)).thenReturn(local);
        return local;
    }

    @Test
    void addUserComCpfCriaUsuarioLigadoComDadosDoRestcorp() {
        UserModel local = local(CPF);

        assertEquals(CPF, provider().addUser(realm, CPF).getUsername());

        verify(local).setFederationLink("inep");
        verify(local).setEnabled(true);
        // The expected split puts the first word of nomeCompleto in firstName and the remaining
        // words in lastName.
        verify(local).setFirstName("Maria");
        verify(local).setLastName("Aparecida Souza");
        verify(local).setEmail("maria.souza@example.org");
        assertEquals("Maria Aparecida Souza", atributo(local, "nomeCompleto"));
        assertEquals("Helena Souza", atributo(local, "nomeMae"));
        assertEquals("F", atributo(local, "sexo"));
        assertEquals("1980-05-17", atributo(local, "dataNascimento"));
        assertEquals("1", atributo(local, "codigoPessoa"));
    }

    @Test
    void addUserComArrobaFicaLocalSemChamarRestcorpERemocaoRecusada() {
        UserModel local = local("ana@example.org");
        // With the server stopped first, any server call on the @ path would fail.
        restcorp.stop(0);

        UserModel user = provider().addUser(realm, "ana@example.org");
        user.setEmail("ana@example.org");

        verify(local).setFederationLink("inep");
        verify(local).setEnabled(true);
        verify(local).setEmail("ana@example.org");
        verify(local, never()).setSingleAttribute(anyString(), any());
        assertFalse(provider().removeUser(realm, user));
    }

    @Test
    void setEmailNoUsuarioComCpfVaiAoRestcorpAntes() {
        UserModel local = local(CPF);
        UserModel user = provider().addUser(realm, CPF);

        user.setEmail("maria@novo.example.org");

        assertEquals("maria@novo.example.org", emailNoRestcorp(CPF));
        verify(local).setEmail("maria@novo.example.org");

        // Keycloak's user profile sets it this way.
        user.setAttribute(UserModel.EMAIL, List.of("maria@perfil.example.org"));

        // Setting UserModel.EMAIL as an attribute must take the same route to the server as
        // setEmail.
        assertEquals("maria@perfil.example.org", emailNoRestcorp(CPF));
        verify(local).setEmail("maria@perfil.example.org");

        restcorp.stop(0);
        // With the server down the change is refused with DomainException before the local user is
        // touched, so both sides keep the same e-mail.
        assertThrows(DomainException.class, () -> user.setEmail("outro@example.org"));
        verify(local, never()).setEmail("outro@example.org");
    }
}
