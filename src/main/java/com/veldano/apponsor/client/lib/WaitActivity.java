/*
 * Shows a wait screen with a progress title and message taken from the starting intent, and lets
 * the manager singleton close it through the progress-listener callback. The activity adds itself
 * as a listener in onCreate and onRestart and removes itself in close and onDestroy. The logo and
 * the home text each get a click listener built around this activity.
 */
package com.veldano.apponsor.client.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class WaitActivity extends Activity implements ApponsorManager.ProgressListener {

    private TextView progressTitleView;
    private TextView progressMessageView;

    /**
     * Fires an ACTION_VIEW intent with a web address so the system picks an app, such as a
     * browser, to open it; startActivity throws if no app can handle it.
     */
    public final void openApponsorWebsite() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.vendor.example"));
        startActivity(i);
    }

    @Override
    public void close() {
        // Removed before finish so the manager stops calling this listener at once rather than
        // waiting for onDestroy, which removes it again.
        ApponsorManager.getInstance().removeProgressListner(this);
        /** close the activity window */
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);

        final ImageView logo =
                (ImageView) findViewById(R.id.apponsor_wait_imgv_logo);
        logo.setOnClickListener(new WaitActivityClickListener(this));

        final TextView home =
                (TextView) findViewById(R.id.apponsor_wait_txtv_home);
        home.setOnClickListener(new WaitActivityClickListener(this));

        progressTitleView = (TextView) findViewById(R.id.apponsor_wait_txtv_msg_title);
        progressMessageView = (TextView) findViewById(R.id.apponsor_wait_txtv_msg_text);

        Bundle b = getIntent().getExtras();
        if (null != b) {
            // Both extras are optional; a missing key yields null, and the view then shows no
            // text.
            progressTitleView.setText(b.getCharSequence("com.veldano.apponsor.client.context.progress.title"));
            progressMessageView.setText(b.getCharSequence("com.veldano.apponsor.client.context.progress.message"));
        }
        ApponsorManager.getInstance().addProgressListner(this);
    }

    @Override
    protected void onRestart() {
        // Registers again on restart. close() and onDestroy() remove it.
        ApponsorManager.getInstance().addProgressListner(this);
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Back or the system may end the screen without close(); the manager must not keep it.
        ApponsorManager.getInstance().removeProgressListner(this);
        super.onDestroy();
    }
}
