/*
 * Loads one event from the server into an editable form, then lets the user save changes, delete
 * the event or go back to the event list. onCreate checks connectivity and login, wires the genre
 * spinner, text masks and buttons, then starts GetEventosDetalhe. That task fills the instance
 * fields Titulo to Contato, spinnerPosition and OcultarBotoes on a background thread and copies
 * them into the views in its onPostExecute. EventoUpdate and DeletarEvento start only after a
 * confirmation dialog, and each posts the static id_evento read from the launching Intent to its
 * own endpoint. Every task reads a "sucesso" integer from the JSON reply, and only the value 1
 * counts as success.
 */
package si.dorrator.br.letsgo.letsgo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import si.dorrator.br.letsgo.R;
import si.dorrator.br.letsgo.util.Util;

public class EditarEventoActivity extends ActionBarActivity {
    /**
     * One parser instance is shared by all three tasks; each task calls makeHttpRequest with its
     * own URL and parameter list.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Progress dialog shared by EventoUpdate and DeletarEvento: each one creates it in
     * onPreExecute and dismisses it in onPostExecute, while GetEventosDetalhe uses a dialog of its
     * own.
     */
    private ProgressDialog pDialog;
    /**
     * Static, so it holds the id of the most recently opened event for the whole process; every
     * task reads this field directly instead of its execute arguments.
     */
    public static String id_evento;
    /**
     * The three endpoint URLs are built once, at class initialisation, from Util.getIp_server(); a
     * later change of that address does not reach these constants.
     */
    private static final String url_delete_evento = "https://"+ Util.getIp_server() +"/delete_evento.php";
    private static final String url_detalhe_evento = "https://"+ Util.getIp_server() +"/evento_detalhe.php";
    private static final String url_update_evento = "https://"+ Util.getIp_server() +"/editar_eventos.php";
    /**
     * Key of the integer status in every reply; the keys below serve both as POST parameter names
     * and as field names inside the returned event object.
     */
    private static final String TAG_SUCESSO = "sucesso";
    private static final String TAG_EVENTOS = "evento";
    private static final String TAG_ID = "id_evento";
    private static final String TAG_TITULO = "titulo";
    private static final String TAG_DESCRICAO = "descricao";
    private static final String TAG_DATA = "data";
    private static final String TAG_LOCAL = "local";
    private static final String TAG_HORARIO = "horario";
    private static final String TAG_PONTO_VENDA = "ponto_venda";
    private static final String TAG_CONTATO = "contato";
    private static final String TAG_GENERO = "genero";
    private static final String TAG_ID_USUARIO = "id_usuario";

    /**
     * Written by GetEventosDetalhe on the background thread and copied into the EditTexts in its
     * onPostExecute; a field keeps its initial value when the server sends it empty.
     */
    String Titulo = "";
    String Descricao = "";
    String Data = "";
    String Local = "";
    String Horario = "";
    String Ponto_venda = "";
    String Contato = "";
    /**
     * Index of the event's genre in adapterSpinner; it stays 0, the first entry, when the reply
     * has no genre text.
     */
    int spinnerPosition;
    /**
     * Set to 1 when the event belongs to another user, which makes onPostExecute hide the update
     * and delete buttons.
     */
    int OcultarBotoes =0;
    private Button btnUpdate;
    private Button btnDelete;
    private Button btnCancelar;
    private ArrayAdapter<CharSequence> adapterSpinner;

    private EditText edtTitulo;
    private EditText edtDescricao;
    private EditText edtData;
    private EditText edtLocal;
    private EditText edtHorario;
    private EditText edtPontoVenda;
    private EditText edtContato;
    private Spinner spnGenero1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Recuperar o action Bar da App
        setContentView(R.layout.activity_editar_evento);
        ActionBar actionBar = getSupportActionBar();

        //Habilitando icone na ActionBar
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.ic_launcher);
        // With no internet or a user id of 0, the screen is replaced by LoginActivity; the return
        // skips all view setup, so no task is started.
        if(!Util.checkInternet(this) || Util.getId_usuario() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        spnGenero1 = (Spinner) findViewById(R.id.spnGenero1);

        // The spinner entries come from R.array.Generos; GetEventosDetalhe looks up the server's
        // genre text in this same adapter, so the two texts must match exactly.
        adapterSpinner = ArrayAdapter.createFromResource(this, R.array.Generos,
                android.R.layout.simple_spinner_item);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGenero1.setAdapter(adapterSpinner);

        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);

        Intent i = getIntent();
        // Overwrites the static id; the tasks read it only when they run.
        id_evento = i.getStringExtra(TAG_ID);

        edtTitulo = (EditText) findViewById(R.id.edtTitulo);
        edtDescricao = (EditText) findViewById(R.id.edtDescricao);
        edtData = (EditText) findViewById(R.id.edtData);
        // Masks for date, time and phone; setText in onPostExecute also fires these watchers.
        edtData.addTextChangedListener(Mask.insert("##/##/####", edtData));
        edtHorario = (EditText) findViewById(R.id.edtHorario);
        edtHorario.addTextChangedListener(Mask.insert("##:##", edtHorario));
        edtContato = (EditText) findViewById(R.id.edtContato);
        edtContato.addTextChangedListener(Mask.insert("(##)#####-####", edtContato));
        edtLocal = (EditText) findViewById(R.id.edtLocal);
        edtPontoVenda = (EditText) findViewById(R.id.edtPontoVenda);

        // doInBackground does not use this argument and reads the static id_evento instead.
        new GetEventosDetalhe().execute(id_evento);
        btnUpdate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The update request starts only after the user confirms with "Sim"; "Não" closes
                // the dialog and does nothing else.
                new AlertDialog.Builder(EditarEventoActivity.this)
                        .setTitle("Editar Eventos")
                        .setMessage("Deseja editar este evento?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new EventoUpdate().execute();
                            }
                        })
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alert Dialog
                new AlertDialog.Builder(EditarEventoActivity.this)
                        .setTitle("Excluir Eventos")
                        .setMessage("Deseja excluir este evento?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Same confirmation pattern as the update: only "Sim" starts the
                                // delete request.
                                new DeletarEvento().execute();
                            }
                        })
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EditarEventoActivity.this, MostrarEventosActivity.class);
                // Sends the genre text currently shown in the spinner as "TIPO", so the list opens
                // on that genre even if the user changed it from the loaded one. This screen is
                // not finished, so it stays on the back stack.
                i.putExtra("TIPO", spnGenero1.getSelectedItem().toString());
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cadastro_evento, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Each known item starts another screen; the superclass result is returned for every item,
        // handled or not.
        switch (id) {
            case R.id.action_evento:
                startActivity(new Intent(this, GenerosActivity.class));
                break;
            case R.id.action_lista_taxi:
                startActivity(new Intent(this, MostrarTelefonesActivity.class));
                break;
            case R.id.action_sobre:
                startActivity(new Intent(this, SobreApp.class));
                break;
            // Finishes this screen first, then opens MainActivity.
            case R.id.action_menu_sair:
                finish();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fetches the event by id, fills the form and decides whether the current user may edit it.
     */
    class GetEventosDetalhe extends AsyncTask<String, String, String> {
        int sucesso;
        private ProgressDialog pDialog; // diálogo próprio: não fecha o de salvar ou excluir

        /**
         * Antes de iniciar a tarefa em segundo plano
         * Mostra ProgressDialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditarEventoActivity.this);
            pDialog.setMessage("Carregando Evento..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Obtendo os detalhes do evento em segundo plano
         */
        protected String doInBackground(String... args) {

            // Verificando parametros
            // checking for post param "id_evento"
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Only the event id is posted; the reply is read as an "evento" array whose first
            // element is the event.
            params.add(new BasicNameValuePair(TAG_ID, id_evento));

            // Obtendo o Objeto de JSON
            // Request Method "POST"
            JSONObject json = jsonParser.makeHttpRequest(url_detalhe_evento, "POST", params);

            // Checando Log Cat para resposta JSON
            Log.e("Detalhe do evento", json.toString());

            try {
                // A missing key or a non-integer status throws JSONException, which is only
                // printed; the fields keep their earlier values and onPostExecute still runs.
                sucesso = json.getInt(TAG_SUCESSO);

                if (sucesso == 1) {
                    // Sucesso
                    JSONArray jsonEventos = json.getJSONArray(TAG_EVENTOS);
                    JSONObject evento = jsonEventos.getJSONObject(0);

                    // recebendo os campos do evento
                    if(!TextUtils.isEmpty(evento.getString(TAG_TITULO))) {
                        Titulo = evento.getString(TAG_TITULO);
                    }
                    if(!TextUtils.isEmpty(evento.getString(TAG_DESCRICAO))) {
                        Descricao = evento.getString(TAG_DESCRICAO);
                    }
                    if(!TextUtils.isEmpty(evento.getString(TAG_DATA))) {
                        Data = evento.getString(TAG_DATA);
                    }
                    if(!TextUtils.isEmpty(evento.getString(TAG_HORARIO))) {
                        Horario = evento.getString(TAG_HORARIO);
                    }
                    if(!TextUtils.isEmpty(evento.getString(TAG_CONTATO))) {
                        Contato = evento.getString(TAG_CONTATO);
                    }
                    if(!TextUtils.isEmpty(evento.getString(TAG_LOCAL))) {
                        Local = evento.getString(TAG_LOCAL);
                    }
                    if(!TextUtils.isEmpty(evento.getString(TAG_PONTO_VENDA))) {
                        Ponto_venda = evento.getString(TAG_PONTO_VENDA);
                    }
                    if(!TextUtils.isEmpty(evento.getString(TAG_GENERO))) {
                        // getPosition matches the genre text against the adapter's entries to get
                        // the index to select.
                        spinnerPosition = adapterSpinner.getPosition(evento.getString(TAG_GENERO));
                    }
                    // Ownership check. Example: the event belongs to user 5 and user 7 is logged
                    // in, so 5 != 7, OcultarBotoes becomes 1 and both buttons are hidden, leaving
                    // only Cancel.
                    if(evento.getInt(TAG_ID_USUARIO) != Util.getId_usuario()) {
                        OcultarBotoes = 1;
                    }
                }
                else {
                    // A status of 0 is logged; any other status that is not 1 is ignored without a
                    // log.
                    if(sucesso == 0) {
                        Log.e("erro", String.valueOf(sucesso));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Depois de terminar a tarefa em background
         * Atualiza os campos com os dados do evento
         **/
        protected void onPostExecute(String s) {
                // Runs on the UI thread, which is why the views are filled here and not in
                // doInBackground.
                edtTitulo.setText(Titulo);
                edtDescricao.setText(Descricao);
                edtData.setText(Data);
                edtHorario.setText(Horario);
                edtLocal.setText(Local);
                edtPontoVenda.setText(Ponto_venda);
                edtContato.setText(Contato);
                spnGenero1.setSelection(spinnerPosition);
                // Buttons are only ever hidden here; nothing in this activity shows them again.
                if(OcultarBotoes == 1) {
                    btnDelete.setVisibility(View.GONE);
                    btnUpdate.setVisibility(View.GONE);
                }
                pDialog.dismiss();
        }

    }
    /**
     * Background Async Task to Save event Details
     * */
    class EventoUpdate extends AsyncTask<String, String, String> {
        int sucesso;

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditarEventoActivity.this);
            pDialog.setMessage("Salvando Alterações");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Salvando dados de um evento
         * */
        protected String doInBackground(String... args) {

            // recebendo os dados através do UI
            String titulo = edtTitulo.getText().toString();
            String data = edtData.getText().toString();
            String local = edtLocal.getText().toString();
            String descricao = edtDescricao.getText().toString();
            String horario = edtHorario.getText().toString();
            String ponto_venda = edtPontoVenda.getText().toString();
            String contato = edtContato.getText().toString();
            String genero = spnGenero1.getSelectedItem().toString();

            // Construindo Parametros
            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            // The id plus eight fields are posted under the same keys the detail reply uses; the
            // genre is the spinner's displayed text.
            parametros.add(new BasicNameValuePair(TAG_ID, id_evento));
            parametros.add(new BasicNameValuePair(TAG_TITULO, titulo));
            parametros.add(new BasicNameValuePair(TAG_DATA, data));
            parametros.add(new BasicNameValuePair(TAG_LOCAL, local));
            parametros.add(new BasicNameValuePair(TAG_DESCRICAO, descricao));
            parametros.add(new BasicNameValuePair(TAG_HORARIO, horario));
            parametros.add(new BasicNameValuePair(TAG_PONTO_VENDA, ponto_venda));
            parametros.add(new BasicNameValuePair(TAG_CONTATO, contato));
            parametros.add(new BasicNameValuePair(TAG_GENERO, genero));

            // Obtendo JSON
            JSONObject json = jsonParser.makeHttpRequest(url_update_evento, "POST", parametros);

            // checando a resposta JSON
            Log.d("JSON", "JSON: " + json.toString());

            try {
                // If parsing fails, sucesso keeps its default of 0, so onPostExecute shows the
                // error toast.
                sucesso = json.getInt(TAG_SUCESSO);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        /**
         * Após completar a tarefa em background
         * **/
        protected void onPostExecute(String file_url) {
            // On success GenerosActivity opens without finishing this screen; on failure the form
            // stays open so the user can try again.
            if(sucesso == 1) {
                Toast.makeText(EditarEventoActivity.this, "Evento atualizado!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(EditarEventoActivity.this, GenerosActivity.class));
            } else {
                Toast.makeText(EditarEventoActivity.this, "Erro ao atualizar evento", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
    }
    /**
     * Deletes the event by id and reports the outcome both to the calling activity and to the
     * user.
     */
    class DeletarEvento extends AsyncTask<String, String, String> {
        int sucesso;

        /**
         * Antes de iniciar a tarefa em segundo plano
         * Mostra ProgressDialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditarEventoActivity.this);
            pDialog.setMessage("Deletando Evento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Deletando evento
         * **/
        protected String doInBackground(String... args) {

            // Verificando parâmetros
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The id alone identifies the event to delete.
            params.add(new BasicNameValuePair(TAG_ID, id_evento));

            // Obtendo o Objeto JSON
            JSONObject json = jsonParser.makeHttpRequest(url_delete_evento, "POST", params);

            // checando o LogCat
            Log.d("Delete Evento", json.toString());

            try {
                sucesso = json.getInt(TAG_SUCESSO);

                // On success the launching Intent is returned with result code 100 and finish is
                // called from doInBackground; onPostExecute still runs afterwards and opens
                // GenerosActivity.
                if (sucesso == 1) {
                    // Evento excluido Activity é chamada
                    // enviando resultados para lista
                    Intent i = getIntent();
                    // enviando resultados OK ao dar resultado de lista no reuslt 100
                    setResult(100, i);
                    // fechando esta Activity
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String file_url) {
            // Apagando o progresso de dialogo deletar evento
            if(sucesso == 1) {
                // If parsing failed, sucesso is still 0, so the error branch runs.
                Toast.makeText(EditarEventoActivity.this, "Evento excluido!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(EditarEventoActivity.this, GenerosActivity.class));
            } else {
                Toast.makeText(EditarEventoActivity.this, "Erro ao excluir evento", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }

    }

}
