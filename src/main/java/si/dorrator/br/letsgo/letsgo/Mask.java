/*
 * Builds a TextWatcher that rewrites an EditText after each change. It keeps only the digits, lays
 * them into the mask's '#' slots with the other mask characters between them, and moves the cursor
 * to the end.
 */
package si.dorrator.br.letsgo.letsgo;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Coloca os dígitos digitados nas posições '#' da máscara, ex: "##/##/####"
 */
public class Mask {

    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            boolean atualizando;

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires this watcher again; the flag makes that nested call return
                // at once instead of looping.
                if (atualizando) return;
                String digitos = s.toString().replaceAll("[^0-9]", "");
                StringBuilder texto = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Stops as soon as the digits run out, so no trailing literal is added: with
                    // ##/##/####, digits 251 give 25/1 and digits 25 give 25, not 25/.
                    if (i >= digitos.length()) break;
                    texto.append(m == '#' ? digitos.charAt(i++) : m);
                }
                atualizando = true;
                ediTxt.setText(texto);
                ediTxt.setSelection(texto.length());
                atualizando = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }
}
