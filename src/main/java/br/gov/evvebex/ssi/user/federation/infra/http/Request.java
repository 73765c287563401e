/*
 * Sends JSON requests over HTTP/1.1 to paths under a base URL plus "/inep" and turns the responses
 * into typed objects. get and the typed post go through objectResponse, which parses the body only
 * on status 200; the untyped post returns the raw response. Each send builds a new client, and
 * failures become a DomainException that keeps only the original message.
 */
package br.gov.evvebex.ssi.user.federation.infra.http;

import br.gov.evvebex.ssi.user.federation.infra.exception.DomainException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.ws.rs.core.Response;

public class Request {
	private final String url;

	public <T> T get(String resource, Class<T> responseType) {
		HttpRequest request = requestBuilder(resource).GET().build();
		return objectResponse(request, responseType);
	}

	public <T> T post(String resource, String body, Class<T> responseType) {
		HttpRequest request = requestBuilder(resource).POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return objectResponse(request, responseType);
	}

	public HttpResponse<String> post(String resource, String body) {
		HttpRequest request = requestBuilder(resource).POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return response(request);
	}

	private HttpRequest.Builder requestBuilder(String resource) {
		String finalUrl = url + "/inep" + resource;
		return HttpRequest.newBuilder(URI.create(finalUrl)).header("Content-Type", "application/json");
	}

	private <T> T objectResponse(HttpRequest request, Class<T> type) {
		HttpResponse<String> response = response(request);
		try {
			if (response.statusCode() == Response.Status.OK.getStatusCode()) {
				return JsonMapper.toObject(response.body(), type);
			} else {
				// A status other than 200, such as 404 or 500, returns an instance from the type's
				// public no-argument constructor, so the caller gets a blank object rather than an
				// error.
				return type.getConstructor().newInstance();
			}
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException | IOException e) {
			throw new DomainException(e.getMessage());
		}
	}

	private HttpResponse<String> response(HttpRequest request) {
		HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
		try {
			return client.send(request, HttpResponse.BodyHandlers.ofString());
		} catch (IOException | InterruptedException e) {
			throw new DomainException(e.getMessage());
		}
	}

	public Request(String url) {
		this.url = url;
	}

}
