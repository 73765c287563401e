/*
 * Copies a person's data from the corp service into a Keycloak user and sends e-mail changes back
 * to that service. adicionarAtributosDoCorp must run first for a user, because it stores the
 * codigoPessoa attribute that adicionarEmail later parses to address the record. sincronizarEmail
 * passes the updated address from an event to adicionarEmail and restores the previous address
 * when the update is not accepted.
 */
package br.gov.evvebex.ssi.user.federation.domain.corp;

import br.gov.evvebex.ssi.user.federation.infra.exception.DomainException;

import java.util.Set;

import javax.ws.rs.core.Response;

import lombok.extern.slf4j.Slf4j;

import org.keycloak.events.Event;
import org.keycloak.models.UserModel;

@Slf4j
public class PessoaCorp {

    public static void adicionarAtributosDoCorp(UserModel ssoUser, String url) {
        Pessoa corpUser = new PessoaRepository().consultarRestcorp(ssoUser.getUsername(), url);

        log.info("PessoaFisicaRecuperada: " + corpUser.getCodigo());

        String nome = corpUser.getNome();

        ssoUser.setSingleAttribute("nomeCompleto", nome);
        ssoUser.setSingleAttribute("nomeMae", corpUser.getNomeMae());
        ssoUser.setSingleAttribute("sexo", corpUser.getTipoSexo());
        ssoUser.setSingleAttribute("dataNascimento", corpUser.getDataNascimento().toString());
        ssoUser.setSingleAttribute("codigoPessoa", corpUser.getCodigo().toString());

        // The first space-separated word becomes the first name and the trimmed remainder becomes
        // the last name: "Ana Maria Souza" gives "Ana", then the substring from index 0 + 3, "
        // Maria Souza", trimmed to "Maria Souza". A one-word name leaves an empty last name.
        String firstName = nome.split(" ")[0];
        ssoUser.setFirstName(firstName);
        ssoUser.setLastName(nome.substring(nome.indexOf(firstName) + firstName.length()).trim());
        ssoUser.setEmail(definirContato(corpUser.getContato()));
    }

    public static boolean adicionarEmail(UserModel ssoUser, String email, String url) {
        Long codigoPessoa = Long.valueOf(ssoUser.getAttribute("codigoPessoa").get(0));
        var response= new PessoaRepository().salvarEmailRestcorp(email, codigoPessoa, url);
        // Only HTTP 200 counts as success; any other status, 204 included, returns false.
        return response.statusCode() == Response.Status.OK.getStatusCode();
    }

    private static String definirContato(Set<ContatoPessoa> contatosPessoa) {
        if (contatosPessoa == null || contatosPessoa.isEmpty())
            return null;

        for (ContatoPessoa c : contatosPessoa) {
            // Returns the first e-mail contact in the set's iteration order.
            if (c.getTipoContato().getId().equals(PessoaRepository.ID_TIPO_CONTATO_EMAIL))
                return c.getContato();
        }

        return null;
    }

    public static void sincronizarEmail(Event event, UserModel user, String url) {
        try {
            // The new address comes from the event's updated_email detail, and the value restored
            // on failure comes from previous_email.
            boolean emailAdicionadoNoCorp = adicionarEmail(user, event.getDetails().get("updated_email"), url);

            // The local e-mail is reverted when the corp store rejects the update or throws
            // DomainException, or when codigoPessoa is not a number. Other exceptions propagate.
            if (!emailAdicionadoNoCorp)
                user.setEmail(event.getDetails().get("previous_email"));

        }catch (DomainException | NumberFormatException e) {
            user.setEmail(event.getDetails().get("previous_email"));
        }
    }
}
