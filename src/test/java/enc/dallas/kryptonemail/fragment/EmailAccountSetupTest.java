/*
 * Exercises the mail account setup and settings screens under Robolectric against a local
 * EmailMailServer and a backend account. One backend account is created per class. Before each
 * test a fresh server is started and the app is signed in with that account's ids and tokens, and
 * after each test the server is stopped. Tests build a screen as an activity, fill its fields
 * through type and save through onOptionsItemSelected with a menu item of id 0. They then read the
 * next started screen with next and check what server.database holds, polling through
 * EmailMailServer.waitFor wherever a result appears later.
 */
package enc.dallas.kryptonemail.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import auth.token.TokenHolder;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.model.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;

import stubs.api.Backend;

/**
 * With Conscrypt mode off, Robolectric leaves the JVM's own security provider in place for
 * connections to the local servers; the application class is KryptoApplication.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class EmailAccountSetupTest {

    /** The app's account on its backend, which registers the mail address of a new mail account. */
    private static Backend.Account account;

    /**
     * Replaced before every test and stopped after it, so each test starts from its own server and
     * database.
     */
    private EmailMailServer server;

    /**
     * Static and run once, so every test shares one backend account.
     */
    @BeforeClass
    public static void startApi() throws Exception {
        account = Backend.newAccount(EmailMailServer.api(), "123456");
    }

    @Before
    public void startServer() throws Exception {
        server = new EmailMailServer();
        // Each new server needs the sign-in again, using the class-wide account's masking id and
        // jid; the token holder then gets its central and tenant tokens.
        EmailMailServer.signIn(account.maskingId, account.jid);
        TokenHolder.getInstance().setToken(account.centralToken, account.tenantToken);
    }

    @After
    public void stopServer() throws Exception {
        // Stopping releases this test's server before the next test starts its own.
        server.stop();
    }

    /**
     * Throws ClassCastException if the view with this id is not an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A setup step opened for a stored IMAP account, as the step before it opens it. */
    private <T extends Activity> T openForStoredAccount(Class<T> step) {
        // Stored first so that getLastAccountId, read two lines later, returns this account's id.
        server.storeImapAccount();
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), step);
        open.putExtra("email", EmailMailServer.ADDRESS);
        open.putExtra("account_id", server.database.getLastAccountId());
        return Robolectric.buildActivity(step, open).setup().get();
    }

    private static Intent next(Activity screen) throws Exception {
        // peek leaves the intent in place while waiting, and the get after it removes it, so a
        // second call waits for the following start.
        EmailMailServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Fills the manual IMAP form for the server's address at localhost with the given password, so
     * each test chooses whether the login check passes.
     */
    private ImapIncomingFragment imapForm(String password) {
        ImapIncomingFragment screen = Robolectric.buildActivity(ImapIncomingFragment.class).setup().get();
        type(screen, R.id.ed_IMAP_IN_emailaddress, EmailMailServer.ADDRESS);
        type(screen, R.id.ed_IMAP_IN_username, EmailMailServer.ADDRESS);
        type(screen, R.id.ed_IMAP_IN_password, password);
        type(screen, R.id.ed_IMAP_IN_imapserver, "localhost");
        // Uses the server's IMAP TLS port; with index 1 of the security spinner, the test expects
        // the stored protocol to be imaps.
        type(screen, R.id.ed_IMAP_IN_port, String.valueOf(server.imapsPort()));
        ((Spinner) screen.findViewById(R.id.ed_IMAP_IN_securitytype)).setSelection(1);
        return screen;
    }

    @Test
    public void choosingAnotherServiceLeadsToManualImapSetup() throws Exception {
        com.actionbarsherlock.app.SherlockFragmentActivity host =
                Robolectric.buildActivity(com.actionbarsherlock.app.SherlockFragmentActivity.class).setup().get();
        EmailServicesFragment services = new EmailServicesFragment();
        // executePendingTransactions applies the commit at once, so getView is not null on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, services, "EmailServicesFragment").commit();
        host.getSupportFragmentManager().executePendingTransactions();

        android.widget.ListView list = (android.widget.ListView) services.getView().findViewById(R.id.mail_list);
        // The list holds five services; position 4 is the last one, which leads to the account
        // type choice.
        assertEquals(5, list.getAdapter().getCount());
        shadowOf(list).performItemClick(4);
        Intent type = shadowOf(host).getNextStartedActivity();
        assertEquals(AccountTypeFragment.class.getName(), type.getComponent().getClassName());

        AccountTypeFragment screen = Robolectric.buildActivity(AccountTypeFragment.class, type).setup().get();
        // The IMAP button of the type screen opens the manual IMAP form.
        screen.findViewById(R.id.btn_imapacc).performClick();
        assertEquals(ImapIncomingFragment.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGmailAccountIsSavedFromTheProviderForm() throws Exception {
        com.actionbarsherlock.app.SherlockFragmentActivity host =
                Robolectric.buildActivity(com.actionbarsherlock.app.SherlockFragmentActivity.class).setup().get();
        EmailAccountFormFragment form = new EmailAccountFormFragment();
        android.os.Bundle args = new android.os.Bundle();
        // The key is used as spelled; value 1 selects the service whose incoming host the test
        // expects to be imap.gmail.com.
        args.putInt("SelectedEmailServive", 1);
        form.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commit();
        host.getSupportFragmentManager().executePendingTransactions();

        ((EditText) form.getView().findViewById(R.id.email)).setText("bob@gmail.com");
        ((EditText) form.getView().findViewById(R.id.password)).setText(EmailMailServer.PASSWORD);
        // No wait follows, so the test expects both the next screen and the stored server to exist
        // once the click returns.
        form.getView().findViewById(R.id.btn_save).performClick();

        assertEquals(OptionFragment.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("imap.gmail.com", server.database.getServerByAccountEmail("bob@gmail.com").getIncomingHost());
    }

    @Test
    public void imapAccountIsSetUpAndOutgoingSetupFollows() throws Exception {
        ImapIncomingFragment screen = imapForm(EmailMailServer.PASSWORD);
        // MenuItemWrapper adapts a Robolectric menu item to the ActionBarSherlock type the screen
        // handles; id 0 is the item these setup screens act on to save and go on.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        // The database is read only after the next screen has started, since the test expects the
        // account to be stored by then.
        Intent outgoing = next(screen);
        assertEquals(PopOutgoingFragment.class.getName(), outgoing.getComponent().getClassName());
        ServerConfig stored = server.database.getServerByAccountEmail(EmailMailServer.ADDRESS);
        assertEquals("localhost", stored.getIncomingHost());
        assertEquals(EmailMailServer.PASSWORD, stored.getSmtpHost());
        assertEquals("imaps", stored.getProtocol());
    }

    @Test
    public void pop3AccountIsSetUpAndOutgoingSetupFollows() throws Exception {
        PopIncomingFragment screen = Robolectric.buildActivity(PopIncomingFragment.class).setup().get();
        type(screen, R.id.ed_emailaddress, EmailMailServer.ADDRESS);
        type(screen, R.id.ed_username, EmailMailServer.ADDRESS);
        type(screen, R.id.ed_password, EmailMailServer.PASSWORD);
        type(screen, R.id.ed_popserver, "localhost");
        // Uses the server's POP3 TLS port; with index 1 of the security spinner, the test expects
        // the stored protocol to be pop3s.
        type(screen, R.id.ed_port, String.valueOf(server.pop3sPort()));
        ((Spinner) screen.findViewById(R.id.ed_securitytype)).setSelection(1);
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        Intent outgoing = next(screen);
        assertEquals(PopOutgoingFragment.class.getName(), outgoing.getComponent().getClassName());
        assertEquals("pop3s", server.database.getServerByAccountEmail(EmailMailServer.ADDRESS).getProtocol());
    }

    @Test
    public void outgoingSmtpServerIsCheckedAndStored() throws Exception {
        // Opens with the extras the previous step passes, pointing at a stored IMAP account.
        PopOutgoingFragment screen = openForStoredAccount(PopOutgoingFragment.class);
        type(screen, R.id.ed_smtpserver, "localhost");
        // The SMTP port is compared as text afterwards because getSmtpPort returns a string; index
        // 0 of the security spinner and a checked sign-in box follow.
        type(screen, R.id.ed_port, String.valueOf(server.smtpPort()));
        type(screen, R.id.ed_username, EmailMailServer.ADDRESS);
        type(screen, R.id.ed_password, EmailMailServer.PASSWORD);
        ((Spinner) screen.findViewById(R.id.ed_securitytype)).setSelection(0);
        ((CheckBox) screen.findViewById(R.id.cb_requiresignin)).setChecked(true);
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        Intent options = next(screen);
        assertEquals(PopAccountOptionFragment.class.getName(), options.getComponent().getClassName());
        ServerConfig stored = server.database.getServerByAccountEmail(EmailMailServer.ADDRESS);
        assertEquals("localhost", stored.getOutgoingHost());
        assertEquals(String.valueOf(server.smtpPort()), stored.getSmtpPort());
    }

    @Test
    public void outgoingSetupWithoutAStoredServerTellsTheSettingsAreWrong() throws Exception {
        PopOutgoingFragment screen = Robolectric.buildActivity(PopOutgoingFragment.class).setup().get();
        // With no extras and no stored account, saving the empty form must end in the
        // wrong-settings alert, which is polled for.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        String wrong = screen.getString(R.string.email_wrong_setting_info_error);
        EmailMailServer.waitFor(() -> EmailMailServer.dialogShows(wrong));
    }

    @Test
    public void theNamesOfTheLastSetupStepAreKept() throws Exception {
        // The options step is opened for a stored account; saving it starts the names step, whose
        // intent is kept in last.
        PopAccountOptionFragment options = openForStoredAccount(PopAccountOptionFragment.class);
        options.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));
        Intent last = next(options);
        PopSetupEmailFragment names = Robolectric.buildActivity(PopSetupEmailFragment.class, last).setup().get();
        type(names, R.id.ed_accountname, "Work");
        type(names, R.id.ed_yourname, "Bob Smith");
        names.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        // A second instance built from the same intent must show the names, so they must have been
        // stored and not just held by the first screen.
        PopSetupEmailFragment again = Robolectric.buildActivity(PopSetupEmailFragment.class, last).setup().get();
        assertEquals("Work", ((EditText) again.findViewById(R.id.ed_accountname)).getText().toString());
        assertEquals("Bob Smith", ((EditText) again.findViewById(R.id.ed_yourname)).getText().toString());
    }

    /** The account's settings row of the mail settings screen, as the main menu opens it. */
    private static Intent openFromSettings(int row) {
        // Returns the intent the clicked row starts, or null if the click starts nothing.
        enc.dallas.kryptonemail.EmailSettings settings = Robolectric.buildActivity(enc.dallas.kryptonemail.EmailSettings.class).setup().get();
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void theRetentionChosenInSettingsIsStored() throws Exception {
        server.storeImapAccount();
        EmailKeepingFragment screen = Robolectric.buildActivity(EmailKeepingFragment.class, openFromSettings(R.id.email_keeping)).setup().get();

        // Index 2 is the third row; the test expects it to be stored as a timeout of 30.
        shadowOf((android.widget.ListView) screen.findViewById(R.id.mail_list)).performItemClick(2);
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        assertEquals(30, server.database.getAccount(server.database.getLastAccountId()).getTimeout());
    }

    @Test
    public void theRetentionScreenClosesWithoutAnAccount() throws Exception {
        // With no stored account, the screen finishes during setup.
        EmailKeepingFragment screen = Robolectric.buildActivity(EmailKeepingFragment.class).setup().get();
        org.junit.Assert.assertTrue(screen.isFinishing());
    }

    @Test
    public void savingASignatureWithoutAnAccountClosesTheScreen() throws Exception {
        SignatureSettingFragment screen = Robolectric.buildActivity(SignatureSettingFragment.class).setup().get();
        type(screen, R.id.ed_signature, "Cheers");
        // Saving when there is no account to attach the signature to finishes the screen.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        org.junit.Assert.assertTrue(screen.isFinishing());
    }

    @Test
    public void theAccountIsEditedFromSettings() throws Exception {
        server.storeImapAccount();
        // The server's password for the address becomes "changed" before the form is saved, so
        // only the edited password passes the login check.
        server.greenMail.setUser(EmailMailServer.ADDRESS, EmailMailServer.ADDRESS, "changed");
        ImapIncomingFragment screen = Robolectric.buildActivity(ImapIncomingFragment.class, openFromSettings(R.id.email_setting)).setup().get();
        // The form opened from settings is filled from the stored account.
        assertEquals(EmailMailServer.ADDRESS, ((EditText) screen.findViewById(R.id.ed_IMAP_IN_emailaddress)).getText().toString());

        type(screen, R.id.ed_IMAP_IN_password, "changed");
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        assertEquals(PopOutgoingFragment.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("changed", server.database.getServerByAccountEmail(EmailMailServer.ADDRESS).getSmtpHost());
    }

    @Test
    public void aPop3AccountIsEditedFromSettings() throws Exception {
        server.storePopAccount();
        server.greenMail.setUser(EmailMailServer.ADDRESS, EmailMailServer.ADDRESS, "changed");
        PopIncomingFragment screen = Robolectric.buildActivity(PopIncomingFragment.class, openFromSettings(R.id.email_setting)).setup().get();
        // The stored POP3 port shows in the form opened from settings.
        assertEquals(String.valueOf(server.pop3sPort()), ((EditText) screen.findViewById(R.id.ed_port)).getText().toString());

        type(screen, R.id.ed_password, "changed");
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        assertEquals(PopOutgoingFragment.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("changed", server.database.getServerByAccountEmail(EmailMailServer.ADDRESS).getSmtpHost());
    }

    @Test
    public void aPop3AccountSetUpWithStarttlsShowsStarttlsWhenEdited() throws Exception {
        // As the POP3 setup stores it with STARTTLS chosen (its SSL flag is always set).
        int id = server.database.insertAccount(new enc.dallas.kryptonemail.model.AccountConfig(EmailMailServer.ADDRESS,
                EmailMailServer.ADDRESS, EmailMailServer.PASSWORD, "", 7, true, "POP3"));
        // The POP3 server row uses port 110 with security type STARTTLS.
        server.database.insertServer(id, new ServerConfig(EmailMailServer.ADDRESS, EmailMailServer.PASSWORD, "", "", "", false,
                EmailMailServer.ADDRESS, EmailMailServer.PASSWORD, "localhost", "110", true, "STARTTLS", true, true, "", "pop3"));
        enc.dallas.kryptonemail.account.AccountPrefs prefs = enc.dallas.kryptonemail.account.AccountPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The login and current account id point the settings screen at the account inserted
        // above.
        prefs.setLogin(EmailMailServer.ADDRESS);
        prefs.setCurrentAccountId(id);

        PopIncomingFragment screen = Robolectric.buildActivity(PopIncomingFragment.class, openFromSettings(R.id.email_setting)).setup().get();

        // The spinner's selected item is compared with a string, so the stored security type must
        // select the STARTTLS entry.
        assertEquals("STARTTLS", ((Spinner) screen.findViewById(R.id.ed_securitytype)).getSelectedItem());
    }

    @Test
    public void deletingTheAccountLeadsBackToTheServiceChoice() throws Exception {
        server.storeImapAccount();
        ImapIncomingFragment screen = Robolectric.buildActivity(ImapIncomingFragment.class, openFromSettings(R.id.email_setting)).setup().get();

        screen.findViewById(R.id.bt_delete).performClick();
        // Confirms the deletion through the positive button of the alert that the delete button
        // shows.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(enc.dallas.kryptonemail.EmailServicesActivity.class.getName(), next(screen).getComponent().getClassName());
        // The test expects getLastAccountId to give -1 once the only stored account is gone.
        assertEquals(-1, server.database.getLastAccountId());
    }

    @Test
    public void imapAccountWithWrongPasswordIsRefused() throws Exception {
        ImapIncomingFragment screen = imapForm("wrong");
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        String refused = screen.getString(R.string.inforIncorrect);
        EmailMailServer.waitFor(() -> EmailMailServer.dialogShows(refused));
        // The refused login leaves no account stored.
        assertEquals(-1, server.database.getLastAccountId());
    }
}
