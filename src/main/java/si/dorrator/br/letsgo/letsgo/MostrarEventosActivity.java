/*
 * Shows the events of one genre, named by the TIPO extra, in a two-line list of title and date.
 * CarregarEventos posts the genre to listar_eventos.php in the background, builds one map per
 * event and swaps the new list in on the UI thread. Tapping a row opens EditarEventoActivity with
 * that event's id and waits for a result; result code 100 reloads the list.
 */
package si.dorrator.br.letsgo.letsgo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import si.dorrator.br.letsgo.R;
import si.dorrator.br.letsgo.util.Util;

/**
 * Lista os eventos do gênero recebido em TIPO
 */
public class MostrarEventosActivity extends ActionBarActivity {

    private ProgressDialog pDialog;
    private JSONParser jsonParser = new JSONParser();
    private static String url_listar_eventos = "https://" + Util.getIp_server() + "/listar_eventos.php";
    private static final String TAG_SUCESSO = "sucesso";
    private static final String TAG_EVENTOS = "eventos";
    private static final String TAG_ID = "id_evento";
    private static final String TAG_TITULO = "titulo";
    private static final String TAG_DATA = "data";
    private String tipo;
    private ListView lista;
    private ArrayList<HashMap<String, String>> eventos = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrar_eventos);

        // The same string is the screen title and the genero parameter sent to the server.
        tipo = getIntent().getStringExtra("TIPO");
        setTitle(tipo);
        lista = (ListView) findViewById(R.id.lista);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(MostrarEventosActivity.this, EditarEventoActivity.class);
                // position indexes eventos, the same list the adapter was built from in
                // onPostExecute, so the id belongs to the tapped row.
                i.putExtra(TAG_ID, eventos.get(position).get(TAG_ID));
                startActivityForResult(i, 100);
            }
        });

        new CarregarEventos().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Código 100: o evento foi excluído, recarrega a lista
        if (resultCode == 100) {
            new CarregarEventos().execute();
        }
    }

    class CarregarEventos extends AsyncTask<String, String, String> {

        int sucesso;
        /**
         * Filled only in the background and swapped into eventos in onPostExecute, so the list
         * behind the adapter is not changed while it is on screen.
         */
        ArrayList<HashMap<String, String>> carregados = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MostrarEventosActivity.this);
            pDialog.setMessage("Carregando Eventos..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("genero", tipo));

            JSONObject json = jsonParser.makeHttpRequest(url_listar_eventos, "POST", params);

            try {
                // A failed request gives an empty object, getInt throws, and sucesso stays 0 with
                // nothing loaded. If one event lacks a field, getString throws mid-loop: the
                // events before it are kept and sucesso is already 1, so a partial list shows
                // without the toast.
                sucesso = json.getInt(TAG_SUCESSO);
                if (sucesso == 1) {
                    JSONArray jsonEventos = json.getJSONArray(TAG_EVENTOS);
                    for (int i = 0; i < jsonEventos.length(); i++) {
                        JSONObject evento = jsonEventos.getJSONObject(i);
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put(TAG_ID, evento.getString(TAG_ID));
                        item.put(TAG_TITULO, evento.getString(TAG_TITULO));
                        item.put(TAG_DATA, evento.getString(TAG_DATA));
                        carregados.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            eventos = carregados;
            // The adapter is replaced even on failure, so a reload that finds nothing empties the
            // list instead of leaving old rows.
            lista.setAdapter(new SimpleAdapter(MostrarEventosActivity.this, eventos,
                    android.R.layout.simple_list_item_2, new String[]{TAG_TITULO, TAG_DATA},
                    new int[]{android.R.id.text1, android.R.id.text2}));
            if (sucesso != 1) {
                Toast.makeText(MostrarEventosActivity.this, "Nenhum evento encontrado", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
