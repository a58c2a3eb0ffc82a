/*
 * Runnable that shows a short toast with the authentication error string, using the authenticator
 * activity as context.
 */
package ru.zalritia.android.geocam;

import android.widget.Toast;

final class AuthErrorToast implements Runnable {
    final AuthWebViewClient client;

    AuthErrorToast(AuthWebViewClient client){
            this.client = client;
    }

    @Override
    public final void run(){
        Toast.makeText(client.authenticator, StringIds.authError, Toast.LENGTH_SHORT).show();
    }
}
