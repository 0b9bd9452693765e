package si.dorrator.br.letsgo.letsgo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import si.dorrator.br.letsgo.util.Util;

/**
 * Tela inicial: encerra a sessão do usuário e abre o login
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any previous user before login. finish() removes this screen, so Back from login
        // does not return here.
        Util.setId_usuario(0);
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }
}
