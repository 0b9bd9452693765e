/*
 * Login screen: checks that email and password are filled in, then posts them to login.php on a
 * background task. A reply with sucesso equal to 1 stores the returned user id in Util and opens
 * GenerosActivity. Any other reply, including the empty object JSONParser returns on failure,
 * shows an invalid-credentials toast. The register button opens CadastroUsuarioActivity with no
 * check.
 */
package si.dorrator.br.letsgo.letsgo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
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

public class LoginActivity extends ActionBarActivity {

    private ProgressDialog progressDialog;
    private EditText edtEmail, edtSenha;
    private Button btnEntrar, btnCadastrar;
    private JSONParser jsonParser = new JSONParser();
    private static final String TAG_SUCESSO = "sucesso";
    private static final String TAG_ID_USUARIO = "id_usuario";
    /**
     * Built once when the class is loaded, from the server address Util holds at that moment.
     */
    private static String url_login = "https://" + Util.getIp_server() + "/login.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        btnEntrar = (Button) findViewById(R.id.btnEntrar);
        btnCadastrar = (Button) findViewById(R.id.btnCadastrar);

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validarDados returns true when a field is missing, so the request starts only
                // when both fields are filled.
                if (!validarDados()) {
                    new Logar().execute();
                }
            }
        });

        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, CadastroUsuarioActivity.class));
            }
        });
    }

    /**
     * Checks both fields rather than stopping at the first, so each empty one gets its own error
     * mark; returns true when at least one is empty.
     */
    protected boolean validarDados() {
        boolean erro = false;

        if (TextUtils.isEmpty(edtEmail.getText().toString())) {
            edtEmail.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }

        if (TextUtils.isEmpty(edtSenha.getText().toString())) {
            edtSenha.setError(getString(R.string.campo_obrigatorio));
            erro = true;
        }
        return erro;
    }

    /**
     * Classe que confere o email e a senha no servidor
     */
    class Logar extends AsyncTask<String, String, String> {

        /**
         * Both start at 0 and stay there when the reply lacks the keys; sucesso 0 is what makes
         * onPostExecute show the error toast.
         */
        int sucesso;
        int id_usuario;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Entrando");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> parametros = new ArrayList<NameValuePair>();
            parametros.add(new BasicNameValuePair("email", edtEmail.getText().toString()));
            parametros.add(new BasicNameValuePair("senha", edtSenha.getText().toString()));

            JSONObject json = jsonParser.makeHttpRequest(url_login, "POST", parametros);

            try {
                // On the empty object from a failed request getInt throws, the catch leaves
                // sucesso at 0, and the login counts as refused. id_usuario is read only on
                // success, so a refused login leaves it at 0.
                sucesso = json.getInt(TAG_SUCESSO);
                if (sucesso == 1) {
                    id_usuario = json.getInt(TAG_ID_USUARIO);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();

            if (sucesso == 1) {
                // Runs on the UI thread after doInBackground; the id is stored before the genres
                // screen opens, so that screen starts with a logged-in user.
                Util.setId_usuario(id_usuario);
                startActivity(new Intent(LoginActivity.this, GenerosActivity.class));
            } else {
                Toast.makeText(LoginActivity.this, "Email ou senha inválidos", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
