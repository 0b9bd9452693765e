/*
 * Registers a new user in two chained background steps after a local check. onCreate redirects to
 * LoginActivity without a connection; otherwise the register button runs validarDados and, if all
 * three fields have text, starts ValidarEmail, else shows a toast. ValidarEmail posts the email
 * and reads the "possui" integer: 1 stops with a duplicate-email toast, anything else starts
 * NovoUsuario. NovoUsuario posts name, email and password, reads "sucesso", and on 1 opens
 * GenerosActivity. Both tasks share one progressDialog field, each replacing it with its own
 * dialog.
 */
package si.dorrator.br.letsgo.letsgo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import si.dorrator.br.letsgo.R;
import si.dorrator.br.letsgo.util.Util;

/**
 * Classe que irá cadastrar um novo usuário
 */

public class CadastroUsuarioActivity extends ActionBarActivity {

    private ProgressDialog progressDialog;
    private Button btnCadastrar, btnCancelar;
    private EditText edtSenha, edtEmail, edtNome;
    /**
     * One parser is used by both tasks; within one registration the email check completes before
     * the insert starts.
     */
    private JSONParser jsonParser = new JSONParser();
/*A intenção dessa variável é ir guardando o resultado com o valor
o 'sucesso' caso os dados forem salvos, irá retornar 1*/
    private static final String TAG_SUCESSO = "sucesso";
/* Guarda o resultado do número de usuário já existente com
   um determinado email, caso '0' é um sucesso e '1'significa que
   já existe um usuário com o possivel email informado. */
    private static final String TAG_VERIFICA = "possui";
// url que irá salvar os dados do usuário no banco de dados
    private static String url_inserir_usuario = "https://" + Util.getIp_server()+ "/insert_usuario.php";
// Verificando se o email já está cadastrado
    private static String url_verifica_email = "https://" + Util.getIp_server()+ "/verifica_email.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_usuario);

        // Unlike the event form, no stored user id is required here; only connectivity is checked.
        if(!Util.checkInternet(CadastroUsuarioActivity.this)) {
            startActivity(new Intent(CadastroUsuarioActivity.this, LoginActivity.class));
            finish();
            return;
        }

        edtNome = (EditText) findViewById(R.id.edtNome);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        btnCadastrar = (Button) findViewById(R.id.btnCadastrar);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);

        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validarDados returns true on any empty field; e.g. with the name filled and the
                // email empty it gives true, so only the toast and the email error mark appear.
                if (!validarDados()) {
                    new ValidarEmail().execute();
                } else
                    Toast.makeText(v.getContext(), "Preencha os dados corretamente!", Toast.LENGTH_SHORT).show();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginActivity is started without finish, so this form stays beneath it.
                startActivity(new Intent(CadastroUsuarioActivity.this, LoginActivity.class));
            }
        });
    }

    /**
     * Marks each empty field among name, email and password, not just the first, and returns true
     * if any of them was empty.
     */
    protected boolean validarDados(){
        boolean erro = false;

        if(TextUtils.isEmpty(edtNome.getText().toString())){
            edtNome.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }

        if(TextUtils.isEmpty(edtEmail.getText().toString())) {
            edtEmail.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }

        if(TextUtils.isEmpty(edtSenha.getText().toString())) {
            edtSenha.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }

        return erro;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_inserir_usuario, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same menu handling as the event form, plus cad_evento opening that form; only the exit
        // item also finishes this screen.
        switch(id){
            case R.id.action_menu_sair:
                finish();
                startActivity(new Intent(CadastroUsuarioActivity.this, MainActivity.class));
                break;
            case R.id.action_lista_taxi:
                startActivity(new Intent(CadastroUsuarioActivity.this, MostrarTelefonesActivity.class));
                break;
            case R.id.action_evento:
                startActivity(new Intent(CadastroUsuarioActivity.this, GenerosActivity.class));
                break;
            case R.id.action_sobre:
                startActivity(new Intent(CadastroUsuarioActivity.this, SobreApp.class));
                break;
            case R.id.cad_evento:
                startActivity(new Intent(CadastroUsuarioActivity.this, CadastroEventoActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Classe para verificar se o email já existe na base de dados
     */
    class ValidarEmail extends AsyncTask<String,String,String>{

        /**
         * Stays 0 when the reply has no readable possui integer, which onPostExecute treats the
         * same as an email that is not yet registered.
         */
        int possui;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stored in the shared field; onPostExecute dismisses it before NovoUsuario's
            // onPreExecute replaces the field with a new dialog.
            progressDialog = new ProgressDialog(CadastroUsuarioActivity.this);
            progressDialog.setMessage("Verificando Email");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String email = edtEmail.getText().toString();

            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            parametros.add(new BasicNameValuePair("email", email));

            JSONObject json = jsonParser.makeHttpRequest(url_verifica_email, "POST",
                    parametros);

            Log.d("JSON","JSON: "+json.toString());

            try {
                // On a JSONException the trace is printed and possui keeps 0.
                possui = json.getInt(TAG_VERIFICA);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected  void onPostExecute(String s){

            // Only 1 stops the flow; 0 or any other value goes on to create the account.
            if(possui == 1){
                progressDialog.dismiss();
                Toast.makeText(CadastroUsuarioActivity.this, "Este Email já está cadastrado", Toast.LENGTH_LONG).show();
            }else {
                // Dismissing here, before the next task assigns progressDialog, keeps this dialog
                // from losing its only reference while still shown.
                progressDialog.dismiss();
                // Because it is started from onPostExecute, the insert begins only after the
                // check's request has completed.
                new NovoUsuario().execute();
            }
        }
    }

    /**
     * Classe para inserir um novo usuário no banco de dados
     */

    class NovoUsuario extends AsyncTask<String,String,String>{

        /**
         * Each task instance starts at 0, which stays unless the reply holds a readable sucesso
         * integer.
         */
        int sucesso;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(CadastroUsuarioActivity.this);
            progressDialog.setMessage("Criando Conta");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String nome = edtNome.getText().toString();
            String email = edtEmail.getText().toString();
            String senha = edtSenha.getText().toString();

            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            parametros.add(new BasicNameValuePair("nome", nome));
            parametros.add(new BasicNameValuePair("email", email));
            parametros.add(new BasicNameValuePair("senha", senha));

            JSONObject objeto = jsonParser.makeHttpRequest(url_inserir_usuario,"POST",parametros);

            try {
                // Unlike ValidarEmail, this reply is not logged; a JSONException leaves sucesso at
                // 0.
                sucesso = objeto.getInt(TAG_SUCESSO);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected  void onPostExecute(String file_url){
            // Only 1 counts as created; e.g. a reply of 0, or one without the key, reaches the
            // else branch.
            if(sucesso == 1) {
                Toast.makeText(CadastroUsuarioActivity.this, R.string.novo_usuario,
                        Toast.LENGTH_SHORT).show();

                // This screen is not finished, so going back from the genre list returns to the
                // filled form.
                startActivity(new Intent(CadastroUsuarioActivity.this, GenerosActivity.class));
                progressDialog.dismiss();
            }

            else{
                // Every result other than 1 shows this duplicate-email message.
                Toast.makeText(CadastroUsuarioActivity.this, "Este Email já está cadastrado",
                        Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }
    }
}
