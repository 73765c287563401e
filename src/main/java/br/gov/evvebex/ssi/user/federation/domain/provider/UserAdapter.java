/*
 * Creates local Keycloak users linked to the federation component and wraps each one in a
 * UserModelDelegate. Usernames without '@' first get their attributes from
 * PessoaCorp.adicionarAtributosDoCorp, and their delegate sends e-mail changes to
 * PessoaCorp.adicionarEmail before storing them locally. Usernames with '@' get a plain delegate
 * with no remote calls.
 */
package br.gov.evvebex.ssi.user.federation.domain.provider;

import br.gov.evvebex.ssi.user.federation.domain.corp.PessoaCorp;

import java.util.ArrayList;
import java.util.List;

import org.keycloak.component.ComponentModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.UserModel;
import org.keycloak.models.utils.UserModelDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAdapter {
    private static final Logger log = LoggerFactory.getLogger(UserAdapter.class);
    private final RealmModel realm;
    private final KeycloakSession session;
    private final ComponentModel model;

    /**
     * Adds one local user per login, in list order; each call writes a new user to local storage.
     */
    List<UserModel> createAdapterList (List<String> logins, String url) {
        List<UserModel> users = new ArrayList<>();
        logins.forEach(login -> users.add(createAdapter(login, url)));
        return users;
    }

    UserModelDelegate createAdapter(String login, String url) {
        UserModel local = ssoBasicUser(login);
        // Usernames with '@' skip the remote attribute lookup.
        if (login.contains("@")) {
            return delegateSsoUser(local, url);
        }
        PessoaCorp.adicionarAtributosDoCorp(local, url);
        return delegateSsoUser(local, url);
    }

    private UserModelDelegate delegateSsoUser(UserModel local, String url) {
        if (local.getUsername().contains("@")) {
            return new UserModelDelegate(local);
        }
        // Only usernames without '@' reach this branch, so only those users sync e-mail changes to
        // the remote service.
        return new UserModelDelegate(local) {
            @Override
            public void setEmail(String email) {
                // Passes the delegate itself to adicionarEmail, and then stores the e-mail on the
                // wrapped local user.
                PessoaCorp.adicionarEmail(this, email, url);
                local.setEmail(email);
            }

            // Keycloak's user profile sets the e-mail through setAttribute, not setEmail.
            @Override
            public void setAttribute(String name, List<String> values) {
                if (EMAIL.equals(name)) {
                    // Only the first value is used, and an empty list throws
                    // IndexOutOfBoundsException.
                    setEmail(values.get(0));
                    return;
                }
                super.setAttribute(name, values);
            }
        };
    }

    private UserModel ssoBasicUser(String login) {
        // The user is created in local storage and linked to this component by its id, so Keycloak
        // treats it as federated by this provider.
        UserModel local = session.userLocalStorage().addUser(realm, login);
        local.setFederationLink(model.getId());
        local.setEnabled(true);
        return local;
    }

    public UserAdapter(RealmModel realm, KeycloakSession session, ComponentModel model) {
        this.realm = realm;
        this.session = session;
        this.model = model;
    }
}
