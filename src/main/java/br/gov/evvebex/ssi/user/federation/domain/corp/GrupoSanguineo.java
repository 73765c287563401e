/*
 * Blood group id and abbreviation with Lombok-generated accessors and equality.
 */
package br.gov.evvebex.ssi.user.federation.domain.corp;

import lombok.Data;

@Data
public class GrupoSanguineo {

  private Integer idGrupoSanguineo;

  private String siglaGrupoSanguineo;

}
