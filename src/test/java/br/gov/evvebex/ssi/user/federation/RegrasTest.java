/*
 * Checks three rules: Restcorp.rootUrl drops a trailing slash from the restcorp client's
 * management URL, a CPF lookup with no match still yields a Pessoa, and a birth date goes to JSON
 * as text and comes back unchanged.
 */
package br.gov.evvebex.ssi.user.federation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import br.gov.evvebex.ssi.user.federation.domain.corp.Pessoa;
import br.gov.evvebex.ssi.user.federation.domain.corp.PessoaRepository;
import br.gov.evvebex.ssi.user.federation.infra.http.JsonMapper;
import br.gov.evvebex.ssi.user.federation.infra.realm.Restcorp;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.keycloak.models.ClientModel;
import org.keycloak.models.RealmModel;

class RegrasTest extends RestcorpTeste {

    private static String rootUrl(String adminUrl) {
        RealmModel realm = mock(RealmModel.class);
        ClientModel client = mock(ClientModel.class);
        when(client.getManagementUrl()).thenReturn(adminUrl);
        when(realm.getClientByClientId("restcorp")).thenReturn(client);
        return Restcorp.rootUrl(realm);
    }

    @Test
    void rootUrlTiraABarraFinalDeRest() {
        assertEquals("http://corp/rest", rootUrl("http://corp/rest/"));
        assertEquals("http://corp/rest", rootUrl("http://corp/rest"));
    }

    @Test
    void respostaDiferenteDe200DaPessoaVazia() {
        Pessoa pessoa = new PessoaRepository().consultarRestcorp("00000000000", url());

        // For a CPF with no match the RestcorpStub handler answers 404 with no body, and the
        // repository must still return an object whose fields are null.
        assertNull(pessoa.getCodigo());
        assertNull(pessoa.getNome());
    }

    @Test
    void dataDeNascimentoIdaEVoltaEmIso() throws Exception {
        String json = JsonMapper.toJson(Pessoa.builder().cpf("1").dataNascimento(LocalDate.of(1980, 5, 17)).build());

        // Only cpf and dataNascimento were set, so this exact string also requires every null
        // field to be left out.
        assertEquals("{\"cpf\":\"1\",\"dataNascimento\":\"1980-05-17\"}", json);
        // A fresh ObjectMapper with no modules registered reads the date back, so the LocalDate
        // handling has to come from Pessoa's own annotations.
        assertEquals(LocalDate.of(1980, 5, 17), new ObjectMapper().readValue(json, Pessoa.class).getDataNascimento());
    }
}
