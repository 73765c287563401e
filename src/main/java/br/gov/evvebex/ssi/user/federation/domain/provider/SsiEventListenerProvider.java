/*
 * Handles Keycloak admin events for users whose username contains '@'. It parses the event's JSON
 * representation, builds a Pessoa from that representation and the stored user's attributes, posts
 * it to the foreign-person endpoint through PessoaRepository, and writes the returned fields back
 * onto the user as single-value attributes. For missing values pessoaAtributos writes the
 * placeholders 'nao-informado' and '1900-01-01', and pessoa does not resend them for birth date
 * and country. User events are ignored.
 */
package br.gov.evvebex.ssi.user.federation.domain.provider;

import br.gov.evvebex.ssi.user.federation.domain.corp.ContatoPessoa;
import br.gov.evvebex.ssi.user.federation.domain.corp.Pessoa;
import br.gov.evvebex.ssi.user.federation.domain.corp.PessoaRepository;
import br.gov.evvebex.ssi.user.federation.domain.corp.TipoContato;
import br.gov.evvebex.ssi.user.federation.infra.realm.Restcorp;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.keycloak.events.Event;
import org.keycloak.events.EventListenerProvider;
import org.keycloak.events.admin.AdminEvent;
import org.keycloak.events.admin.OperationType;
import org.keycloak.events.admin.ResourceType;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.UserModel;
import org.keycloak.representations.idm.UserRepresentation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsiEventListenerProvider implements EventListenerProvider {
    private static final Logger log = LoggerFactory.getLogger(SsiEventListenerProvider.class);
    private final KeycloakSession session;

    public SsiEventListenerProvider(KeycloakSession session) {
        this.session = session;
    }

    @Override
    public void onEvent(Event event) {
    }

    @Override
    public void onEvent(AdminEvent adminEvent, boolean includeRepresentation) {
        
        ObjectMapper mapper = new ObjectMapper();
        // A missing or unparseable representation is caught here and logged only by its message;
        // create and update log their own failures as errors.
        try {
            UserRepresentation usuario = mapper.readValue(adminEvent.getRepresentation(), UserRepresentation.class);
            // Usernames without '@' are skipped here, while UserAdapter's createAdapter, which
            // adds new users, calls PessoaCorp.adicionarAtributosDoCorp for them. A null
            // representation or username throws and lands in the catch below.
            if (adminEvent.getResourceType() == ResourceType.USER
                    && adminEvent.getOperationType() == OperationType.CREATE && usuario.getUsername().contains("@")) {
                create(adminEvent, usuario);
            } else if (adminEvent.getResourceType() == ResourceType.USER
                    && adminEvent.getOperationType() == OperationType.UPDATE && usuario.getUsername().contains("@")) {
                // Operação update
                update(adminEvent, usuario);
            }
        } catch (Exception e) {
            log.info(e.getMessage());
        }
    }

    /**
     * Finds the stored user by the representation's username in the event's realm, sends the built
     * Pessoa and writes the reply back. Because consultarRestcorp returns the request object when
     * the service replies null, attributes are still written from local data in that case.
     */
    private void create(AdminEvent adminEvent, UserRepresentation usuario) throws Exception {
        try {
            RealmModel realm = session.realmLocalStorage()
                    .getRealm(adminEvent.getRealmId());
            UserModel user = session.userLocalStorage()
                    .getUserByUsername(usuario.getUsername(), realm);
            // pessoa reads attributes from the stored user, so the user must already be in local
            // storage when the admin event arrives.
            Pessoa corpUser = pessoa(usuario, user);

            corpUser = new PessoaRepository().consultarRestcorp(corpUser, Restcorp.rootUrl(realm));
            log.info("PessoaEstrangeiraRecuperada: " + corpUser.getCodigo());
            if (corpUser != null) {
                pessoaAtributos(corpUser, user, usuario);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Runs the same steps as create; the two differ only in the operation type that routes here.
     */
    private void update(AdminEvent adminEvent, UserRepresentation usuario) throws Exception {
        try {
            RealmModel realm = session.realmLocalStorage()
                    .getRealm(adminEvent.getRealmId());
            UserModel user = session.userLocalStorage()
                    .getUserByUsername(usuario.getUsername(), realm);
            Pessoa corpUser = pessoa(usuario, user);

            corpUser = new PessoaRepository().consultarRestcorp(corpUser, Restcorp.rootUrl(realm));
            log.info("PessoaEstrangeiraRecuperada: " + corpUser.getCodigo());
            if (corpUser != null) {
                pessoaAtributos(corpUser, user, usuario);
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Builds the request Pessoa from the representation's first and last names, which are
     * uppercased and joined by a space (for example 'ana' and 'silva' give 'ANA SILVA'). It adds
     * the stored dataNascimento, nomeMae, nomePai, codigoPais and tipoSexo attributes and a single
     * e-mail contact.
     */
    private Pessoa pessoa(UserRepresentation usuario, UserModel user) {
        Pessoa corpUser = new Pessoa();

        corpUser.setNome(usuario.getFirstName().toUpperCase() + " " + usuario.getLastName().toUpperCase());
        // An attribute list with no values prints as '[]', so that test skips attributes that are
        // present but empty.
        if (user.getAttribute("dataNascimento").toString() != null
                && !user.getAttribute("dataNascimento").toString().equals("[]")
                && !user.getAttribute("dataNascimento").contains("1900-01-01")) {
            // The placeholder that pessoaAtributos writes is not sent as a birth date; a value
            // other than yyyy-MM-dd throws, which ends create or update.
            corpUser.setDataNascimento(LocalDate.parse(user.getAttribute("dataNascimento").get(0)));
        }

        // nomeMae and nomePai have no placeholder test, so a stored 'nao-informado' is sent as the
        // name.
        if (user.getAttribute("nomeMae").toString() != null && !user.getAttribute("nomeMae").toString().equals("[]")) {
            corpUser.setNomeMae(user.getAttribute("nomeMae").get(0));
        }
        if (user.getAttribute("nomePai").toString() != null && !user.getAttribute("nomePai").toString().equals("[]")) {
            corpUser.setNomePai(user.getAttribute("nomePai").get(0));
        }
        if (user.getAttribute("codigoPais").toString() != null
                && !user.getAttribute("codigoPais").toString().equals("[]")
                && !user.getAttribute("codigoPais").contains("nao-informado")) {
            // The placeholder that pessoaAtributos writes is skipped; any other non-numeric
            // country code throws NumberFormatException, which ends create or update.
            corpUser.setCodigoPaisOrigem(
                    Long.parseLong(user.getAttribute("codigoPais").get(0)));
        }
        // When tipoSexo has no value, the fixed code '9' is sent instead.
        if (user.getAttribute("tipoSexo").toString() != null
                && !user.getAttribute("tipoSexo").toString().equals("[]")) {
            corpUser.setTipoSexo(
                    user.getAttribute("tipoSexo").get(0));
        } else {
            corpUser.setTipoSexo("9");
        }

        Set<ContatoPessoa> contatos = new HashSet<>();
        ContatoPessoa contato = new ContatoPessoa();

        contato.setContato(usuario.getEmail().toLowerCase());
        contato.setIdTipoContato(PessoaRepository.ID_TIPO_CONTATO_EMAIL);
        contato.setAtivo(true);
        contato.setIdUsuarioAlteracao(1L);

        // The nested TipoContato carries the same e-mail id as idTipoContato, so both fields name
        // the same contact type.
        TipoContato tipoContato = new TipoContato();
        tipoContato.setId(PessoaRepository.ID_TIPO_CONTATO_EMAIL);
        tipoContato.setTipo("E-mail");

        contato.setTipoContato(tipoContato);

        contatos.add(contato);

        corpUser.setContato(contatos);

        return corpUser;
    }

    /**
     * Overwrites each attribute with one value taken from the service reply. A null field becomes
     * 'nao-informado', or '1900-01-01' for the birth date, and later runs of pessoa recognize
     * these values for birth date and country.
     */
    private void pessoaAtributos(Pessoa corpUser, UserModel user, UserRepresentation usuario) {
        user.setSingleAttribute(
                "codigoPessoa",
                corpUser.getCodigo() != null ? String.valueOf(corpUser.getCodigo())
                        : "nao-informado");
        user.setSingleAttribute(
                "dataNascimento",
                corpUser.getDataNascimento() != null ? String.valueOf(corpUser.getDataNascimento()) : "1900-01-01");
        // The fallback full name keeps the representation's original case, unlike the uppercased
        // name sent to the service.
        user.setSingleAttribute(
                "nomeCompleto",
                corpUser.getNome() != null ? corpUser.getNome()
                        : usuario.getFirstName() + " " + usuario.getLastName());
        user.setSingleAttribute(
                "nomeMae",
                corpUser.getNomeMae() != null ? corpUser.getNomeMae() : "nao-informado");
        user.setSingleAttribute(
                "nomePai",
                corpUser.getNomePai() != null ? corpUser.getNomePai() : "nao-informado");
        user.setSingleAttribute(
                "codigoPais",
                corpUser.getCodigoPaisOrigem() != null ? String.valueOf(corpUser.getCodigoPaisOrigem())
                        : "nao-informado");
        user.setSingleAttribute(
                "sexo",
                corpUser.getTipoSexo() != null ? corpUser.getTipoSexo()
                        : "nao-informado");

    }

    @Override
    public void close() {
    }

}
