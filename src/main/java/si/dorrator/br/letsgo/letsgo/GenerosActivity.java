/*
 * Shows the genre menu. Each of four images opens MostrarEventosActivity with its genre name in
 * the "TIPO" extra, and two buttons open event creation and the taxi phone list. onCreate first
 * sends the user to LoginActivity when there is no internet or no logged-in user, and returns
 * before any view lookup, so listeners are set only for a connected, logged-in session. The
 * options menu offers creation, taxis, the about screen and exit.
 */
package si.dorrator.br.letsgo.letsgo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import si.dorrator.br.letsgo.R;
import si.dorrator.br.letsgo.util.Util;

public class GenerosActivity extends ActionBarActivity {
    private Button btnTaxis;
    private Button btnNovo;
    private ImageView btnBalada;
    private ImageView btnShow;
    private ImageView btnBar;
    private ImageView btnTeatro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generos);
        // Same guard as the other screens: without internet or with user id 0, the user goes to
        // login and no listener is attached.
        if(!Util.checkInternet(this) || Util.getId_usuario() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        btnBalada = (ImageView) findViewById(R.id.btnBalada);
        btnBar = (ImageView) findViewById(R.id.btnBar);
        btnShow = (ImageView) findViewById(R.id.btnShow);
        btnTeatro = (ImageView) findViewById(R.id.btnTeatro);
        btnNovo = (Button) findViewById(R.id.btnNovo);
        btnTaxis = (Button) findViewById(R.id.btnTaxis);

        // The "TIPO" text set here is the genre filter the list screen receives;
        // EditarEventoActivity passes its spinner text under the same key.
        btnBalada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objIntent = new Intent(getApplicationContext(), MostrarEventosActivity.class);
                objIntent.putExtra("TIPO", "Balada");
                startActivity(objIntent);

            }
        });
        btnBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objIntent = new Intent(getApplicationContext(),MostrarEventosActivity.class);
                objIntent.putExtra("TIPO", "Bar");
                startActivity(objIntent);

            }
        });
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objIntent = new Intent(getApplicationContext(),MostrarEventosActivity.class);
                objIntent.putExtra("TIPO", "Show");
                startActivity(objIntent);

            }
        });
        btnTeatro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objIntent = new Intent(getApplicationContext(),MostrarEventosActivity.class);
                objIntent.putExtra("TIPO", "Teatro");
                startActivity(objIntent);

            }
        });
        // Opens the creation screen; this screen stays on the back stack.
        btnNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GenerosActivity.this, CadastroEventoActivity.class));
            }
        });
        btnTaxis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GenerosActivity.this, MostrarTelefonesActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_generos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The ids action_lista_taxi, action_sobre and action_menu_sair lead to the same screens as
        // in EditarEventoActivity's menu.
        switch (id) {
            case R.id.action_cad_evento:
                startActivity(new Intent(this, CadastroEventoActivity.class));
                break;
            case R.id.action_lista_taxi:
                startActivity(new Intent(this, MostrarTelefonesActivity.class));
                break;
            case R.id.action_sobre:
                startActivity(new Intent(this, SobreApp.class));
                break;
            // Finishes this screen before starting MainActivity, so Back from there does not
            // return here.
            case R.id.action_menu_sair:
                finish();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
