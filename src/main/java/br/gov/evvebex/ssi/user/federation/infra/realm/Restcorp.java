/*
 * Reads the base URL from the management URL of the realm's "restcorp" client, dropping one
 * trailing slash, and holds a path constant for person lookups.
 */
package br.gov.evvebex.ssi.user.federation.infra.realm;

import org.keycloak.models.RealmModel;

public final class Restcorp {

	public static final String URL_PESSOA_FISICA = "/inep/pessoa/fisica";
	
	public static String rootUrl(RealmModel realm) {
		String rootUrl = realm.getClientByClientId("restcorp").getManagementUrl();
		// A trailing slash is dropped. "…/rest/" becomes "…/rest".
		if (rootUrl.endsWith("/")) {
			return rootUrl.substring(0, rootUrl.length() - 1);
		} 
		
		return rootUrl;
	}

	private Restcorp() {
	}
}
