/*
 * Base for app tests that starts the ServidorLetsGo HTTPS server on a free local port, makes
 * HttpsURLConnection trust its certificate and records its address in the system property
 * letsgo.servidor. Helpers post form requests through JSONParser, register users with unique
 * emails, poll for asynchronous results while running the Robolectric main looper, and open the
 * screens that an activity started. entrar chains them: it goes from MainActivity to the login
 * screen, logs in and waits for GenerosActivity.
 */
package si.dorrator.br.letsgo.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorLetsGo;
import si.dorrator.br.letsgo.R;
import si.dorrator.br.letsgo.util.Util;

/**
 * Base dos testes: o app fala por HTTPS com o stand-in do servidor, numa porta livre
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteApp {
    static HttpServer servidor;
    static int contador;

    static {
        try {
            // System properties are shared by the whole JVM, so if this one is already set, for
            // instance from the command line, no server is started and the given address is kept.
            if (System.getProperty("letsgo.servidor") == null) {
                // Port 0 lets the OS pick a free port; the actual one is read back from getAddress
                // below.
                servidor = ServidorLetsGo.iniciar(0);
                // Every HttpsURLConnection opened afterwards uses this factory, whose trust
                // managers hold the server's freshly generated certificate.
                HttpsURLConnection.setDefaultSSLSocketFactory(ServidorLetsGo.contexto().getSocketFactory());
                System.setProperty("letsgo.servidor", "127.0.0.1:" + servidor.getAddress().getPort());
            }
        } catch (Exception e) {
            // Turning the failure into an unchecked exception makes class initialization fail, so
            // every subclass's tests error out.
            throw new IllegalStateException(e);
        }
    }

    static JSONObject pedir(String pagina, String... campos) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Arguments alternate name and value, e.g. ("email", "a", "senha", "b") gives two
        // parameters; an odd count throws on the last name.
        for (int i = 0; i < campos.length; i += 2) params.add(new BasicNameValuePair(campos[i], campos[i + 1]));
        return new JSONParser().makeHttpRequest("https://" + Util.getIp_server() + "/" + pagina, "POST", params);
    }

    /** Cadastra um usuário novo no servidor e devolve o seu email (senha "123") */
    static String novoEmail() {
        // The counter plus nanoTime keeps emails distinct between tests, so registration never
        // meets an existing user; the server's reply is ignored.
        String email = "usuario" + (++contador) + "_" + System.nanoTime() + "@letsgo.br";
        pedir("insert_usuario.php", "nome", "Fulano", "email", email, "senha", "123");
        return email;
    }

    static void esperar(Callable<Boolean> condicao) throws Exception {
        // Checks up to 250 times, 20 ms apart (about 5 s), running pending main-looper tasks each
        // round; the final assertion fails the test if the condition never held.
        for (int i = 0; i < 250 && !condicao.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicao.call());
    }

    /** Abre a próxima tela que a atividade iniciou */
    static Activity seguir(Activity atividade) throws Exception {
        // This consumes the intent from the queue, so a second call gives the next one or null.
        Intent intent = shadowOf(atividade).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static Activity esperarTela(final Activity atividade) throws Exception {
        // Peeks so the intent stays queued for seguir to consume.
        esperar(() -> shadowOf(atividade).peekNextStartedActivity() != null);
        return seguir(atividade);
    }

    static void preencher(Activity atividade, int id, String texto) {
        ((EditText) atividade.findViewById(id)).setText(texto);
    }

    /** Do launcher até a tela de gêneros, logado com o email dado */
    static Activity entrar(String email) throws Exception {
        // MainActivity must start the login screen as soon as it is set up, or seguir's assertion
        // fails.
        Activity login = seguir(Robolectric.buildActivity(MainActivity.class).setup().get());
        preencher(login, R.id.edtEmail, email);
        preencher(login, R.id.edtSenha, "123");
        login.findViewById(R.id.btnEntrar).performClick();
        Activity generos = esperarTela(login);
        assertEquals(GenerosActivity.class, generos.getClass());
        return generos;
    }
}
