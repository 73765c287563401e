/*
 * Marital-status code and name pair with Lombok-generated accessors and equality.
 */
package br.gov.evvebex.ssi.user.federation.domain.corp;

import lombok.Data;

@Data
public class EstadoCivil {

  private Integer codigoEstadoCivil;

  private String nomeEstadoCivil;

}
