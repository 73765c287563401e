/*
 * Holds a person record read from and written to JSON, with accessors, builder and constructors
 * generated by Lombok. Properties that are null or empty are omitted when serialized. The birth
 * date goes through the custom serializer and deserializer declared on its getter.
 */
package br.gov.evvebex.ssi.user.federation.domain.corp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDate;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Pessoa {


        private Long codigo;
        private String cpf;
        private String nome;
        private LocalDate dataNascimento;
        private String tipoSexo;
        private String nomePai;
        private String nomeMae;
        private Integer tipoNacionalidade;
        private Integer indicadorFaleceu;
        private Endereco endereco;
        private EstadoCivil estadoCivil;
        private Etnia etnia;
        private GrupoSanguineo grupoSanguineo;
        private Long idUsuarioAlteracao;
        private String statusCpf;
        private String nomeStatusCpf;
        /**
         * Only this set, not contatos, is searched by PessoaCorp for the user's e-mail contact.
         */
        private Set<ContatoPessoa> contato;
        private Set<ContatoPessoa> contatos;
        private Long codigoPaisOrigem;

        /**
         * Written by hand so the Jackson converters attach to the birth-date property; Lombok does
         * not generate an accessor that already exists.
         */
        @JsonDeserialize(using = LocalDateDeserializer.class)
        @JsonSerialize(using = DateConverter.class)
        public LocalDate getDataNascimento() {
                return this.dataNascimento;
        }

        public void setDataNascimento(LocalDate dataNascimento) {
                this.dataNascimento = dataNascimento;
        }
}
