/*
 * Base class for the federation tests: before each test it starts a new server with
 * RestcorpStub.start(0) and wires Mockito mocks so realmLocalStorage().getRealm("ssi") gives realm
 * and userLocalStorage() gives usuarios. Subclasses stub lookups on usuarios with users built by
 * usuario, create providers through fabrica and read results with atributo and emailNoRestcorp.
 * Because start reloads stubs/restcorp/pessoas.json, what one test writes to the server does not
 * reach the next.
 */
package br.gov.evvebex.ssi.user.federation;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import br.gov.evvebex.ssi.user.federation.domain.corp.PessoaRepository;
import br.gov.evvebex.ssi.user.federation.infra.realm.Restcorp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.keycloak.models.ClientModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.RealmProvider;
import org.keycloak.models.UserModel;
import org.keycloak.models.UserProvider;
import org.keycloak.provider.ProviderFactory;

import restcorp.RestcorpStub;

/**
 * Starts the Restcorp stand-in for each test and mocks the Keycloak session of realm "ssi", whose
 * "restcorp" client points at it.
 */
public abstract class RestcorpTeste {

    protected HttpServer restcorp;
    /**
     * JUnit Jupiter makes a new test instance per method by default, so these mocks and their
     * stubbings do not carry over between tests.
     */
    protected final KeycloakSession session = mock(KeycloakSession.class);
    protected final UserProvider usuarios = mock(UserProvider.class);
    protected final RealmModel realm = mock(RealmModel.class);

    @BeforeEach
    void iniciarRestcorp() throws IOException {
        restcorp = RestcorpStub.start(0);
        ClientModel client = mock(ClientModel.class);
        // Port 0 lets the system pick a free port, so the URL is built from the port actually
        // bound; it ends in a slash, which RegrasTest shows rootUrl drops.
        when(client.getManagementUrl()).thenReturn("http://localhost:" + restcorp.getAddress().getPort() + "/rest/");
        when(realm.getClientByClientId("restcorp")).thenReturn(client);
        RealmProvider realms = mock(RealmProvider.class);
        when(realms.getRealm("ssi")).thenReturn(realm);
        // Only realm id "ssi" resolves; any other id gets Mockito's default null.
        when(session.realmLocalStorage()).thenReturn(realms);
        when(session.userLocalStorage()).thenReturn(usuarios);
    }

    @AfterEach
    void pararRestcorp() {
        restcorp.stop(0);
    }

    protected String url() {
        return Restcorp.rootUrl(realm);
    }

    /** The factory that Keycloak finds through META-INF/services under this id. */
    protected static <F extends ProviderFactory<?>> F fabrica(Class<F> tipo, String id) {
        // Each call loads fresh factory instances and stops at the first whose id matches; an
        // unknown id ends in NoSuchElementException from orElseThrow.
        return ServiceLoader.load(tipo).stream().map(ServiceLoader.Provider::get)
                .filter(f -> f.getId().equals(id)).findFirst().orElseThrow();
    }

    /** A local user whose attributes are kept in a map, as Keycloak keeps them. */
    protected UserModel usuario(String username) {
        UserModel user = mock(UserModel.class);
        Map<String, List<String>> atributos = new HashMap<>();
        when(user.getUsername()).thenReturn(username);
        // setSingleAttribute replaces the whole list with one value, and reads of a name never set
        // give an empty list; other calls such as setEmail store nothing and are checked with
        // verify.
        doAnswer(i -> atributos.put(i.getArgument(0), Collections.singletonList(i.getArgument(1))))
                .when(user).setSingleAttribute(anyString(), any());
        when(user.getAttribute(anyString())).thenAnswer(i -> atributos.getOrDefault(i.getArgument(0), List.of()));
        when(user.getAttributeStream(anyString()))
                .thenAnswer(i -> atributos.getOrDefault(i.getArgument(0), List.of()).stream());
        return user;
    }

    protected static String atributo(UserModel user, String nome) {
        // Throws IndexOutOfBoundsException for an attribute never set.
        return user.getAttribute(nome).get(0);
    }

    protected String emailNoRestcorp(String cpf) {
        // Takes the first contact, which is the only one the server keeps, since each e-mail write
        // replaces its contato array.
        return new PessoaRepository().consultarRestcorp(cpf, url()).getContato().iterator().next().getContato();
    }
}
