/*
 * Drives the account screens end to end against the local server: the launcher resetting the
 * session, login with good and bad input, and registering a user. Each test starts from a real
 * MainActivity or uses entrar. It checks both the screens opened and the user id kept in Util.
 */
package si.dorrator.br.letsgo.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import si.dorrator.br.letsgo.R;
import si.dorrator.br.letsgo.util.Util;

public class ContaTest extends TesteApp {

    @Test
    public void launcherEncerraSessaoEAbreLogin() throws Exception {
        // A non-zero id first, so the 0 asserted below can only come from MainActivity's reset.
        Util.setId_usuario(7);
        Activity login = seguir(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(0, Util.getId_usuario());
    }

    @Test
    public void loginCertoAbreGenerosComUsuario() throws Exception {
        String email = novoEmail();
        entrar(email);
        // Asks login.php directly with the same email and password 123, and expects the id it
        // returns to be the one LoginActivity stored.
        assertEquals(pedir("login.php", "email", email, "senha", "123").getInt("id_usuario"), Util.getId_usuario());
        assertNotEquals(0, Util.getId_usuario());
    }

    @Test
    public void loginComSenhaErradaOuCampoVazio() throws Exception {
        Activity login = seguir(Robolectric.buildActivity(MainActivity.class).setup().get());
        preencher(login, R.id.edtEmail, novoEmail());
        login.findViewById(R.id.btnEntrar).performClick();
        // Only the password is empty: validarDados marks it and returns true, so no Logar task
        // runs and no progress dialog appears.
        assertNotNull(((EditText) login.findViewById(R.id.edtSenha)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        preencher(login, R.id.edtSenha, "errada");
        login.findViewById(R.id.btnEntrar).performClick();
        // The toast comes from onPostExecute after the network round trip, so the test waits
        // instead of asserting at once.
        esperar(() -> "Email ou senha inválidos".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, Util.getId_usuario());
    }

    @Test
    public void cadastroDeUsuarioPeloLogin() throws Exception {
        Activity login = seguir(Robolectric.buildActivity(MainActivity.class).setup().get());
        login.findViewById(R.id.btnCadastrar).performClick();
        Activity cadastro = seguir(login);
        assertEquals(CadastroUsuarioActivity.class, cadastro.getClass());

        cadastro.findViewById(R.id.btnCadastrar).performClick();
        assertEquals("Preencha os dados corretamente!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // nanoTime keeps the email unique across runs, so the server does not treat it as already
        // registered.
        String email = "novo" + System.nanoTime() + "@letsgo.br";
        preencher(cadastro, R.id.edtNome, "Maria");
        preencher(cadastro, R.id.edtEmail, email);
        preencher(cadastro, R.id.edtSenha, "segredo");
        cadastro.findViewById(R.id.btnCadastrar).performClick();
        assertEquals(GenerosActivity.class, esperarTela(cadastro).getClass());
        assertEquals(cadastro.getString(R.string.novo_usuario), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pedir("login.php", "email", email, "senha", "segredo").getInt("sucesso"));

        // The same form with the same email again; this time the server must refuse it as a
        // duplicate.
        cadastro.findViewById(R.id.btnCadastrar).performClick();
        esperar(() -> "Este Email já está cadastrado".equals(ShadowToast.getTextOfLatestToast()));
    }
}
