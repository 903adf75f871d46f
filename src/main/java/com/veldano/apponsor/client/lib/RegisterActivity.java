/*
 * Shows the registration screen and keeps the user's decision in one flag. onCreate fills the
 * views from intent extras and wires Submit and Cancel to RegisterActivityClickListener instances
 * and the data-set button to ProfileAttributesClickListener. Submit and Cancel call answer(),
 * which sets the flag and finishes. onDestroy then broadcasts the flag under the action that
 * ApponsorRegistrationBroadcastReceiver handles. The options menu opens the privacy policy in a
 * dialog.
 */
package com.veldano.apponsor.client.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldano.apponsor.client.lib.messages.sponsor.SponsorProfile;

/**
 * Registration screen started by approve(). It shows the sponsor's text, logo and registration
 * period, and sends the user's answer by broadcast to the manager when it is destroyed.
 */
public class RegisterActivity extends Activity {

    /** Profile whose attributes the data-set dialog lists. */
    SponsorProfile profile;

    /**
     * Null or empty when the extras carry no policy; the dialog then falls back to a default text.
     */
    private String privacyPolicy;

    private CheckBox approveBox;

    /** True only after Submit with the approve box ticked. */
    private boolean approved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Bundle b = getIntent().getExtras();
        String text = null;
        String period = null;
        // Without extras, text and period stay null: the sponsor text view gets null, and the
        // period string is formatted with a null argument.
        if (null != b) {
            text = b.getString("com.veldano.apponsor.client.context.session.sponsor.text");
            byte[] logo = b.getByteArray("com.veldano.apponsor.client.context.sponsor.logo");
            // The logo is optional; without it the layout's image view keeps whatever the layout
            // gives it.
            if (null != logo) {
                ImageView logoView = (ImageView) findViewById(R.id.sponsorLogo);
                logoView.setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
            }
            // A missing extra leaves profile null, because casting null succeeds; a present extra
            // must be a SponsorProfile.
            profile = (SponsorProfile) b.getSerializable("com.veldano.apponsor.client.context.profile.attributes");
            privacyPolicy = b.getString("com.veldano.apponsor.client.context.sponsor.privacy.policy");
            period = b.getString("com.veldano.apponsor.client.context.registration.period");
        }

        TextView tv = (TextView) findViewById(R.id.textSponsorText);
        tv.setText(text);
        tv = (TextView) findViewById(R.id.apponsor_register_activity_txtv_registrion_period);
        tv.setText(getString(R.string.apponsor_registration_period_text, period));

        approveBox = (CheckBox) findViewById(R.id.chkBoxApprove);
        ((Button) findViewById(R.id.btnShowDataSet)).setOnClickListener(new ProfileAttributesClickListener(this));
        ((Button) findViewById(R.id.btnSubmit)).setOnClickListener(new RegisterActivityClickListener(this, true));
        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new RegisterActivityClickListener(this, false));
    }

    /**
     * Ends the screen. A submit counts as approval only while the approve box is ticked.
     * 
     * @param submit
     *          True for Submit, false for Cancel.
     */
    final void answer(boolean submit) {
        // Only Submit with the box ticked gives true; Submit with the box unticked and Cancel with
        // the box ticked both give false.
        approved = submit && approveBox.isChecked();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_register_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_privacy_policys) {
            Dialog dialog = new Dialog(this);
            dialog.setTitle(R.string.apponsor_privacy_policy_activity_title);
            dialog.setContentView(R.layout.privacy_policy);
            TextView tv = (TextView) dialog.findViewById(R.id.textPrivacyPolicy);
            if (null != privacyPolicy && privacyPolicy.length() > 0) {
                tv.setText(privacyPolicy);
            } else {
                tv.setText(R.string.apponsor_default_privacy_policy_text);
            }
            // The listener keeps the dialog so that the OK button can dismiss it.
            dialog.findViewById(R.id.btnPrivacyPolicyOk).setOnClickListener(new PrivacyPolicyCloseListener(dialog));
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every way out, Submit, Cancel, Back or any other, sends the answer once.
     */
    @Override
    protected void onDestroy() {
        Intent result = new Intent(ApponsorRegistrationBroadcastReceiver.APPONSOR_REGISTRATION_ACTION);
        // setPackage limits delivery to receivers in this app's own package.
        result.setPackage(getPackageName());
        // approved is false unless answer() ran with Submit and the box ticked, so leaving by Back
        // reports a decline.
        result.putExtra("com.veldano.apponsor.registeractivity.extra.register.button.result", approved);
        sendBroadcast(result);
        super.onDestroy();
    }
}
