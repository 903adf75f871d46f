/*
 * Drives ApponsorManager under Robolectric the way an app would: init, reading state, finding and
 * approving a sponsor, registering, the verify chain, disabling, and the wait, registration and
 * unsupported-country screens. Results reach the test as events and are read with last, await and
 * events from the base class; the number passed counts the events expected by then. Work off the
 * main thread starts screens later, so nextStarted polls while idling the main looper.
 * answerRegistration drives RegisterActivity through its whole lifecycle, as a user closing it
 * would.
 */
package com.veldano.apponsor.client.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.veldano.apponsor.client.lib.conf.ApponsorConfiguration;
import com.veldano.apponsor.client.lib.exceptions.ApponsorManagerNotInitializedException;
import com.veldano.apponsor.client.lib.exceptions.CountryNotAllowedException;
import com.veldano.apponsor.client.lib.exceptions.MinimumPermissionsException;
import com.veldano.apponsor.client.lib.exceptions.MissingConfigurationAttributeException;
import com.veldano.apponsor.client.lib.exceptions.NoSponsorSelectedException;
import com.veldano.apponsor.client.lib.exceptions.RegistrationNotApprovedException;
import com.veldano.apponsor.client.lib.exceptions.UnknownOfflineStateException;
import com.veldano.apponsor.client.lib.messages.ApproveResponse;
import com.veldano.apponsor.client.lib.messages.RegistrationResponse;
import com.veldano.apponsor.client.lib.messages.RegistrationState;
import com.veldano.apponsor.client.lib.messages.SponsorResponse;
import com.veldano.apponsor.client.lib.messages.State;
import com.veldano.apponsor.client.lib.messages.StateResponse;
import com.veldano.apponsor.client.lib.messages.sponsor.Sponsor;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test a job, through ApponsorManager and its screens as an app uses them.
 */
public class ApponsorManagerTest extends ApponsorTestBase {

    @Test
    public void startRefusesBadConfigurationMissingPermissionsAndUseBeforeInit() {
        // The base class has already initialized the manager, so getInstance returns that same
        // object.
        assertSame(manager, ApponsorManager.getInstance());
        // Clearing the private static field makes the manager look uninitialized for the calls
        // that follow.
        ReflectionHelpers.setStaticField(ApponsorManager.class, "instance", null);
        assertCause(ApponsorManagerNotInitializedException.class, () -> ApponsorManager.getInstance());
        // A configuration built from an empty string is refused, and the checked
        // MissingConfigurationAttributeException arrives as the cause of a RuntimeException.
        assertCause(MissingConfigurationAttributeException.class, () -> ApponsorManager.init(activity, configuration("")));
        // Denying a single required permission is enough to make an otherwise valid init fail.
        shadowOf(activity.getApplication()).denyPermissions(ApponsorConstants.REQUIRED_PERMISSIONS[2]);
        assertCause(MinimumPermissionsException.class, () -> ApponsorManager.init(activity, configuration("k1")));
    }

    @Test
    public void configurationComesBackFromThePreferences() {
        ApponsorConfiguration written = new ApponsorConfiguration("k2", "pk", "App", "desc", "http://u.example",
                "http://m.example", "a@example.org", "AT");
        written.writeToAppPreferences(activity);
        ApponsorConfiguration read = ApponsorConfiguration.loadFromAppPreferences(activity);
        // Joining all eight getters into one string lets a single assertion show which field came
        // back wrong and where it sits.
        assertEquals("k2 pk App desc http://u.example http://m.example a@example.org AT", read.getAppKey() + " "
                + read.getPublicKey() + " " + read.getAppName() + " " + read.getAppDescription() + " " + read.getAppURL()
                + " " + read.getAlternativMarketLink() + " " + read.getAppEmail() + " " + read.getEmulatorCountryISOCode());
    }

    @Test
    public void readStateAsksTheServiceForAnUnknownUserAndStoresTheSession() throws Exception {
        // Nothing is stored yet, so the state has to come from the service.
        manager.readState();
        StateResponse state = (StateResponse) last(1).getResponse();
        assertEquals(State.UNKNOWN, state.getState());
        // isOnline marks an answer from the service rather than from the preferences.
        assertTrue(state.isOnline());
        // The session id from the answer is saved, so later requests can reuse it while it is
        // still valid.
        assertEquals(state.getSessionId(), ApponsorManager.getValidSessionId(prefs));
    }

    @Test
    public void readStateAnswersAFreshStoredStateWithoutARequest() throws Exception {
        // org.json accepts these unquoted names and values; storing a registered answer lets the
        // next readState answer from the preferences.
        ApponsorManager.storeResponseState(manager, new StateResponse(new JSONObject("{sessionId:s1,responseType:DATA,"
                + "messageKey:k,message:m,state:REGISTERED,payment:PAYED}")), prefs);
        manager.readState();
        StateResponse state = (StateResponse) last(1).getResponse();
        assertEquals(State.REGISTERED, state.getState());
        // false shows that the answer came from the preferences and that no request was made.
        assertFalse(state.isOnline());
    }

    @Test
    public void readStateOfflineWithNothingStoredIsUnknown() throws Exception {
        // Offline, with nothing stored, there is no state to fall back on, so an exception event
        // is fired instead of a response.
        network(false);
        manager.readState();
        assertTrue(last(1).getException() instanceof UnknownOfflineStateException);
    }

    @Test
    public void findSponsorListsTheSponsorsOfAnAllowedCountry() throws Exception {
        Sponsor sponsor = findSponsor();
        // Event 1 is the sponsor search that searchSponsors triggered; the test data offers two
        // sponsors for the allowed country.
        assertEquals(2, ((SponsorResponse) events.get(1).getResponse()).getSponsorList().size());
        assertEquals("Example Books", sponsor.getName());
        assertEquals("Example Books sponsors apps in DE AT", sponsor.getDescription());
    }

    @Test
    public void findSponsorRefusesACountryThatIsNotAllowed() throws Exception {
        // A SIM country outside the allowed list stops the search with CountryNotAllowedException.
        simCountry("fr");
        assertTrue(searchSponsors().getException() instanceof CountryNotAllowedException);
    }

    @Test
    public void approveOpensTheRegistrationScreenWithThePlaceholdersFilled() throws Exception {
        manager.approve(findSponsor());
        // approve does not answer at once: it starts RegisterActivity from the app's activity and
        // waits for the user.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // Every placeholder of the sponsor text must be filled with the user, app, account and
        // contact values of the test setup, so none is left in the text.
        assertEquals("Hello jane.doe, Example Books sponsors Demo App (reads books aloud for $1) for you. We send our news to "
                + ACCOUNT + ". Questions: app@example.org. Powered by Apponsor 0.1.8b.",
                intent.getStringExtra("com.veldano.apponsor.client.context.session.sponsor.text"));
        assertEquals("one year", intent.getStringExtra("com.veldano.apponsor.client.context.registration.period"));
    }

    @Test
    public void approveSendsTheAnswerOfTheRegistrationScreen() throws Exception {
        manager.approve(findSponsor());
        // A ticked box with submit gives an approval as the third event.
        answerRegistration(true, true);
        assertTrue(((ApproveResponse) last(3).getResponse()).isApproved());
        // The same sponsor is approved again from the stored search result, this time with cancel,
        // which gives a refusal even though the box was ticked.
        manager.approve(((SponsorResponse) events.get(1).getResponse()).getSponsorList().get(0));
        answerRegistration(true, false);
        assertFalse(((ApproveResponse) last(4).getResponse()).isApproved());
        // A null sponsor fails with NoSponsorSelectedException as the fifth event.
        manager.approve(null);
        assertTrue(last(5).getException() instanceof NoSponsorSelectedException);
    }

    @Test
    public void registerNeedsApprovalAndStoresTheRegisteredState() throws Exception {
        manager.approve(findSponsor());
        // Submitting without the tick records a refusal.
        answerRegistration(false, true);
        // Waiting for the third event makes register run only after the refusal has arrived.
        await(3);
        manager.register();
        assertTrue(last(4).getException() instanceof RegistrationNotApprovedException);
        // manager.sponsor still holds the sponsor chosen by the first approve.
        manager.approve(manager.sponsor);
        answerRegistration(true, true);
        await(5);
        manager.register();
        assertEquals(RegistrationState.SUCCESSFUL, ((RegistrationResponse) last(6).getResponse()).getRegistrationState());
        // A successful registration is stored, so the state read back from the preferences is
        // registered.
        assertEquals(State.REGISTERED, ApponsorManager.readStoredState(manager, prefs).getState());
    }

    @Test
    public void verifyRunsTheWholeChainAndTheAppHearsOnlyTheRegistration() throws Exception {
        // verify(false) runs the steps on its own and first shows WaitActivity with the
        // find-sponsor progress message.
        manager.verify(false);
        Intent wait = nextStarted(WaitActivity.class);
        assertEquals(activity.getString(R.string.apponsor_dialog_progress_verify_find_sponsor_message),
                wait.getStringExtra("com.veldano.apponsor.client.context.progress.message"));
        // The approval screen in the middle of the chain is answered as a user would answer it.
        answerRegistration(true, true);
        nextStarted(WaitActivity.class);
        RegistrationResponse registration = (RegistrationResponse) last(1).getResponse();
        assertEquals(RegistrationState.SUCCESSFUL, registration.getRegistrationState());
        // Only the registration reaches the app's events; the state, search and approve results
        // stay inside the chain.
        assertEquals(ResponseEvent.METHOD_REGISTER, events.get(0).getMethod());
        // A second verify finds the stored registered state and answers with it as the second
        // event.
        manager.verify(false);
        assertEquals(State.REGISTERED, ((StateResponse) last(2).getResponse()).getState());
        assertEquals(2, events.size());
    }

    @Test
    public void aDisabledManagerFiresNothingUntilItsDateHasPassed() throws Exception {
        // A null date disables the manager with no end.
        manager.disableManager(null);
        assertTrue(manager.isManagerDisabled());
        manager.verify(false);
        // verify would run off the main thread, so the test waits a little before checking that no
        // event arrived.
        Thread.sleep(300);
        assertEquals(0, await(1).size());
        // A date in the past leaves the manager enabled, while a future date disables it until
        // that time.
        manager.disableManager(new Date(System.currentTimeMillis() - 1000));
        assertFalse(manager.isManagerDisabled());
        manager.disableManager(new Date(System.currentTimeMillis() + 60000));
        assertTrue(manager.isManagerDisabled());
        manager.enableManager();
        assertFalse(manager.isManagerDisabled());
    }

    @Test
    public void waitScreenShowsItsTextsOpensTheWebsiteAndIsClosedByTheManager() {
        Intent in = new Intent(activity, WaitActivity.class);
        // These are the same extra keys the verify chain uses for its progress text.
        in.putExtra("com.veldano.apponsor.client.context.progress.title", "Title");
        in.putExtra("com.veldano.apponsor.client.context.progress.message", "Message");
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, in).setup().get();
        assertEquals("Title", ((TextView) wait.findViewById(R.id.apponsor_wait_txtv_msg_title)).getText().toString());
        assertEquals("Message", ((TextView) wait.findViewById(R.id.apponsor_wait_txtv_msg_text)).getText().toString());
        // Both the logo and the home link open the website with an ACTION_VIEW intent.
        wait.findViewById(R.id.apponsor_wait_imgv_logo).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(wait).getNextStartedActivity().getAction());
        wait.findViewById(R.id.apponsor_wait_txtv_home).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(wait).getNextStartedActivity().getAction());
        // A wait screen taken through its whole lifecycle must have removed itself from the
        // manager's listeners.
        WaitActivity backed = Robolectric.buildActivity(WaitActivity.class, in).setup().pause().stop().destroy().get();
        assertFalse(manager.progressListeners.contains(backed));
        // ProgressListenersCloser finishes every wait screen still registered and empties the
        // list.
        new ProgressListenersCloser(manager).run();
        assertTrue(wait.isFinishing());
        assertTrue(manager.progressListeners.isEmpty());
    }

    @Test
    public void unsupportedCountryScreenShowsTheAppAndItsClosingEndsTheApp() throws Exception {
        simCountry("fr");
        // With true, a failure during verify ends the app once its screen is closed.
        manager.verify(true);
        nextStarted(WaitActivity.class);
        ActivityController<UnsupportedCountryActivity> screen = Robolectric.buildActivity(
                UnsupportedCountryActivity.class, nextStarted(UnsupportedCountryActivity.class)).setup();
        UnsupportedCountryActivity screenActivity = screen.get();
        View unsupported = screenActivity.getWindow().getDecorView();
        // The screen shows the app's name and description, the refused country code in upper case,
        // and the publisher's address.
        assertEquals("Demo App reads books aloud for $1", text(unsupported, R.id.unsupportedCountryTxtViewAppTxt));
        assertTrue(text(unsupported, R.id.unsupportedCountryTxtViewNotSupportedTxt).contains("(FR)"));
        assertTrue(text(unsupported, R.id.unsupportedCountryTxtViewPublisherAlternativesTxt).contains("app@example.org"));
        unsupported.findViewById(R.id.unsupportedCountryBtnClose).performClick();
        // Closing only finishes the screen; the process is killed later, once the screen is
        // destroyed and the main looper has run the posted work.
        assertTrue(screenActivity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The app hears nothing of the refusal through its events.
        assertTrue(events.isEmpty());
    }

    @Test
    public void anExceptionDuringVerifyShowsTheLocalizedMessage() throws Exception {
        network(false);
        manager.verify(false);
        assertTrue(last(1).getException() instanceof UnknownOfflineStateException);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the string resource for the exception's message key, not its raw
        // message.
        assertEquals(activity.getString(R.string.apponsor_exception_unknown_offline_state),
                shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // With false, closing the dialog leaves the app running.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        manager.verify(true);
        long end = System.currentTimeMillis() + 10000;
        // The second dialog is shown from another thread, so the looper is idled until a new
        // dialog replaces the first, for up to ten seconds.
        while (ShadowAlertDialog.getLatestAlertDialog() == dialog && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // With true, dismissing the error dialog kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The second failure is not fired as an event; only the first verify's exception reached
        // the app.
        assertEquals(1, events.size());
    }

    @Test
    public void registrationScreenListsTheDataSetAndShowsThePrivacyPolicy() throws Exception {
        Sponsor sponsor = findSponsor();
        manager.approve(sponsor);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btnShowDataSet).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Five rows, one for each profile attribute of the test sponsor, with the e-mail row
        // second.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.apponsor_profile_attribute_labels_email),
                text(list.getAdapter().getView(1, null, list), R.id.apoProfAttrListRowColumnName));
        assertEquals(ACCOUNT, text(list.getAdapter().getView(1, null, list), R.id.apoProfAttrListRowColumnValue));
        // The privacy policy opens from the options menu as a plain Dialog rather than an
        // AlertDialog, hence ShadowDialog below.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_privacy_policys));
        Dialog policy = ShadowDialog.getLatestDialog();
        assertEquals(sponsor.getPrivacyPolicy(), text(policy.findViewById(R.id.scrollViewPrivacyPolicy), R.id.textPrivacyPolicy));
        // The OK button dismisses the policy dialog.
        policy.findViewById(R.id.btnPrivacyPolicyOk).performClick();
        assertFalse(policy.isShowing());
    }

    private Sponsor findSponsor() throws Exception {
        // The first sponsor of the search result, which the test data makes Example Books.
        return ((SponsorResponse) searchSponsors().getResponse()).getSponsorList().get(0);
    }

    /** Opens the registration screen that approve() started, answers it and closes it. */
    private void answerRegistration(boolean tick, boolean submit) {
        // The started intent must name RegisterActivity; building the screen from it reproduces
        // what approve started.
        Intent intent = nextStarted(RegisterActivity.class);
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        RegisterActivity screen = controller.get();
        ((CheckBox) screen.findViewById(R.id.chkBoxApprove)).setChecked(tick);
        // Submit and cancel both finish the screen; the answer depends on the box and on which
        // button was hit.
        screen.findViewById(submit ? R.id.btnSubmit : R.id.btnCancel).performClick();
        assertTrue(screen.isFinishing());
        // Finishing alone does not destroy the screen under Robolectric, so the remaining
        // lifecycle steps are run explicitly.
        controller.pause().stop().destroy();
    }

    /** The next activity started from the app's activity, waiting for the chain to start it. */
    private Intent nextStarted(Class<?> screen) {
        // Screens are started from another thread through the main looper. Each round idles the
        // looper, checks for a started activity and sleeps 10 ms, for up to ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                // The first started activity must be the expected one; any other screen fails the
                // test at once.
                assertEquals(screen.getName(), intent.getComponent().getClassName());
                return intent;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertCause(Class<?> cause, Runnable call) {
        try {
            call.run();
            // fail throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch below.
            fail("no exception");
        } catch (RuntimeException e) {
            // The checked exception arrives as the cause of the RuntimeException, and its class
            // must match exactly, so a subclass fails.
            assertSame(cause, e.getCause().getClass());
        }
    }
}
