/*
 * Stand-in da ActionBar da biblioteca de suporte (android.support.v7): repassa as chamadas
 * que o app faz à action bar do framework.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayShowHomeEnabled(boolean mostrar) {
        actionBar.setDisplayShowHomeEnabled(mostrar);
    }

    public void setIcon(int resId) {
        actionBar.setIcon(resId);
    }
}
