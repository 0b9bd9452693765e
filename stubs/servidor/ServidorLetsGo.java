/*
 * Stand-in do servidor PHP do LetsGo, que não está neste repositório: atende os mesmos
 * endereços .php (parâmetros em formulário, resposta em JSON) e guarda usuários e eventos
 * na memória, só com o JDK.  Atende por HTTPS, com um certificado de 127.0.0.1 que o keytool
 * do JDK gera a cada início.  Uso: java stubs/servidor/ServidorLetsGo.java PORTA
 */
package servidor;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ServidorLetsGo {
    private static final String[] CAMPOS = {"titulo", "data", "local", "descricao", "horario",
            "ponto_venda", "contato", "genero"};
    private final List<Map<String, String>> usuarios = new ArrayList<>();
    private final Map<String, Map<String, String>> eventos = new LinkedHashMap<>();
    private int proximoEvento = 1;
    private static final char[] SENHA_CHAVES = "letsgo".toCharArray();
    private static SSLContext contexto;

    public static void main(String[] args) throws IOException {
        iniciar(Integer.parseInt(args[0]));
        System.out.println("Servidor LetsGo em https://127.0.0.1:" + args[0]);
    }

    public static HttpServer iniciar(int porta) throws IOException {
        ServidorLetsGo servidor = new ServidorLetsGo();
        HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(contexto()));
        http.createContext("/", troca -> {
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String consulta = troca.getRequestURI().getRawQuery();
            String resposta = servidor.responder(troca.getRequestURI().getPath(),
                    ler(consulta != null ? consulta : corpo));
            byte[] bytes = (resposta != null ? resposta : "{}").getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            troca.sendResponseHeaders(resposta != null ? 200 : 404, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        http.start();
        return http;
    }

    /** Chave e certificado do servidor, que também servem ao cliente para confiar nele */
    public static synchronized SSLContext contexto() throws IOException {
        if (contexto != null) return contexto;
        File arquivo = new File(System.getProperty("java.io.tmpdir"), "letsgo-" + System.nanoTime() + ".p12");
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "letsgo", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", arquivo.getPath(), "-storepass", new String(SENHA_CHAVES))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool falhou");
            KeyStore chaves = KeyStore.getInstance("PKCS12");
            try (FileInputStream entrada = new FileInputStream(arquivo)) {
                chaves.load(entrada, SENHA_CHAVES);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(chaves, SENHA_CHAVES);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(chaves);
            contexto = SSLContext.getInstance("TLS");
            contexto.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return contexto;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            arquivo.delete();
        }
    }

    private static Map<String, String> ler(String formulario) {
        Map<String, String> parametros = new HashMap<>();
        for (String par : formulario.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return parametros;
    }

    synchronized String responder(String caminho, Map<String, String> p) {
        Map<String, String> usuario = null;
        for (Map<String, String> u : usuarios) {
            if (u.get("email").equals(p.get("email"))) usuario = u;
        }
        Map<String, String> evento = eventos.get(p.get("id_evento"));

        switch (caminho) {
            case "/verifica_email.php":
                return "{\"possui\":" + (usuario != null ? 1 : 0) + "}";
            case "/insert_usuario.php":
                if (usuario != null || p.get("email") == null) return sucesso(0);
                usuario = new HashMap<>(p);
                usuario.put("id_usuario", String.valueOf(usuarios.size() + 1));
                usuarios.add(usuario);
                return sucesso(1);
            case "/login.php":
                if (usuario == null || !usuario.get("senha").equals(p.get("senha"))) return sucesso(0);
                return "{\"sucesso\":1,\"id_usuario\":" + usuario.get("id_usuario") + "}";
            case "/insert_evento.php":
                evento = new LinkedHashMap<>();
                evento.put("id_evento", String.valueOf(proximoEvento++));
                evento.put("id_usuario", p.getOrDefault("id_usuario", "0"));
                guardar(evento, p);
                eventos.put(evento.get("id_evento"), evento);
                return sucesso(1);
            case "/listar_eventos.php":
                List<String> lista = new ArrayList<>();
                for (Map<String, String> e : eventos.values()) {
                    if (e.get("genero").equals(p.get("genero"))) lista.add(json(e));
                }
                if (lista.isEmpty()) return sucesso(0);
                return "{\"sucesso\":1,\"eventos\":[" + String.join(",", lista) + "]}";
            case "/evento_detalhe.php":
                if (evento == null) return sucesso(0);
                return "{\"sucesso\":1,\"evento\":[" + json(evento) + "]}";
            case "/editar_eventos.php":
                if (evento == null) return sucesso(0);
                guardar(evento, p);
                return sucesso(1);
            case "/delete_evento.php":
                return sucesso(eventos.remove(p.get("id_evento")) != null ? 1 : 0);
            default:
                return null;
        }
    }

    private static void guardar(Map<String, String> evento, Map<String, String> p) {
        for (String campo : CAMPOS) evento.put(campo, p.getOrDefault(campo, ""));
    }

    private static String sucesso(int valor) {
        return "{\"sucesso\":" + valor + "}";
    }

    private static String json(Map<String, String> campos) {
        StringBuilder s = new StringBuilder("{");
        for (Map.Entry<String, String> c : campos.entrySet()) {
            if (s.length() > 1) s.append(',');
            s.append('"').append(c.getKey()).append("\":\"")
                    .append(c.getValue().replace("\\", "\\\\").replace("\"", "\\\"")
                            .replace("\n", "\\n").replace("\r", "\\r"))
                    .append('"');
        }
        return s.append('}').toString();
    }
}
