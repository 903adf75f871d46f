/*
 * Checks the rules behind ApponsorManager's stored state and the message classes, mostly by
 * writing preferences directly and reading them back. It covers the session timeout, state
 * freshness, which answers are stored, the binding of a stored state to the installation hash, how
 * that hash is built and cached, and how registration answers become exceptions. It also covers
 * sponsor list parsing, message key fallback and the encryption round trip. One test serves
 * answers from a local HTTP server so that register goes through its real request path.
 */
package com.veldano.apponsor.client.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.provider.Settings;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.veldano.apponsor.client.lib.exceptions.ErrorResponseException;
import com.veldano.apponsor.client.lib.exceptions.InvalidRegistrationException;
import com.veldano.apponsor.client.lib.exceptions.NoEmailAccountException;
import com.veldano.apponsor.client.lib.exceptions.NoSponsorFoundException;
import com.veldano.apponsor.client.lib.exceptions.RegistrationFailedException;
import com.veldano.apponsor.client.lib.messages.RegistrationResponse;
import com.veldano.apponsor.client.lib.messages.SponsorResponse;
import com.veldano.apponsor.client.lib.messages.State;
import com.veldano.apponsor.client.lib.messages.StateResponse;
import com.veldano.apponsor.client.lib.messages.Payment;
import com.veldano.apponsor.client.lib.messages.sponsor.Sponsor;
import com.veldano.apponsor.client.lib.messages.sponsor.SponsorProfile;
import com.veldano.apponsor.client.lib.service.ApponsorService;
import com.veldano.apponsor.client.lib.util.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The rules that the jobs rest on.
 */
public class ApponsorRulesTest extends ApponsorTestBase {

    /**
     * Preference keys read by ApponsorManager; the tests write them to set up sessions and update
     * times without making requests.
     */
    private static final String SESSION = "com.veldano.apponsor.client.context.session.id";
    private static final String SESSION_START = "com.veldano.apponsor.client.context.session.state.start";
    private static final String UPDATE = "com.veldano.apponsor.client.context.state.update";

    @Test
    public void sessionsExpireAfterFiveMinutesAndAreRemoved() {
        // Example: a session started 299000 ms ago, one second under five minutes, is still valid.
        prefs.edit().putString(SESSION, "s1").putLong(SESSION_START, System.currentTimeMillis() - 299000L).commit();
        assertEquals("s1", ApponsorManager.getValidSessionId(prefs));
        // At exactly 300000 ms the session has expired, so the limit is exclusive, and reading it
        // removes both keys.
        prefs.edit().putLong(SESSION_START, System.currentTimeMillis() - 300000L).commit();
        assertNull(ApponsorManager.getValidSessionId(prefs));
        assertTrue(!prefs.contains(SESSION) && !prefs.contains(SESSION_START));
    }

    @Test
    public void aStoredStateIsUpToDateForSevenDays() {
        // With no update time stored, the state counts as stale.
        assertEquals(false, ApponsorManager.isStateUpToDate(prefs));
        // 604800000 ms is seven days: one second less is still fresh, one second more is stale.
        prefs.edit().putLong(UPDATE, System.currentTimeMillis() - 604799000L).commit();
        assertEquals(true, ApponsorManager.isStateUpToDate(prefs));
        prefs.edit().putLong(UPDATE, System.currentTimeMillis() - 604801000L).commit();
        assertEquals(false, ApponsorManager.isStateUpToDate(prefs));
    }

    @Test
    public void onlyAnOnlineRegisteredStateOrASuccessfulRegistrationIsStored() throws Exception {
        // A state built locally rather than parsed from an answer is not stored, and neither are
        // unknown states or failed and invalid registrations.
        ApponsorManager.storeResponseState(manager, new StateResponse(State.REGISTERED, Payment.PAYED), prefs);
        ApponsorManager.storeResponseState(manager, state("UNKNOWN"), prefs);
        ApponsorManager.storeResponseState(manager, registration("FAILED"), prefs);
        ApponsorManager.storeResponseState(manager, registration("INVALID"), prefs);
        assertNull(ApponsorManager.readStoredState(manager, prefs));
        // The parsed answers still store their session id, even when their state is discarded.
        assertEquals("s1", ApponsorManager.getValidSessionId(prefs));

        // A successful registration is stored as registered with payment pending.
        ApponsorManager.storeResponseState(manager, registration("SUCCESSFUL"), prefs);
        StateResponse stored = ApponsorManager.readStoredState(manager, prefs);
        assertEquals(State.REGISTERED + " " + Payment.PENDING, stored.getState() + " " + stored.getPayment());
        // Clearing between cases keeps each stored state from hiding the next one.
        prefs.edit().clear().commit();
        ApponsorManager.storeResponseState(manager, registration("REGISTERED"), prefs);
        assertEquals(State.REGISTERED, ApponsorManager.readStoredState(manager, prefs).getState());
        prefs.edit().clear().commit();
        ApponsorManager.storeResponseState(manager, state("REGISTERED"), prefs);
        assertEquals(State.REGISTERED, ApponsorManager.readStoredState(manager, prefs).getState());
    }

    @Test
    public void aStoredStateCountsOnlyUnderThisInstallationsHash() throws Exception {
        // A hash made under another installation hash is ignored, even for a valid state name.
        prefs.edit().putString("com.veldano.apponsor.client.context.statehash",
                CryptoUtils.hash("k1#other", State.REGISTERED.name())).commit();
        assertNull(ApponsorManager.readStoredState(manager, prefs));
        // The stored hash is read back as the state whose name, hashed with this installation's
        // hash, matches it; here that is BLOCKED.
        prefs.edit().putString("com.veldano.apponsor.client.context.statehash",
                CryptoUtils.hash(manager.getApponsorHash(prefs), State.BLOCKED.name())).commit();
        assertEquals(State.BLOCKED, ApponsorManager.readStoredState(manager, prefs).getState());
    }

    @Test
    public void theInstallationHashFallsBackToAndroidIdNeedsAnAccountAndIsCached() throws Exception {
        String hash = manager.getApponsorHash(prefs);
        // The hash is the app key, then '#', then the digest of the account, then the digest of
        // the account followed by the Android id.
        assertEquals("k1#" + CryptoUtils.digest(ACCOUNT) + CryptoUtils.digest(ACCOUNT + "android-id-1"), hash);
        // Changing the Android id and removing every account would change the hash or make it
        // impossible to build, yet the value cached in the preferences is still returned.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-2");
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        assertEquals(hash, manager.getApponsorHash(prefs));
        prefs.edit().clear().commit();
        try {
            // Without the cache and without an account, the hash cannot be built, and nothing is
            // written to the preferences.
            manager.getApponsorHash(prefs);
            fail();
        } catch (NoEmailAccountException expected) {
            assertTrue(prefs.getAll().isEmpty());
        }
    }

    @Test
    public void failedAndInvalidRegistrationsBecomeTheirExceptions() throws Exception {
        // Port 0 lets the system choose a free port.
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] answer = new String[1];
        service.createContext("/", exchange -> {
            // The allowed-countries request gets an empty array; every other request gets whatever
            // answer[0] holds when it arrives.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("allowedCountries") ? "[]" : answer[0])
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        service.start();
        try {
            manager.endpoint = new ApponsorService("http", "127.0.0.1:" + service.getAddress().getPort(), "/");
            // The manager's fields are set directly, as if a sponsor asking for the e-mail had
            // been approved, and a fresh session is stored.
            manager.registerButtonHit = true;
            manager.sponsor = new Sponsor();
            manager.sponsor.setSponsorProfile(new SponsorProfile("p", new String[] {"email"}, null));
            prefs.edit().putString(SESSION, "s1").putLong(SESSION_START, System.currentTimeMillis()).commit();
            answer[0] = registrationJson("FAILED");
            manager.register();
            RegistrationFailedException failed = (RegistrationFailedException) last(1).getException();
            // The exception carries the answer's message key, so the localized text can be looked
            // up from it.
            assertEquals("apponsor.messages.response.registration.state.failed", failed.getMessageKey());
            answer[0] = registrationJson("INVALID");
            manager.register();
            assertTrue(last(2).getException() instanceof InvalidRegistrationException);
            // An ERROR response becomes an ErrorResponseException carrying the answer's message,
            // whatever its registrationState says.
            answer[0] = "{sessionId:s1,responseType:ERROR,messageKey:k,message:gone,registrationState:FAILED,payment:UNKNOWN}";
            manager.register();
            assertEquals("gone", last(3).getException().getMessage());
            // events.get(2) is the third event, the same one that last(3) returned.
            assertTrue(events.get(2).getException() instanceof ErrorResponseException);
        } finally {
            // Stopping the server in finally frees the port even if an assertion fails.
            service.stop(0);
        }
    }

    @Test
    public void aSponsorListMayBeOneObjectOrAnArray() throws Exception {
        String sponsor = "{sponsorId:7,name:n,logo:'',logoMimeType:'image/png',sponsorText:t,privacyPolicy:p,"
                + "registrationPeriod:DEFAULT,sponsorTextAttributes:[],sponsorProfileAttributes:[email],"
                + "sponsorProfile:pr,sponsorProfilePermissions:[],contentCategories:{isoCode:EUR,name:Euro},unitPrice:1}";
        String head = "{sessionId:s1,responseType:DATA,messageKey:k,message:m,sponsorList:";
        // A single sponsor may arrive as a plain object, and it is read as a list of one.
        assertEquals(1, new SponsorResponse(new JSONObject(head + sponsor + "}")).getSponsorList().size());
        assertEquals(2, new SponsorResponse(new JSONObject(head + "[" + sponsor + "," + sponsor + "]}")).getSponsorList().size());
        // A missing sponsorList field gives null, while an empty array gives an empty list.
        assertNull(new SponsorResponse(new JSONObject("{sessionId:s1,responseType:DATA,messageKey:k,message:m}")).getSponsorList());
        assertEquals(0, new SponsorResponse(new JSONObject(head + "[]}")).getSponsorList().size());
        // contentCategories may also be an array, and an empty one gives no categories.
        Sponsor noCategories = new Sponsor(new JSONObject(sponsor.replace("{isoCode:EUR,name:Euro}", "[]")));
        assertEquals(0, noCategories.getContentCategories().size());
    }

    @Test
    public void aCountryWithoutSponsorsGivesNoSponsorFound() throws Exception {
        // A country with no sponsors in the test data ends the search with
        // NoSponsorFoundException.
        simCountry("ch");
        assertTrue(searchSponsors().getException() instanceof NoSponsorFoundException);
    }

    @Test
    public void aMessageKeyWithoutAStringFallsBackToThePlainMessage() throws Exception {
        // A key with no matching string resource, or no key at all, falls back to the message text
        // itself.
        assertEquals("plain", new ErrorResponseException("plain", "apponsor.no.such.key").getResourceStringMessage(activity));
        assertEquals("plain", new ErrorResponseException("plain", null).getResourceStringMessage(activity));
        // A known key maps to apponsor_messages_exceptions_no_session_found, and that string is
        // shown.
        assertEquals(activity.getString(R.string.apponsor_messages_exceptions_no_session_found),
                new ErrorResponseException("plain", "apponsor.messages.exceptions.no.session.found").getResourceStringMessage(activity));
        assertEquals("You are registered.", state("REGISTERED").getResourceStringMessage(activity));
    }

    @Test
    public void theEncrypterOutputDecryptsToTheText() throws Exception {
        StringBuilder text = new StringBuilder();
        // About 1200 characters, including a two-byte UTF-8 character, need several encryption
        // blocks, so chunk boundaries and split characters are covered.
        while (text.length() < 1200) {
            text.append("Hello Jäne, Example Books sponsors Demo App for you. ");
        }
        byte[] encrypted = Base64.decode(CryptoUtils.createEncrypter(configuration("k1").getPublicKey())
                .encrypt(text.toString()), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // More than 256 bytes means at least two blocks; each 256-byte block decrypts on its own,
        // which matches a 2048-bit key.
        assertTrue(encrypted.length > 256);
        for (int i = 0; i < encrypted.length; i += 256) {
            plain.write(cipher.doFinal(encrypted, i, 256));
        }
        // The blocks are joined before decoding, because a chunk boundary may fall inside a
        // character.
        assertEquals(text.toString(), new String(plain.toByteArray(), StandardCharsets.UTF_8));
        try {
            // Base64 text that holds no valid X.509 RSA key must throw a GeneralSecurityException.
            CryptoUtils.createEncrypter("bm90IGEga2V5");
            fail();
        } catch (java.security.GeneralSecurityException expected) {
        }
    }

    private static StateResponse state(String state) throws Exception {
        // Example: state("REGISTERED") gives the message key
        // apponsor.messages.response.state.registered with payment PAYED.
        return new StateResponse(new JSONObject("{sessionId:s1,responseType:DATA,messageKey:"
                + "'apponsor.messages.response.state." + state.toLowerCase() + "',message:m,state:" + state + ",payment:PAYED}"));
    }

    private static String registrationJson(String state) {
        // The message key follows the state; for example, FAILED gives
        // apponsor.messages.response.registration.state.failed, which the failed-registration test
        // expects back.
        return "{sessionId:s1,responseType:DATA,messageKey:'apponsor.messages.response.registration.state."
                + state.toLowerCase() + "',message:m,registrationState:" + state + ",payment:PENDING}";
    }

    private static RegistrationResponse registration(String state) throws Exception {
        return new RegistrationResponse(new JSONObject(registrationJson(state)));
    }
}
