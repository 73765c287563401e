/*
 * Keycloak user storage provider whose only working operation is registration. addUser builds a
 * new UserAdapter for the realm, session and component and creates the user with the realm's
 * Restcorp root URL. removeUser always returns false, and close does nothing.
 */
package br.gov.evvebex.ssi.user.federation.domain.provider;

import br.gov.evvebex.ssi.user.federation.infra.realm.Restcorp;

import org.keycloak.component.ComponentModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RealmModel;
import org.keycloak.models.UserModel;
import org.keycloak.storage.UserStorageProvider;
import org.keycloak.storage.user.UserRegistrationProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProvider implements UserStorageProvider, UserRegistrationProvider {

    private static final Logger log = LoggerFactory.getLogger(UserProvider.class);
    protected KeycloakSession session;
    protected ComponentModel model;

    public UserProvider(KeycloakSession session, ComponentModel model) {
        this.session = session;
        this.model = model;
    }

    @Override
    public void close() {
    }

    @Override
    public UserModel addUser(RealmModel realm, String username) {
        // A fresh UserAdapter is built for each call, so no state carries over between
        // registrations.
        return new UserAdapter(realm, session, model).createAdapter(username, Restcorp.rootUrl(realm));
    }

    @Override
    public boolean removeUser(RealmModel realm, UserModel user) {
        return false;
    }
}
