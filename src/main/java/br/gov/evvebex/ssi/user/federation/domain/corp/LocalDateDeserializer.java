/*
 * Jackson deserializer that turns the current JSON token's text into a LocalDate.
 */
package br.gov.evvebex.ssi.user.federation.domain.corp;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDate;

public class LocalDateDeserializer extends JsonDeserializer<LocalDate> {
  
  @Override
  public LocalDate deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException{
    // Accepts only ISO yyyy-MM-dd text; other formats throw an unchecked DateTimeParseException,
    // not an IOException.
    return LocalDate.parse(jp.getText());
  }
}
