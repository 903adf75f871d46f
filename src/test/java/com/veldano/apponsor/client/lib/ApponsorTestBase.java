package com.veldano.apponsor.client.lib;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.veldano.apponsor.client.lib.conf.ApponsorConfiguration;
import com.veldano.apponsor.client.lib.service.ApponsorService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.SponsorServiceStandIn;

/**
 * A device as an app would meet it: permissions granted, a Google account, an ANDROID_ID, a German
 * SIM and a Wi-Fi connection, and an initialized manager pointed at the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApponsorTestBase {

    static final String ACCOUNT = "jane.doe@example.org";
    static KeyPair keys;

    SponsorServiceStandIn standIn;
    Activity activity;
    ApponsorManager manager;
    SharedPreferences prefs;
    final List<ResponseEvent> events = new ArrayList<>();
    final IApponsorListener listener = events::add;

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        ReflectionHelpers.setStaticField(ApponsorManager.class, "instance", null);
        standIn = SponsorServiceStandIn.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(ApponsorConstants.REQUIRED_PERMISSIONS);
        shadowOf(AccountManager.get(activity)).addAccount(new Account(ACCOUNT, "com.google"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        simCountry("de");
        network(true);
        ApponsorManager.init(activity, configuration("k1"));
        manager = ApponsorManager.getInstance();
        manager.endpoint = new ApponsorService("http", "127.0.0.1:" + standIn.getPort(), SponsorServiceStandIn.PATH);
        manager.addApponsorListener(listener);
        prefs = ApponsorManager.getPreferences(manager);
    }

    @After
    public void tearDown() {
        standIn.stop();
        ReflectionHelpers.setStaticField(ApponsorManager.class, "instance", null);
    }

    static ApponsorConfiguration configuration(String appKey) {
        return new ApponsorConfiguration(appKey, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP),
                "Demo App", "reads books aloud for $1", "http://app.example", "http://market.example/demo", "app@example.org");
    }

    void simCountry(String iso) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    /** Wi-Fi connected or not, mobile never, both with their type names. */
    void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = {"MOBILE", "WIFI"};
        for (int type = 0; type <= 1; type++) {
            boolean up = type == ConnectivityManager.TYPE_WIFI && wifi;
            NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up);
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /** Runs the main looper until the listener has received count events, for ten seconds at most. */
    List<ResponseEvent> await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    /** The last event once count events have arrived. */
    ResponseEvent last(int count) throws InterruptedException {
        await(count);
        if (events.size() < count) {
            throw new AssertionError("only " + events.size() + " of " + count + " events arrived");
        }
        return events.get(events.size() - 1);
    }

    /** Reads the state, then searches sponsors: events 0 and 1; gives the search's event. */
    ResponseEvent searchSponsors() throws InterruptedException {
        manager.readState();
        await(1);
        manager.findSponsor();
        return last(2);
    }
}
