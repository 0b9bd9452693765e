/*
 * Sends a list of name/value pairs to a URL and turns the reply body into a JSONObject. The pairs
 * become one URL-encoded form string, which is written as the POST body or else appended as a
 * query string. Any exception is logged and yields an empty JSONObject, so callers detect failure
 * by the keys it lacks.
 */
package si.dorrator.br.letsgo.letsgo;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Envia os parâmetros ao servidor e devolve a resposta em JSON
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder parametros = new StringBuilder();
            for (NameValuePair par : params) {
                if (parametros.length() > 0) parametros.append('&');
                parametros.append(URLEncoder.encode(par.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(par.getValue(), "UTF-8"));
            }

            HttpURLConnection conexao;
            // Only the exact string POST sends a body; any other value puts the parameters in the
            // URL, which ends in a bare '?' when the list is empty.
            if (method.equals("POST")) {
                conexao = (HttpURLConnection) new URL(url).openConnection();
                conexao.setDoOutput(true);
                conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream saida = conexao.getOutputStream();
                saida.write(parametros.toString().getBytes("UTF-8"));
                saida.close();
            } else {
                conexao = (HttpURLConnection) new URL(url + "?" + parametros).openConnection();
            }

            InputStream entrada = conexao.getInputStream();
            // The \\A delimiter makes next() return the whole stream as one token; an empty body
            // becomes "", which JSONObject rejects, so it also ends in the catch below.
            Scanner leitor = new Scanner(entrada, "UTF-8").useDelimiter("\\A");
            String resposta = leitor.hasNext() ? leitor.next() : "";
            entrada.close();
            return new JSONObject(resposta);
        } catch (Exception e) {
            // Sem resposta ou JSON inválido: objeto vazio, e quem chamou cai no seu caso de erro
            Log.e("JSON Parser", "Erro na requisição: " + e.toString());
            return new JSONObject();
        }
    }
}
