/*
 * Shows the entries of the Telefones string-array resource, one per row, in a plain single-line
 * list; nothing is fetched from the server.
 */
package si.dorrator.br.letsgo.letsgo;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import si.dorrator.br.letsgo.R;

/**
 * Mostra os telefones de táxis
 */
public class MostrarTelefonesActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrar_telefones);

        ListView lista = (ListView) findViewById(R.id.lista);
        // createFromResource reads the array at runtime, so the rows follow the order of the
        // resource.
        lista.setAdapter(ArrayAdapter.createFromResource(this, R.array.Telefones,
                android.R.layout.simple_list_item_1));
    }
}
