/*
 * Converts values to and from JSON text with Jackson, building a new mapper on each call that
 * registers whatever modules it finds on the classpath.
 */
package br.gov.evvebex.ssi.user.federation.infra.http;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonMapper {
	public static <T> String toJson(T object) throws IOException {
		ObjectMapper m = new ObjectMapper();
		m.findAndRegisterModules();
		return m.writeValueAsString(object);
	}

	static <T> T toObject(String json, Class<T> type) throws IOException {
		ObjectMapper m = new ObjectMapper();
		m.findAndRegisterModules();
		return m.readValue(json, type);
	}

	private JsonMapper() {
	}
}
