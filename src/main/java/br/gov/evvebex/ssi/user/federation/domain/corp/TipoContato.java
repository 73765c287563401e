/*
 * Lombok @Data bean for a contact type: numeric id and tipo text.
 */
package br.gov.evvebex.ssi.user.federation.domain.corp;

import lombok.Data;

@Data
public class TipoContato {

  private Long id;

  private String tipo;

}
