/*
 * Birthplace details: municipality, state name, and origin country code and name, with Lombok
 * accessors.
 */
package br.gov.evvebex.ssi.user.federation.domain.corp;

import lombok.Data;

@Data
public class Endereco {

  private Integer codigoMunicipioNascimento;

  private String nomeMunicipioNascimento;

  private String nomeUfNascimento;

  private Integer codigoPaisOrigem;

  private String nomePaisOrigem;

}
