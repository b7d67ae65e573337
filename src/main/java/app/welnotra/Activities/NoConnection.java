/*
 * Offers a single Retry button that checks connectivity and, if online, replaces this screen with
 * Splash.
 */
package app.welnotra.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.welnotra.R;
import app.welnotra.Utils.MyTools;

/**
 * Shown when Splash cannot reach the school server; Retry returns to Splash only when a connection
 * is present.
 */
public class NoConnection extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        Button btnRetry = (Button) findViewById(R.id.btn_no_connection_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While still offline the tap does nothing and this screen stays; when online,
                // this activity finishes before Splash starts so it is not kept on the back stack.
                if (MyTools.haveNetworkConnection(NoConnection.this)) {
                    Intent loginIntent = new Intent(NoConnection.this, Splash.class);
                    finish();
                    startActivity(loginIntent);
                }
            }
        });
    }
}
