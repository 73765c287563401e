/*
 * Keycloak user storage factory registered under the fixed id returned by getId, creating a new
 * UserProvider for each session and component model.
 */
package br.gov.evvebex.ssi.user.federation.domain.provider;

import org.keycloak.component.ComponentModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.storage.UserStorageProviderFactory;

public class UserProviderFactory implements UserStorageProviderFactory<UserProvider> {

    @Override
    public UserProvider create(KeycloakSession ksession, ComponentModel model) {
        return new UserProvider(ksession, model);
    }

    @Override
    public String getId() {
        return "INEP - Corporativo";
    }
}
