/*
 * Stand-in for Restcorp, the corporate people registry, which can't be had here. It serves only
 * the three calls that PessoaRepository makes, under <root>/rest/inep/pessoa, each answer computed
 * from a store that starts with the people in pessoas.json beside this file.
 * Tests start it in-process with start(0); run.sh runs main with a port (8089 unless given).
 */
package restcorp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RestcorpStub {

    private static final String BASE = "/rest/inep/pessoa";
    private static final long TIPO_EMAIL = 3;
    private static final List<String> CAMPOS_ESTRANGEIRA =
            List.of("nome", "dataNascimento", "tipoSexo", "nomeMae", "nomePai", "codigoPaisOrigem");

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<Long, ObjectNode> pessoas = new LinkedHashMap<>();

    public static HttpServer start(int port) throws IOException {
        RestcorpStub stub = new RestcorpStub();
        for (JsonNode lida : stub.mapper.readTree(new File("stubs/restcorp/pessoas.json"))) {
            ObjectNode pessoa = (ObjectNode) lida;
            stub.definirEmail(pessoa, pessoa.remove("email").asText());
            stub.pessoas.put(pessoa.get("codigo").asLong(), pessoa);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, stub::atender);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Restcorp stand-in at http://localhost:" + server.getAddress().getPort() + "/rest/");
    }

    private synchronized void atender(HttpExchange troca) throws IOException {
        JsonNode corpo = mapper.readTree(troca.getRequestBody());
        JsonNode resposta;
        switch (troca.getRequestURI().getPath()) {
            case BASE + "/fisica":
                resposta = pessoas.values().stream()
                        .filter(p -> p.path("cpf").asText().equals(corpo.path("cpf").asText()))
                        .findFirst().orElse(null);
                break;
            case BASE + "/fisica/estrangeira":
                resposta = estrangeira(corpo);
                break;
            case BASE + "/contato":
                ObjectNode pessoa = pessoas.get(corpo.path("codigoPessoa").asLong());
                if (pessoa != null) {
                    definirEmail(pessoa, corpo.path("contato").asText());
                }
                resposta = pessoa == null ? null : corpo;
                break;
            default:
                resposta = null;
        }
        byte[] bytes = resposta == null ? new byte[0] : mapper.writeValueAsBytes(resposta);
        troca.getResponseHeaders().set("Content-Type", "application/json");
        troca.sendResponseHeaders(resposta == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        troca.getResponseBody().write(bytes);
        troca.close();
    }

    /**
     * The person already stored with the e-mail sent, or a new one with the next codigo, given the
     * fields sent.
     */
    private ObjectNode estrangeira(JsonNode corpo) {
        String email = null;
        for (JsonNode contato : corpo.path("contato")) {
            if (contato.path("idTipoContato").asLong() == TIPO_EMAIL) {
                email = contato.path("contato").asText();
            }
        }
        String procurado = email;
        ObjectNode pessoa = pessoas.values().stream()
                .filter(p -> p.path("contato").path(0).path("contato").asText().equalsIgnoreCase(procurado))
                .findFirst().orElse(null);
        if (pessoa == null) {
            long codigo = pessoas.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
            pessoa = mapper.createObjectNode().put("codigo", codigo);
            pessoas.put(codigo, pessoa);
        }
        for (String campo : CAMPOS_ESTRANGEIRA) {
            if (corpo.has(campo)) {
                pessoa.set(campo, corpo.get(campo));
            }
        }
        definirEmail(pessoa, email);
        return pessoa;
    }

    private void definirEmail(ObjectNode pessoa, String email) {
        ObjectNode contato = pessoa.putArray("contato").addObject()
                .put("contato", email)
                .put("idTipoContato", TIPO_EMAIL);
        contato.putObject("tipoContato").put("id", TIPO_EMAIL).put("tipo", "E-mail");
    }
}
