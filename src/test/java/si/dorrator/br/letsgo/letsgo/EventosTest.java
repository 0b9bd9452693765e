/*
 * Covers the event screens against the local server: navigation from the genres screen, creating
 * an event through the masked fields, and listing by genre, viewing, updating and deleting.
 * Helpers insert events directly with pedir and open screens the way the app does. Each test waits
 * with esperar for every background load before asserting. One test stops the server to force a
 * failed request and restarts it on the same port.
 */
package si.dorrator.br.letsgo.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorLetsGo;
import si.dorrator.br.letsgo.R;
import si.dorrator.br.letsgo.util.Util;

public class EventosTest extends TesteApp {

    static String texto(Activity atividade, int id) {
        return ((EditText) atividade.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the latest AlertDialog, which accepts the confirmation shown
     * before update and delete.
     */
    static void confirmar() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Guarda um evento no servidor em nome do usuário dado e devolve o seu id */
    static String novoEvento(int id_usuario, String titulo, String genero) throws Exception {
        pedir("insert_evento.php", "id_usuario", "" + id_usuario, "titulo", titulo, "data", "01/02/2027",
                "local", "Centro", "descricao", "Festa", "horario", "22:00", "ponto_venda", "Bilheteria",
                "contato", "(11)91234-5678", "genero", genero);
        JSONObject lista = pedir("listar_eventos.php", "genero", genero);
        // Takes the genre's last event as the one just inserted, so it counts on listar_eventos
        // returning the newest event at the end.
        return lista.getJSONArray("eventos").getJSONObject(lista.getJSONArray("eventos").length() - 1).getString("id_evento");
    }

    /** Da tela de gêneros até a lista do gênero, esperando a lista carregar */
    static ListView abrirLista(Activity generos, int imagem) throws Exception {
        generos.findViewById(imagem).performClick();
        final ListView lista = (ListView) seguir(generos).findViewById(R.id.lista);
        // The adapter is set only in CarregarEventos.onPostExecute, so a non-null adapter means
        // the load has finished.
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    /** Abre o evento como a lista o abre, esperando os campos chegarem do servidor */
    static Activity abrirEvento(String id, String titulo) throws Exception {
        final Activity editar = Robolectric.buildActivity(EditarEventoActivity.class,
                new Intent().putExtra("id_evento", id)).setup().get();
        // The title arriving shows that the detail request has returned and filled the fields.
        esperar(() -> texto(editar, R.id.edtTitulo).equals(titulo));
        return editar;
    }

    /**
     * Searches the adapter's maps by title and returns the id_evento, or null when no row has that
     * title; used to tell whether an event is listed.
     */
    static String idNaLista(ListView lista, String titulo) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            HashMap<?, ?> item = (HashMap<?, ?>) lista.getAdapter().getItem(i);
            if (titulo.equals(item.get("titulo"))) return (String) item.get("id_evento");
        }
        return null;
    }

    @Test
    public void generosAbreCadaTelaOuMandaAoLogin() throws Exception {
        Activity generos = entrar(novoEmail());
        int[] imagens = {R.id.btnBalada, R.id.btnBar, R.id.btnShow, R.id.btnTeatro};
        String[] tipos = {"Balada", "Bar", "Show", "Teatro"};
        // Each genre image must open MostrarEventosActivity with its own TIPO, in the order of the
        // two arrays.
        for (int i = 0; i < imagens.length; i++) {
            generos.findViewById(imagens[i]).performClick();
            Activity lista = seguir(generos);
            assertEquals(MostrarEventosActivity.class, lista.getClass());
            assertEquals(tipos[i], lista.getIntent().getStringExtra("TIPO"));
        }
        generos.findViewById(R.id.btnNovo).performClick();
        assertEquals(CadastroEventoActivity.class, seguir(generos).getClass());
        generos.findViewById(R.id.btnTaxis).performClick();
        assertEquals(MostrarTelefonesActivity.class, seguir(generos).getClass());

        // Saves the logged-in id so it can be put back after checking that id 0 sends
        // GenerosActivity to the login screen.
        int usuario = Util.getId_usuario();
        Util.setId_usuario(0);
        Activity semLogin = Robolectric.buildActivity(GenerosActivity.class).setup().get();
        assertTrue(semLogin.isFinishing()); // voltar do login não reabre os gêneros
        assertEquals(LoginActivity.class, seguir(semLogin).getClass());
        Util.setId_usuario(usuario);
        // With a valid user but no active network, Util.checkInternet returns false, and the
        // genres screen must again lead to login.
        shadowOf((ConnectivityManager) generos.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(LoginActivity.class, seguir(Robolectric.buildActivity(GenerosActivity.class).setup().get()).getClass());
    }

    @Test
    public void criarEventoComMascaras() throws Exception {
        Activity generos = entrar(novoEmail());
        generos.findViewById(R.id.btnNovo).performClick();
        Activity cadastro = seguir(generos);

        // Counts the dialogs already shown by earlier screens, so the check below proves that
        // saving the empty form opened no progress dialog.
        int dialogos = ShadowDialog.getShownDialogs().size();
        cadastro.findViewById(R.id.btnSalvar).performClick();
        assertEquals(cadastro.getString(R.string.campo_obrigatorio), ((EditText) cadastro.findViewById(R.id.edtTitulo)).getError());
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());

        String titulo = "Show " + System.nanoTime();
        preencher(cadastro, R.id.edtTitulo, titulo);
        // Digits only: the masks must insert the separators, as the three assertions below show.
        preencher(cadastro, R.id.edtData, "25122026");
        preencher(cadastro, R.id.edtHorario, "2130");
        preencher(cadastro, R.id.edtContato, "11987654321");
        preencher(cadastro, R.id.edtLocal, "Praça");
        preencher(cadastro, R.id.edtDescricao, "Rock");
        preencher(cadastro, R.id.edtPontoVenda, "Na porta");
        ((Spinner) cadastro.findViewById(R.id.spnGenero)).setSelection(2);
        assertEquals("25/12/2026", texto(cadastro, R.id.edtData));
        assertEquals("21:30", texto(cadastro, R.id.edtHorario));
        assertEquals("(11)98765-4321", texto(cadastro, R.id.edtContato));

        cadastro.findViewById(R.id.btnSalvar).performClick();
        Activity lista = esperarTela(cadastro);
        assertEquals("Evento Criado", ShadowToast.getTextOfLatestToast());
        assertEquals("Show", lista.getIntent().getStringExtra("TIPO"));
        // Finds the new event's id through the Show list, then reads its stored record to check
        // the owner and the formatted phone.
        JSONObject evento = pedir("evento_detalhe.php", "id_evento", idNaLista(abrirLista(generos, R.id.btnShow), titulo))
                .getJSONArray("evento").getJSONObject(0);
        assertEquals(Util.getId_usuario(), evento.getInt("id_usuario"));
        assertEquals("(11)98765-4321", evento.getString("contato"));
    }

    @Test
    public void falhaNaRequisicaoMostraErro() throws Exception {
        Activity generos = entrar(novoEmail());
        generos.findViewById(R.id.btnNovo).performClick();
        Activity cadastro = seguir(generos);
        for (int id : new int[]{R.id.edtTitulo, R.id.edtData, R.id.edtHorario, R.id.edtLocal, R.id.edtDescricao, R.id.edtPontoVenda}) {
            preencher(cadastro, id, "1");
        }
        // The screens build their URLs once from the server address, so the server started in
        // finally must use the same port for the tests that follow.
        int porta = servidor.getAddress().getPort();
        // With the server stopped, JSONParser's request fails and returns an empty object; the
        // screen must answer with the Erro ao cadastrar toast and stay where it is.
        servidor.stop(0);
        try {
            cadastro.findViewById(R.id.btnSalvar).performClick();
            esperar(() -> "Erro ao cadastrar".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(cadastro).getNextStartedActivity());
        } finally {
            servidor = ServidorLetsGo.iniciar(porta);
        }
    }

    @Test
    public void listaSoDoGeneroEAbreODetalhe() throws Exception {
        Activity generos = entrar(novoEmail());
        String titulo = "Peça " + System.nanoTime();
        String id = novoEvento(Util.getId_usuario(), titulo, "Teatro");
        // A second event in another genre with a similar title checks that the Teatro list filters
        // by genre.
        novoEvento(Util.getId_usuario(), "No bar " + titulo, "Bar");

        ListView lista = abrirLista(generos, R.id.btnTeatro);
        assertEquals(id, idNaLista(lista, titulo));
        assertNull(idNaLista(lista, "No bar " + titulo));
        // Clicks the last row, where novoEvento expects the newest event to be, and expects the
        // detail screen to receive that event's id.
        int posicao = lista.getAdapter().getCount() - 1;
        lista.performItemClick(null, posicao, posicao);
        Activity editar = seguir((Activity) lista.getContext());
        assertEquals(EditarEventoActivity.class, editar.getClass());
        assertEquals(id, editar.getIntent().getStringExtra("id_evento"));
    }

    @Test
    public void verEventoPreencheCamposEEscondeBotoesDeOutroUsuario() throws Exception {
        entrar(novoEmail());
        String id = novoEvento(Util.getId_usuario(), "Meu show", "Show");
        Activity meu = abrirEvento(id, "Meu show");
        assertEquals("01/02/2027", texto(meu, R.id.edtData));
        assertEquals("22:00", texto(meu, R.id.edtHorario));
        assertEquals("Centro", texto(meu, R.id.edtLocal));
        assertEquals("Festa", texto(meu, R.id.edtDescricao));
        assertEquals("Bilheteria", texto(meu, R.id.edtPontoVenda));
        assertEquals("(11)91234-5678", texto(meu, R.id.edtContato));
        assertEquals("Show", ((Spinner) meu.findViewById(R.id.spnGenero1)).getSelectedItem());
        assertEquals(View.VISIBLE, meu.findViewById(R.id.btnDelete).getVisibility());

        // Adding 1000 to the id gives an owner other than the logged-in user, so that event must
        // show neither the delete nor the update button.
        Activity outro = abrirEvento(novoEvento(Util.getId_usuario() + 1000, "Alheio", "Bar"), "Alheio");
        assertEquals(View.GONE, outro.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(View.GONE, outro.findViewById(R.id.btnUpdate).getVisibility());
    }

    @Test
    public void atualizarEvento() throws Exception {
        entrar(novoEmail());
        String id = novoEvento(Util.getId_usuario(), "Antigo", "Balada");
        Activity editar = abrirEvento(id, "Antigo");
        preencher(editar, R.id.edtTitulo, "Novo");
        // 2345 goes through the time mask and should come back from the server as 23:45.
        preencher(editar, R.id.edtHorario, "2345");
        editar.findViewById(R.id.btnUpdate).performClick();
        confirmar();
        esperar(() -> "Evento atualizado!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject evento = pedir("evento_detalhe.php", "id_evento", id).getJSONArray("evento").getJSONObject(0);
        assertEquals("Novo", evento.getString("titulo"));
        assertEquals("23:45", evento.getString("horario"));
        // The genre was not edited, so it must be unchanged after the update.
        assertEquals("Balada", evento.getString("genero"));
    }

    @Test
    public void excluirEventoRecarregaALista() throws Exception {
        Activity generos = entrar(novoEmail());
        String titulo = "Excluir " + System.nanoTime();
        String id = novoEvento(Util.getId_usuario(), titulo, "Bar");
        final ListView lista = abrirLista(generos, R.id.btnBar);
        Activity listaTela = (Activity) lista.getContext();
        int posicao = lista.getAdapter().getCount() - 1;
        lista.performItemClick(null, posicao, posicao);
        // Robolectric records the started activity instead of launching it, so the detail screen
        // is built from the exact intent the list sent.
        Intent abrir = shadowOf(listaTela).getNextStartedActivityForResult().intent;
        final Activity editar = Robolectric.buildActivity(EditarEventoActivity.class, abrir).setup().get();
        esperar(() -> texto(editar, R.id.edtTitulo).equals(titulo));

        editar.findViewById(R.id.btnDelete).performClick();
        confirmar();
        esperar(() -> "Evento excluido!".equals(ShadowToast.getTextOfLatestToast()));
        // 100 is the result code MostrarEventosActivity reloads on; sucesso 0 from evento_detalhe
        // confirms the event is gone on the server.
        assertEquals(100, shadowOf(editar).getResultCode());
        assertEquals(0, pedir("evento_detalhe.php", "id_evento", id).getInt("sucesso"));

        // Hands result 100 back to the list screen, which reloads and must drop the deleted title.
        shadowOf(listaTela).receiveResult(abrir, 100, null);
        esperar(() -> idNaLista(lista, titulo) == null);
    }
}
