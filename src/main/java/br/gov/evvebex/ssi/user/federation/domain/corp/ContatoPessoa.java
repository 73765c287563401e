/*
 * Mutable contact record for a person, with Lombok-generated accessors, equality, a builder, and
 * empty and all-field constructors.
 */
package br.gov.evvebex.ssi.user.federation.domain.corp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ContatoPessoa {

  private Long id;

  private Long codigoPessoa;

  private String contato;

  private Long ddi;

  private Long ddd;

  private Long ramal;

  private Long idTipoContato;

  private Boolean ativo;

  private Long idUsuarioAlteracao;

  /**
   * Carried alongside idTipoContato; nothing here keeps the two consistent.
   */
  private TipoContato tipoContato;

}
