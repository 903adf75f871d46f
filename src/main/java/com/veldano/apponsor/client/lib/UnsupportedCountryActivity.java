/*
 * Shows a screen telling the user the app is not available in their country. It reads the app
 * name, description, country and optional publisher contacts from the starting intent's extras,
 * formats them into three string resources and renders each as HTML. The third text, with
 * clickable links, appears only when at least one of market link, email or web address is given.
 * When the screen is destroyed it broadcasts the unsupported-country action.
 */
package com.veldano.apponsor.client.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UnsupportedCountryActivity extends Activity {

    /**
     * Created in onCreate and sent in onDestroy; it carries only the action and no extras.
     */
    private Intent unsupportedIntent;

    private String appName;
    private String appDescription;
    private String country;
    private String alternativeMarketLink;
    private String appEmail;
    private String appUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsupported_country);

        /** get the extras from bundle */
        unsupportedIntent = new Intent(ApponsorUnsupportedCountryBroadcastReceiver.APPONSOR_UNSUPPORTED_COUNTRY_ACTION);
        // Extras may be absent, in which case every field stays null.
        Bundle b = getIntent().getExtras();
        if (null != b) {
            appName = b.getString("com.veldano.apponsor.client.context.app.name");
            appDescription = b.getString("com.veldano.apponsor.client.context.app.description");
            country = b.getString("com.veldano.apponsor.client.context.country");
            alternativeMarketLink = b.getString("com.veldano.apponsor.client.context.alternativ.market.link");
            appEmail = b.getString("com.veldano.apponsor.client.context.app.email");
            appUrl = b.getString("com.veldano.apponsor.client.context.app.url");
        }

        String appText;
        String appNotSupportedText;
        String appPublisherAlternativesText;
        String appDescriptionText = appDescription;
        /** handle if description is missing */
        if (null == appDescriptionText || appDescriptionText.length() <= 0) {
            // Resource formatting writes a null argument as the text null, so a missing
            // description is swapped for an empty string.
            appDescriptionText = "";
        }
        appText = getResources().getString(R.string.apponsor_unsupported_country_act_app_text, appName, appDescriptionText);
        appNotSupportedText = getResources().getString(R.string.apponsor_unsupported_country_act_not_supported_text, country);

        /** check for alternative market or publisher infos */
        if ((null != alternativeMarketLink && alternativeMarketLink.length() > 0) ||
                (null != appEmail && appEmail.length() > 0) ||
                (null != appUrl && appUrl.length() > 0)) {
            // Only one of the three needs to be present, and each missing one becomes an empty
            // string for the same reason as the description; for example, email alone fills the
            // second format argument and leaves the other two blank.
            String applink = alternativeMarketLink;
            if (null == applink || applink.length() <= 0) {
                applink = "";
            }
            String mail = appEmail;
            if (null == mail || mail.length() <= 0) {
                mail = "";
            }
            String url = appUrl;
            if (null == url || url.length() <= 0) {
                url = "";
            }
            appPublisherAlternativesText = getResources().getString(R.string.apponsor_unsupported_country_act_publisher_alternatives,
                    applink,
                    mail,
                    url);
        } else {
            // Null signals that there is no contact text, and the view below is then hidden.
            appPublisherAlternativesText = null;
        }

        TextView tv = (TextView) findViewById(R.id.unsupportedCountryTxtViewAppTxt);
        // Html.fromHtml turns tags in the formatted text into styled spans, so the resource
        // strings and extras may carry markup.
        tv.setText(Html.fromHtml(appText));

        tv = (TextView) findViewById(R.id.unsupportedCountryTxtViewNotSupportedTxt);
        tv.setText(Html.fromHtml(appNotSupportedText));

        tv = (TextView) findViewById(R.id.unsupportedCountryTxtViewPublisherAlternativesTxt);
        if (null != appPublisherAlternativesText && appPublisherAlternativesText.length() > 0) {
            tv.setText(Html.fromHtml(appPublisherAlternativesText));
            // Without this movement method, links in the spanned text would render but not respond
            // to taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // GONE, unlike INVISIBLE, also frees the space the view would take in the layout.
            tv.setVisibility(View.GONE);
        }
        Button closeButton = (Button) findViewById(R.id.unsupportedCountryBtnClose);
        // The listener gets this activity so the button can act on it.
        closeButton.setOnClickListener(new UnsupportedCountryCloseListener(this));

    }

    /**
     * Runs on each destroy of this activity, so the broadcast also goes out when back or the
     * system finishes it.
     */
    @Override
    protected void onDestroy() {
        /** send close broadcast */
        sendBroadcast(unsupportedIntent);
        super.onDestroy();
    }
}
