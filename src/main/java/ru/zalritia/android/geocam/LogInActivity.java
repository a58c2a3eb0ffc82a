/*
 * Handles the login screen and checks a serial number and a license against a remote server.
 * onCreate shows the login button, labelled as logged in when the "login" preference is true, and
 * gives it a listener. Dialog id 1 asks for the serial and license, and its OK listener receives
 * both fields. checkLicense checks for a network first, then sends an HTTP GET through
 * queryLicenseServer and reduces the server's number to 1 or -1.
 */
package ru.zalritia.android.geocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

public class LogInActivity extends Activity {

    /**
     * Set from the active network in checkLicense; it stays false when no network info is
     * available.
     */
    boolean connected = false;
    private Button loginButton;
    
    /**
     * Queries the license server.
     * 
     * @return the number returned by the server, 0 for an empty answer, -1 on error
     */
    private static int queryLicenseServer(String serialNumber, String userLicense) {
        // Stays -1 unless the server answers HTTP 200, so connection errors and other status codes
        // both give -1.
        HttpURLConnection con = null;
        int returnCode = -1;
        // Serial and license are URL-encoded, so spaces and '&' cannot break the query string.
        String urlParameters = "http://license.example/license/?h=&s=" + Uri.encode(serialNumber) + "&l=" + Uri.encode(userLicense);
        String messageNew = new String("");
        try {
            URL url = new URL(urlParameters);
            // The system default proxy is used when it reports a positive port; otherwise the
            // connection is direct.
            int port = Proxy.getDefaultPort();
            if (port > 0) {
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, 
                    new InetSocketAddress(Proxy.getDefaultHost(), port));
                con = (HttpURLConnection) url.openConnection(proxy);
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Language", "ru-RU");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.connect();
            int HttpResult = con.getResponseCode(); 
            if(HttpResult == HttpURLConnection.HTTP_OK){ 
                InputStream response = con.getInputStream();
                InputStreamReader reader = new InputStreamReader(response, "UTF-8");
                StringBuffer buffer = new StringBuffer();
                int ch;
                // The whole body is read as UTF-8 characters and must be a plain integer.
                while ((ch = reader.read()) != -1) {
                    buffer.append((char) ch);
                }
                String data = new String(buffer.toString());
                // An empty body counts as 0.
                if (data.length() > 0) {
                    returnCode = Integer.parseInt(data);
                } else {
                    returnCode = 0;
                }
            } 
        } catch (MalformedURLException e) {
            Log.v("", "error 1 " + e.getLocalizedMessage());
        } catch (IOException ex1) {
            Log.v("", "error2 " + ex1.getLocalizedMessage());
        }
        return returnCode;
    }

    /**
     * Returns 1 when the server answers 0, 1 or 2 and -1 otherwise. A reply of "2" gives 1, "5"
     * gives -1. Without a network it shows a toast and returns -1 without contacting the server.
     */
    public final int checkLicense(String serialNumber, String userLicense) {
        int retCode = -1;
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            connected = activeNetwork.isConnectedOrConnecting();
        }
        if (connected) {
            retCode = LogInActivity.queryLicenseServer(serialNumber, userLicense);
            if (retCode < 3 && retCode >= 0) retCode = 1;
            else retCode = -1;
        } else {
            Toast.makeText(App.getContext(), StringIds.no_connection, Toast.LENGTH_SHORT).show();
            retCode = -1;
        }
        return retCode;
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutIds.login);
        
        loginButton = (Button) findViewById(IdRes.login_button);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //change text on button if already logged in
        boolean isLogin = prefs.getBoolean("login", false);
        if (isLogin) {
            loginButton.setText(StringIds.logged_in);
        }
        loginButton.setOnClickListener(new LoginButtonListener(this, prefs));
        
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
        switch (id) {
            case 1:
                LayoutInflater li = LayoutInflater.from(this);
                View setServerView = li.inflate(LayoutIds.login_dialog, null);
                //get serial and license fields
                EditText edtSerialEdit = (EditText) setServerView.findViewById(IdRes.name);
                edtSerialEdit.setText("");
                EditText edtLicenseEdit = (EditText) setServerView.findViewById(IdRes.license);
                edtLicenseEdit.setText("");
                builder.setView(setServerView);
                builder.setPositiveButton(StringIds.log_in, 
                    new LoginDialogOkListener(this, edtSerialEdit, edtLicenseEdit));
                builder.setNegativeButton(android.R.string.cancel, new LoginDialogCancelListener(this));
                break;
        }
        return builder.create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                EditText edtSerialEdit = (EditText) dialog.findViewById(IdRes.name);
                edtSerialEdit.setText("");
                EditText edtLicenseEdit = (EditText) dialog.findViewById(IdRes.license);
                edtLicenseEdit.setText("");
                break;
        }
    }

}
