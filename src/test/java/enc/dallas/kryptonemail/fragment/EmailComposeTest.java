/*
 * Sends, saves and reads mail through the compose and message screens under Robolectric, using the
 * GreenMail server and app database held in the inherited server field. On the compose screen,
 * menu item id 2 sends and id 1 saves a draft, while id 0 saves the signature setting. Clicking
 * the encrypt control sends a message in the clear, and leaving it untouched sends it encrypted.
 * Results are checked in GreenMail's received messages or user inboxes, in the app's folders and
 * in the log file. Each check that depends on sending is polled through EmailMailServer.waitFor.
 */
package enc.dallas.kryptonemail.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.model.MessageHeader;

import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Conscrypt mode off keeps the JVM's own security provider for the connections to the local
 * servers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class EmailComposeTest extends EmailTestBase {
    private MimeMessage receivedWithSubject(String subject) throws Exception {
        // Polls until a received message for localhost.test carries the subject. The lambda can
        // only report a match, so the loop after it scans again to return the message, taking the
        // first in received order if several match.
        EmailMailServer.waitFor(() -> {
            for (MimeMessage message : server.greenMail.getReceivedMessagesForDomain("localhost.test")) {
                if (subject.equals(message.getSubject())) {
                    return true;
                }
            }
            return false;
        });
        for (MimeMessage message : server.greenMail.getReceivedMessagesForDomain("localhost.test")) {
            if (subject.equals(message.getSubject())) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void aComposedMessageReachesTheReceivingMailbox() throws Exception {
        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtEmail)).setText("alice@localhost.test");
        ((EditText) screen.findViewById(R.id.txtSubject)).setText("Plans");
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("Meet at six");
        // Sent in the clear: the recipient is no app contact.
        screen.findViewById(R.id.encrypt).performClick();

        // Item id 2 sends the message.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(2)));

        MimeMessage received = receivedWithSubject("Plans");
        // The sender is the account's own address and the recipient is the one typed.
        assertEquals(EmailMailServer.ADDRESS, ((InternetAddress) received.getFrom()[0]).getAddress());
        assertEquals("alice@localhost.test", ((InternetAddress) received.getAllRecipients()[0]).getAddress());
        org.junit.Assert.assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(received).contains("Meet at six"));
        // The sent copy is stored after delivery, so the Sent folder is polled until it holds
        // exactly one message.
        EmailMailServer.waitFor(() -> server.database.getFolderMessages(server.database.getLastAccountId(), "Sent").size() == 1);
    }

    /** A message waiting in the Outbox, stored the way the compose screen stores one, a minute old. */
    private void waitingInOutbox(String subject, String to, String cc) {
        int accountId = server.database.getLastAccountId();
        // Time in milliseconds as text, 60,000 ms before now.
        String time = String.valueOf(System.currentTimeMillis() - 60000);
        MessageHeader header = new MessageHeader(null, false, EmailMailServer.ADDRESS, "Outbox", false, false, false, true,
                to, subject, true, time, time, "Hello", "Hello", false, 0, cc, "", null);
        // The header is tied to the account through its index before it is inserted.
        header.setIndex(accountId);
        header.setSummary("");
        server.database.insertMessage(accountId, header);
    }

    /** Sends a message in the clear to alice from the compose screen. */
    private static void composeAndSend(String subject) {
        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtEmail)).setText("alice@localhost.test");
        ((EditText) screen.findViewById(R.id.txtSubject)).setText(subject);
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("Meet at six");
        screen.findViewById(R.id.encrypt).performClick();
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(2)));
    }

    @Test
    public void anOutboxMessageWithATypoInItsRecipientDoesNotHoldBackTheNextMessage() throws Exception {
        // The recipient carries a stray leading bracket; the next composed message must still
        // arrive.
        waitingInOutbox("Earlier", "<alice@localhost.test", "");

        composeAndSend("Plans");

        receivedWithSubject("Plans");
    }

    @Test
    public void anOutboxMessageWithoutItsCcListDoesNotHoldBackTheNextMessage() throws Exception {
        // A null cc list, unlike the empty one in the previous test.
        waitingInOutbox("Earlier", "alice@localhost.test", null);

        composeAndSend("Plans");

        receivedWithSubject("Plans");
    }

    @Test
    public void aMessageLeavesEncryptedByDefault() throws Exception {
        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtEmail)).setText("alice@localhost.test");
        ((EditText) screen.findViewById(R.id.txtSubject)).setText("Secret");
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("The code is 42");

        // The encrypt control is left as it opens, so the body must hold ATTACH_SEPARATOR and not
        // the typed text.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(2)));

        String body = com.icegreen.greenmail.util.GreenMailUtil.getBody(receivedWithSubject("Secret"));
        org.junit.Assert.assertTrue(body.contains(ComposeFragment.ATTACH_SEPARATOR));
        org.junit.Assert.assertFalse(body.contains("The code is 42"));
    }

    @Test
    public void theMessageBodiesStayOutOfTheLog() throws Exception {
        // the log as the settings turn it on, at its fullest level
        com.drasarex.sdk.log.Logger logger = com.drasarex.sdk.log.Logger.getInstance();
        // The current level is saved so the finally block can restore it.
        int level = logger.getLevel();
        logger.enable();
        logger.setLevel(com.drasarex.sdk.log.Logger.LEVEL_HIGH);
        try {
            ComposeFragment secret = Robolectric.buildActivity(ComposeFragment.class).setup().get();
            ((EditText) secret.findViewById(R.id.txtEmail)).setText("alice@localhost.test");
            ((EditText) secret.findViewById(R.id.txtSubject)).setText("Secret");
            ((EditText) secret.findViewById(R.id.txtMessage)).setText("The code is 42");
            // One encrypted message, then one sent in the clear, so that both sending paths write
            // to the log.
            secret.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(2)));
            receivedWithSubject("Secret");
            ComposeFragment clear = Robolectric.buildActivity(ComposeFragment.class).setup().get();
            ((EditText) clear.findViewById(R.id.txtEmail)).setText("alice@localhost.test");
            ((EditText) clear.findViewById(R.id.txtSubject)).setText("Plans");
            ((EditText) clear.findViewById(R.id.txtMessage)).setText("Meet at six");
            clear.findViewById(R.id.encrypt).performClick();
            clear.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(2)));
            receivedWithSubject("Plans");

            // The log path from the logger's config is resolved against external storage.
            java.io.File log = new java.io.File(android.os.Environment.getExternalStorageDirectory(), logger.getConfig().getLogPath());
            // split with limit -1 keeps trailing empty strings, so n markers always give n + 1
            // pieces; for example, "aMbM" split on M gives "a", "b" and "". A length of 3
            // therefore means exactly two send successes, one per message.
            EmailMailServer.waitFor(() -> new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").split("EMAIL_COMPOSE_SEND_SUCCESS", -1).length == 3);
            String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
            // Neither message body may appear anywhere in the log.
            org.junit.Assert.assertFalse(text.contains("The code is 42"));
            org.junit.Assert.assertFalse(text.contains("Meet at six"));
        } finally {
            logger.setLevel(level);
        }
    }

    /** An app contact after the friend exchange: contact row with mail address, accepted request, public key. */
    private static void befriend(String jid, String maskingId, String email, com.rensario.crypto.RsaKeys key) {
        // Writes three records: a contact row carrying the mail address, a request entry for the
        // jid, and a keyring entry holding only the key's public exponent and modulus in Base64.
        com.rensario.encchat.app.ContactDatabase contacts = com.rensario.encchat.app.ContactDatabase.getInstance(RuntimeEnvironment.getApplication());
        contacts.insertContactWithNotifications(jid, maskingId, "", email, jid, null, "1", "1");
        contacts.saveKryptoRequest("", jid);
        com.rensario.encchat.app.DbFacade.saveKeyringObject(RuntimeEnvironment.getApplication(), new com.rensario.crypto.keystore.KeyringObject(
                jid, maskingId, key.getPublicExponentBase64(), key.getPublicModulusBase64(), null, null, "1",
                null, null, null, null, null, null, null));
    }

    @Test
    public void anEncryptedMailToAnAppContactIsDecryptedOnReading() throws Exception {
        com.rensario.crypto.keystore.KeyManager keys = new com.rensario.crypto.keystore.KeyManager(RuntimeEnvironment.getApplication());
        // Bob's existing key set is loaded and a new one is generated for Carol; her first RSA key
        // goes into her contact entry.
        com.rensario.crypto.keystore.RsaKeySet bobKeys = keys.loadKeys();
        com.rensario.crypto.keystore.RsaKeySet carolKeys = keys.generateKeys();
        befriend("kcarol00002", "CAROL00002", "carol@localhost.test", carolKeys.getRsaKey1());
        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtEmail)).setText("carol@localhost.test");
        ((EditText) screen.findViewById(R.id.txtSubject)).setText("Secret");
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("The code is 42");
        // Sent without touching encrypt, so it leaves encrypted.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(2)));
        receivedWithSubject("Secret");

        // Carol's device: her account, her key set, Bob among her contacts.
        server.database.clearAllTables();
        // After clearing the tables, the app signs in as Carol, saves her full key set and adds
        // Bob with his public key, so the reading side holds her private key.
        EmailMailServer.signIn("CAROL00002", "kcarol00002");
        keys.saveRsaKeySet(carolKeys);
        befriend("kmask00001", "MASK00001", EmailMailServer.ADDRESS, bobKeys.getRsaKey1());
        // Carol's IMAP account is stored and one message is fetched into the database; the
        // returned id opens the detail screen.
        server.storeImapAccount("carol@localhost.test");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageDetailFragment.class);
        open.putExtra("message_id", server.fetchOneMessage("carol@localhost.test"));
        MessageDetailFragment message = Robolectric.buildActivity(MessageDetailFragment.class, open).setup().get();

        android.webkit.WebView body = (android.webkit.WebView) message.findViewById(R.id.webView1);
        // The decrypted text is looked for in the last data the WebView was given through
        // loadDataWithBaseURL.
        EmailMailServer.waitFor(() -> {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL shown = shadowOf(body).getLastLoadDataWithBaseURL();
            return shown != null && shown.data.contains("The code is 42");
        });
    }

    @Test
    public void aMessageWithAnAttachmentArrivesWithIt() throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(file.toPath(), "packing list".getBytes("UTF-8"));
        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtEmail)).setText("alice@localhost.test");
        ((EditText) screen.findViewById(R.id.txtSubject)).setText("Trip");
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("See attached");
        // Encryption is turned off first; the call below passes request code 1 with RESULT_OK and
        // the file's URI.
        screen.findViewById(R.id.encrypt).performClick();
        // The file chooser's answer.
        screen.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));

        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(2)));

        MimeMessage received = receivedWithSubject("Trip");
        // The message with an attachment must arrive as a Multipart; otherwise the cast throws.
        javax.mail.Multipart parts = (javax.mail.Multipart) received.getContent();
        boolean attached = false;
        for (int i = 0; i < parts.getCount(); i++) {
            // |= keeps true once any part has the attachment disposition; equalsIgnoreCase returns
            // false for a part whose disposition is null.
            attached |= javax.mail.Part.ATTACHMENT.equalsIgnoreCase(parts.getBodyPart(i).getDisposition());
        }
        org.junit.Assert.assertTrue(attached);
    }

    @Test
    public void aReplyFromTheMessageScreenReachesTheSender() throws Exception {
        server.deliver("alice@localhost.test", "Lunch", "See you at noon");
        // The id returned by fetchOneMessage opens the detail screen.
        int id = server.fetchOneMessage();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageDetailFragment.class);
        open.putExtra("message_id", id);
        MessageDetailFragment message = Robolectric.buildActivity(MessageDetailFragment.class, open).setup().get();

        message.findViewById(R.id.lotBoxReply).performClick();
        // The intent started by the reply button builds the compose screen, so it opens with the
        // reply's fields filled in.
        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class,
                shadowOf(message).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("Fine");
        // Only the body is typed; the subject "Re: Lunch" and the recipient alice come from the
        // reply.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(2)));

        MimeMessage received = receivedWithSubject("Re: Lunch");
        assertEquals("alice@localhost.test", ((InternetAddress) received.getAllRecipients()[0]).getAddress());
    }

    @Test
    public void aReplyAllReachesTheSenderAndTheOtherRecipients() throws Exception {
        // createTextEmail takes the recipient before the sender, so the account is addressed and
        // alice sends. The To list is then replaced with the account and carol, and dave is added
        // as Cc.
        MimeMessage note = com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(EmailMailServer.ADDRESS,
                "alice@localhost.test", "Lunch", "See you at noon", server.greenMail.getSmtp().getServerSetup());
        note.setRecipients(javax.mail.Message.RecipientType.TO, EmailMailServer.ADDRESS + ", carol@localhost.test");
        note.setRecipients(javax.mail.Message.RecipientType.CC, "dave@localhost.test");
        com.icegreen.greenmail.util.GreenMailUtil.sendMimeMessage(note);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageDetailFragment.class);
        open.putExtra("message_id", server.fetchOneMessage());
        MessageDetailFragment message = Robolectric.buildActivity(MessageDetailFragment.class, open).setup().get();

        message.findViewById(R.id.lotBoxReplyAll).performClick();
        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class,
                shadowOf(message).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("Fine");
        screen.findViewById(R.id.encrypt).performClick();
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(2)));

        // All three inboxes must receive the reply before the check that the account's own inbox
        // did not.
        EmailMailServer.waitFor(() -> hasSubject("alice@localhost.test", "Re: Lunch")
                && hasSubject("carol@localhost.test", "Re: Lunch") && hasSubject("dave@localhost.test", "Re: Lunch"));
        // Not to the replying account itself.
        org.junit.Assert.assertFalse(hasSubject(EmailMailServer.ADDRESS, "Re: Lunch"));
    }

    /** Whether the mailbox of the address holds a message with the subject. */
    private boolean hasSubject(String address, String subject) throws Exception {
        // No GreenMail user for the address means there is no inbox to search.
        com.icegreen.greenmail.user.GreenMailUser user = server.greenMail.getUserManager().getUserByEmail(address);
        if (user == null) {
            return false;
        }
        // Reads the user's inbox on GreenMail's IMAP side, comparing subjects exactly.
        for (com.icegreen.greenmail.store.StoredMessage message : server.greenMail.getManagers().getImapHostManager().getInbox(user).getMessages()) {
            if (subject.equals(message.getMimeMessage().getSubject())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aForwardCarriesTheOriginalToANewRecipient() throws Exception {
        server.deliver("alice@localhost.test", "Lunch", "See you at noon");
        int id = server.fetchOneMessage();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageDetailFragment.class);
        open.putExtra("message_id", id);
        MessageDetailFragment message = Robolectric.buildActivity(MessageDetailFragment.class, open).setup().get();

        message.findViewById(R.id.lotBoxForward).performClick();
        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class,
                shadowOf(message).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.txtEmail)).setText("carol@localhost.test");
        screen.findViewById(R.id.encrypt).performClick();
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(2)));

        MimeMessage received = receivedWithSubject("Fwd: Lunch");
        assertEquals("carol@localhost.test", ((InternetAddress) received.getAllRecipients()[0]).getAddress());
        // The forwarded body must carry the original sender's address.
        org.junit.Assert.assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(received).contains("alice@localhost.test"));
    }

    @Test
    public void theSignatureSetInSettingsEndsANewMessage() throws Exception {
        SignatureSettingFragment settings = Robolectric.buildActivity(SignatureSettingFragment.class).setup().get();
        ((EditText) settings.findViewById(R.id.ed_signature)).setText("Cheers, Bob");
        // Item id 0 saves the signature.
        settings.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));

        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class).setup().get();
        // trim ignores surrounding whitespace, so only the signature text must match.
        assertEquals("Cheers, Bob", ((EditText) screen.findViewById(R.id.txtMessage)).getText().toString().trim());
    }

    @Test
    public void aNewMessageOpensForAnAccountWithoutASignature() throws Exception {
        int id = server.database.getLastAccountId();
        enc.dallas.kryptonemail.model.AccountConfig account = server.database.getAccount(id);
        // The stored account gets a null password before compose opens; the body must then start
        // empty.
        account.setPassword(null);
        server.database.updateAccount(id, account);

        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class).setup().get();
        assertEquals("", ((EditText) screen.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void aDraftIsSavedInDrafts() throws Exception {
        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtEmail)).setText("alice@localhost.test");
        ((EditText) screen.findViewById(R.id.txtSubject)).setText("Later");
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("Not finished");

        // Item id 1 saves a draft.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(1)));

        List<MessageHeader> drafts = server.database.getFolderMessages(server.database.getLastAccountId(), "Drafts");
        assertEquals(1, drafts.size());
        assertEquals("Later", drafts.get(0).getSubject());
        // Saving a draft sends nothing to the server.
        assertEquals(0, server.greenMail.getReceivedMessages().length);
    }
}
