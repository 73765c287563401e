/*
 * Shared constants in a final, non-instantiable class, including a Brazilian Portuguese locale.
 */
package br.gov.evvebex.ssi.user.federation;

import java.util.Locale;

public final class Constantes {

    public static final String SCHEMA = "";

    private Constantes() {
    }

    public static final Locale LOCALE_PT_BR = new Locale("pt", "br");

}
