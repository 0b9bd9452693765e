/*
 * Stand-in da ActionBarActivity da biblioteca de suporte (android.support.v7), que nenhum
 * registro serve aqui: uma Activity comum cuja getSupportActionBar() entrega a action bar
 * do próprio framework.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // Never null here, unlike the support library, which gives null without an action bar.
        return new ActionBar(getActionBar());
    }
}
