/*
 * Shows the fixed about text from the activity_sobre layout and does nothing beyond inflating it.
 */
package si.dorrator.br.letsgo.letsgo;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import si.dorrator.br.letsgo.R;

/**
 * Mostra um texto sobre o aplicativo
 */
public class SobreApp extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
    }
}
