/*
 * Checks the static screens and the options menus. The first test compares the taxi list with the
 * Telefones resource, and the about screen's text with the sobre string. The second opens each
 * screen that has a menu, picks its items through escolher and checks which activity each one
 * starts, ending with the exit item.
 */
package si.dorrator.br.letsgo.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import si.dorrator.br.letsgo.R;
import si.dorrator.br.letsgo.util.Util;

public class TelasTest extends TesteApp {

    @Test
    public void taxisESobreMostramConteudo() throws Exception {
        Activity generos = entrar(novoEmail());
        generos.findViewById(R.id.btnTaxis).performClick();
        ListView telefones = (ListView) seguir(generos).findViewById(R.id.lista);
        String[] esperados = generos.getResources().getStringArray(R.array.Telefones);
        assertEquals(esperados.length, telefones.getAdapter().getCount());
        assertEquals(esperados[0], telefones.getAdapter().getItem(0).toString());

        Activity sobre = Robolectric.buildActivity(SobreApp.class).setup().get();
        // The about text is read as the first child of the content view, so the test depends on
        // the layout keeping its TextView at the root.
        TextView texto = (TextView) ((ViewGroup) sobre.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(sobre.getString(R.string.sobre), texto.getText().toString());
    }

    /**
     * Selects one menu item and asserts the class of the next activity the screen started.
     */
    static void escolher(Activity tela, RoboMenu menu, int item, Class<?> esperada) {
        tela.onOptionsItemSelected(menu.findItem(item));
        assertEquals(esperada.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menusAbremAsTelasESairEncerraASessao() throws Exception {
        entrar(novoEmail());
        Class<?>[] telas = {GenerosActivity.class, CadastroEventoActivity.class, EditarEventoActivity.class, CadastroUsuarioActivity.class};
        // The first item differs by screen: the genres screen offers a new event, and the others
        // go back to genres.
        Class<?>[] primeiroItem = {CadastroEventoActivity.class, GenerosActivity.class, GenerosActivity.class, GenerosActivity.class};
        for (int i = 0; i < telas.length; i++) {
            Activity tela = Robolectric.buildActivity(telas[i].asSubclass(Activity.class)).setup().get();
            RoboMenu menu = new RoboMenu(tela);
            tela.onCreateOptionsMenu(menu);
            escolher(tela, menu, i == 0 ? R.id.action_cad_evento : R.id.action_evento, primeiroItem[i]);
            escolher(tela, menu, R.id.action_lista_taxi, MostrarTelefonesActivity.class);
            escolher(tela, menu, R.id.action_sobre, SobreApp.class);
            // The cad_evento item is checked only on CadastroUsuarioActivity, at index 3.
            if (i == 3) escolher(tela, menu, R.id.cad_evento, CadastroEventoActivity.class);
            // Exit must start MainActivity and finish the current screen; MainActivity then clears
            // the session, as the last two assertions check.
            escolher(tela, menu, R.id.action_menu_sair, MainActivity.class);
            assertTrue(tela.isFinishing());
        }
        assertEquals(LoginActivity.class, seguir(Robolectric.buildActivity(MainActivity.class).setup().get()).getClass());
        assertEquals(0, Util.getId_usuario());
    }
}
