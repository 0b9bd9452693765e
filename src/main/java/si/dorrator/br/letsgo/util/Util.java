package si.dorrator.br.letsgo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {
    // "host:porta" do servidor; a propriedade letsgo.servidor muda o endereço antes das telas carregarem
    private static String ip_server = System.getProperty("letsgo.servidor", "127.0.0.1:8080");
    // Usuário logado, 0 quando não há nenhum
    private static int id_usuario = 0;

    /**
     * Set only from the "letsgo.servidor" system property when Util loads. The screens copy it
     * into static URLs at their own class load.
     */
    public static String getIp_server() {
        return ip_server;
    }

    /**
     * 0 means nobody is logged in. MainActivity resets it and a successful login or registration
     * sets it.
     */
    public static int getId_usuario() {
        return id_usuario;
    }

    public static void setId_usuario(int id) {
        id_usuario = id;
    }

    // Verifica se o aparelho tem uma rede conectada
    public static boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return rede != null && rede.isConnected();
    }
}
