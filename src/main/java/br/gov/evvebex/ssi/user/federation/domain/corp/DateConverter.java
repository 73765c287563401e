/*
 * Jackson serializer that writes a LocalDate as one JSON string made from its toString, so 17 May
 * 1980 comes out as the string "1980-05-17".
 */
package br.gov.evvebex.ssi.user.federation.domain.corp;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.LocalDate;

public class DateConverter extends JsonSerializer<LocalDate> {

  @Override
  public void serialize(LocalDate value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
    // Writes ISO yyyy-MM-dd text, the format LocalDateDeserializer reads back.
    gen.writeString(value.toString());
  }
}
