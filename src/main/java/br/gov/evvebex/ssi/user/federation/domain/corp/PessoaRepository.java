/*
 * Sends person and contact data to a remote service over HTTP, rooted at a base URL the caller
 * passes in. Each method builds a request object, serializes it with JsonMapper and posts it
 * through a new Request to a fixed path under that URL. The two lookup overloads map the reply
 * into a Pessoa, and the contact method returns the raw HttpResponse. @SneakyThrows lets checked
 * exceptions from serialization or the request escape undeclared, so callers must catch Exception
 * broadly.
 */
package br.gov.evvebex.ssi.user.federation.domain.corp;

import br.gov.evvebex.ssi.user.federation.infra.http.JsonMapper;
import br.gov.evvebex.ssi.user.federation.infra.http.Request;

import java.net.http.HttpResponse;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PessoaRepository
{
    /**
     * Id of the "E-mail" TipoContato, also used by PessoaCorp and SsiEventListenerProvider.
     */
    public static final long ID_TIPO_CONTATO_EMAIL = 3;

    @SneakyThrows
    public Pessoa consultarRestcorp(String cpf, String url) {
        log.info("ResquestRouter: " + url + "/pessoa/fisica");

        // Only the CPF and the fixed altering-user id 1 are sent, and the reply is mapped into a
        // new Pessoa.
        Pessoa pessoaRequest = Pessoa.builder()
                .cpf(cpf)
                .idUsuarioAlteracao(1L)
                .build();

        return new Request(url).post("/pessoa/fisica", JsonMapper.toJson(pessoaRequest), Pessoa.class);
    }

    @SneakyThrows
    public Pessoa consultarRestcorp(final Pessoa pessoa, final String url)
    {
        log.info("ResquestRouter: " + url + "/pessoa/fisica/estrangeira");

        var pessoaCorp = new Request(url).post(
                "/pessoa/fisica/estrangeira",
                JsonMapper.toJson(pessoa),
                Pessoa.class);

        // A null reply falls back to the Pessoa that was sent, so the method returns a non-null
        // value whenever post returns.
        if (pessoaCorp == null) {
            return pessoa;
        }

        return pessoaCorp;

    }

    @SneakyThrows
    public HttpResponse<String> salvarEmailRestcorp(String email, Long codigoPessoa, String url) {
        log.info("ResquestRouter: " + url + "/pessoa/contato");

        // The contact type is fixed to the e-mail id, so this method records only e-mail contacts
        // for the given codigoPessoa.
        var contatoEmail = ContatoPessoa.builder()
                .contato(email)
                .codigoPessoa(codigoPessoa)
                .idTipoContato(ID_TIPO_CONTATO_EMAIL)
                .idUsuarioAlteracao(1L)
                .build();

        // Uses the post overload without a target class, so the caller gets the HttpResponse and
        // must check the status itself.
        return new Request(url).post("/pessoa/contato", JsonMapper.toJson(contatoEmail));
    }

}
