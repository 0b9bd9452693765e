/*
 * Lets a logged-in user create an event. onCreate sends the user back to LoginActivity when there
 * is no connection or no stored user id; otherwise it wires a genre spinner, masked text fields
 * and two buttons. Saving first runs validarDados, which marks each empty required field, and only
 * when it reports no error does it start the NovoEvento task. That task shows a progress dialog,
 * posts the field values and the chosen genre through JSONParser, and reads the "sucesso" integer
 * from the reply. On 1 it opens MostrarEventosActivity for the chosen genre; any other value shows
 * an error toast.
 */
package si.dorrator.br.letsgo.letsgo;

import android.app.ProgressDialog;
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
import org.json.JSONException;
import org.json.JSONObject;

import si.dorrator.br.letsgo.R;
import si.dorrator.br.letsgo.util.Util;

public class CadastroEventoActivity extends ActionBarActivity {

    private EditText edtTitulo, edtData, edtLocal, edtDescricao, edtHorario, edtPontoVenda, edtContato;
    private ProgressDialog progressDialog;
    /**
     * One parser instance is held by the activity and used by each NovoEvento run to make the POST
     * request.
     */
    private JSONParser jsonParser = new JSONParser();
    /**
     * JSON key whose integer value in the server reply decides the outcome; onPostExecute treats
     * only 1 as success.
     */
    private static final String TAG_SUCESSO = "sucesso";
    private Button btnSalvar, btnCancelar;
    /**
     * Built once when the class is initialized, so the server address from Util is read at that
     * moment and a later change to it is not seen by this URL.
     */
    private static String url_inserir_evento = "https://" + Util.getIp_server() + "/insert_evento.php";
    private Spinner spnGenero; // Spinner para os generos de eventos

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_evento);

        ActionBar actionBar = getSupportActionBar(); // Pega a ActionBar da aplicão
        actionBar.setDisplayShowHomeEnabled(true); // Ativa o ícone na ActionBar
        actionBar.setIcon(R.drawable.ic_launcher); // Define o ícone que será frente ao título

        // Verifica se há conexão com a internet e verifica se o usuário já não logou antes
        if(!Util.checkInternet(CadastroEventoActivity.this) || Util.getId_usuario() == 0) {
            // The redirect happens before any view lookup, and returning here keeps the rest of
            // onCreate from wiring views of an activity that is already finishing.
            startActivity(new Intent(CadastroEventoActivity.this, LoginActivity.class));
            finish();
            return;
        }

        spnGenero = (Spinner)findViewById(R.id.spnGenero); // cria uma referência ao Spinner

        //Cria um ArrayAdapter usando o string array e um layout padrão do Spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Generos, android.R.layout.simple_spinner_item);
        // The closed spinner uses the simple item layout while the open list uses the dropdown
        // layout; the entries come from the Generos string array resource.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnGenero.setAdapter(adapter); // Finalmente coloca o adapter para o Spinner

        btnSalvar = (Button) findViewById(R.id.btnSalvar);
        edtTitulo = (EditText) findViewById(R.id.edtTitulo);
        edtDescricao = (EditText) findViewById(R.id.edtDescricao);
        edtData = (EditText) findViewById(R.id.edtData);
        // Each masked field gets its own Mask watcher bound to that same EditText, with a pattern
        // shaped like a date here, a time for horario and a phone number for contato.
        edtData.addTextChangedListener(Mask.insert("##/##/####", edtData));

        edtHorario = (EditText) findViewById(R.id.edtHorario);
        edtHorario.addTextChangedListener(Mask.insert("##:##", edtHorario));
        edtContato = (EditText) findViewById(R.id.edtContato);
        edtContato.addTextChangedListener(Mask.insert("(##)#####-####", edtContato));
        edtLocal = (EditText) findViewById(R.id.edtLocal);
        edtPontoVenda = (EditText) findViewById(R.id.edtPontoVenda);

        btnCancelar = (Button) findViewById(R.id.btnCancelar);

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validarDados returns true when at least one field is empty, so the negation
                // starts the upload only when every required field has text; e.g. an empty title
                // gives true, nothing is sent, and the error mark stays on that field.
                if (!validarDados()) {
                    new NovoEvento().execute();
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the genre list without calling finish, so this form stays in the back
                // stack.
                startActivity(new Intent(CadastroEventoActivity.this, GenerosActivity.class));
            }
        });
    }

    /**
     * Checks title, date, description, time, place and sales point; every empty one gets the
     * required-field error, not just the first, and the result is true when any of them failed.
     * Contact is not among the checked fields.
     */
    protected boolean validarDados(){
        boolean erro = false;

        if(TextUtils.isEmpty(edtTitulo.getText().toString())){
            edtTitulo.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }

        if(TextUtils.isEmpty(edtData.getText().toString())){
            edtData.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }

        if(TextUtils.isEmpty(edtDescricao.getText().toString())){
            edtDescricao.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }

        if(TextUtils.isEmpty(edtHorario.getText().toString())){
            edtHorario.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }

        if(TextUtils.isEmpty(edtLocal.getText().toString())){
            edtLocal.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }

        if(TextUtils.isEmpty(edtPontoVenda.getText().toString())){
            edtPontoVenda.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }
        return erro;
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

        // Each case starts another screen, and only the exit item also finishes this one; the item
        // is still passed to the superclass, whose result is returned.
        switch(id){
            case R.id.action_menu_sair:
                // finish only marks the activity to close, so the startActivity that follows still
                // runs from it.
                finish();
                startActivity(new Intent(CadastroEventoActivity.this, MainActivity.class));
                break;
            case R.id.action_lista_taxi:
                startActivity(new Intent(CadastroEventoActivity.this, MostrarTelefonesActivity.class));
                break;
            case R.id.action_evento:
                startActivity(new Intent(CadastroEventoActivity.this, GenerosActivity.class));
                break;
            case R.id.action_sobre:
                startActivity(new Intent(CadastroEventoActivity.this, SobreApp.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the event upload with onPreExecute and onPostExecute on the UI thread and
     * doInBackground on a worker thread. Results pass between them through the sucesso field, not
     * through the String return value, which is always null.
     */
    class NovoEvento extends AsyncTask<String,String,String>{

        /**
         * Stays 0 unless the reply holds a readable sucesso integer, so a missing or non-numeric
         * key counts as failure in onPostExecute.
         */
        int sucesso;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is stored in the shared field on each run, and onPostExecute dismisses
            // whichever dialog the field holds at that time.
            progressDialog = new ProgressDialog(CadastroEventoActivity.this);
            progressDialog.setMessage("Criando Evento");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String titulo = edtTitulo.getText().toString();
            String data = edtData.getText().toString();
            String local = edtLocal.getText().toString();
            String descricao = edtDescricao.getText().toString();
            String horario = edtHorario.getText().toString();
            String ponto_venda = edtPontoVenda.getText().toString();
            String contato = edtContato.getText().toString();
            // The text of the selected spinner entry is what gets sent as the genre.
            String genero = spnGenero.getSelectedItem().toString();
            // Concatenation with an empty string turns the numeric id into text, e.g. 42 becomes
            // "42".
            String id_usuario = "" + Util.getId_usuario();

            // Each pair becomes one POST form field under the key shown.
            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            parametros.add(new BasicNameValuePair("id_usuario", id_usuario));
            parametros.add(new BasicNameValuePair("titulo", titulo));
            parametros.add(new BasicNameValuePair("data", data));
            parametros.add(new BasicNameValuePair("local", local));
            parametros.add(new BasicNameValuePair("descricao", descricao));
            parametros.add(new BasicNameValuePair("horario", horario));
            parametros.add(new BasicNameValuePair("ponto_venda", ponto_venda));
            parametros.add(new BasicNameValuePair("contato", contato));
            parametros.add(new BasicNameValuePair("genero", genero));

            JSONObject json = jsonParser.makeHttpRequest(url_inserir_evento, "POST", parametros);

            Log.d("JSON","JSON: "+json.toString());

            try {
                // On a JSONException the trace is printed and sucesso keeps its default.
                sucesso = json.getInt(TAG_SUCESSO);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if(sucesso == 1){
                Toast.makeText(CadastroEventoActivity.this,
                        "Evento Criado", Toast.LENGTH_SHORT).show();

                // This screen is not finished, so going back returns to the filled form.
                Intent objIntent = new Intent(CadastroEventoActivity.this, MostrarEventosActivity.class);
                objIntent.putExtra("TIPO", spnGenero.getSelectedItem().toString()); // Passa o tipo de genero para ser mandado para a interface com a lista
                startActivity(objIntent);
            }

            else{
                Toast.makeText(CadastroEventoActivity.this,
                        "Erro ao cadastrar",
                        Toast.LENGTH_SHORT).show();
            }

            // Dismissed on both branches, after the toast and any new screen have been started.
            progressDialog.dismiss();
        }
    }
}
