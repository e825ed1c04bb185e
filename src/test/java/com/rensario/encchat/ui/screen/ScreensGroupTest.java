/*
 * Robolectric tests that drive the group screens against live chat and API servers. Together they
 * cover a group built from the contact picker; renaming, inviting, removing, clearing and leaving
 * on its info screen; its photo path through rotation and cropping; and deleting chats from the
 * Chats list. They also cover where a chat title leads, the media count, the Encrypt box, and
 * sending while the API is down. Each test gets a fresh ChatPeers with alice online, and most
 * start from createTeam, which makes a room holding alice and bob. Every info screen opened
 * through openInfo is recorded so tearDown can destroy it before the chat service and the peers
 * are closed.
 */
package com.rensario.encchat.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.GroupConversation;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.rensario.encchat.app.AppConfig;
import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import app.settings.SettingsCache;
import com.rensario.encchat.adapters.ConversationListAdapter;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.ChatPeers;
import com.rensario.encchat.chat.MessageSender;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.update.GroupUpdate;
import com.rensario.encchat.model.update.GroupUpdateType;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.conversation.ConversationLiveTest;
import com.rensario.encchat.profile.ProfileHome;
import enc.dallas.krypto.activation.AccountStatus;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.Backend;

/** A new group made from the group picker, its info screen, and its chat and bob's in the Chats list and the chat screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ScreensGroupTest {
    /**
     * Replaced before every test by online() and closed in tearDown, so no peer or device state
     * carries from one test to the next.
     */
    public ChatPeers peers;

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test in the class; later tests call ChatSignIn.api() again both to
        // post to the backend and to switch its reachability.
        ChatSignIn.api();
    }

    @Before
    public void online() throws Exception {
        // Alice is brought online before each test body runs, so the screens built afterwards act
        // as her.
        peers = new ChatPeers();
        peers.aliceOnline();
    }

    /** The info screens a test opened: closed after it, as they listen to every group's updates. */
    private final List<ActivityController<MUCInfoScreen>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Each recorded info screen is paused, stopped and destroyed in that order, so it stops
        // listening to group updates before the next test begins.
        for (ActivityController<MUCInfoScreen> controller : opened) {
            controller.pause().stop().destroy();
        }
        // The chat service is stopped before the peers close, so it is not left running on
        // connections that are about to end.
        new ConversationLiveTest().stopService();
        peers.close();
    }

    private JSONObject roomOnServer(String roomJid) throws Exception {
        // Posts alice's token, masking id and the room jid, then returns the first entry of
        // CHATROOMS; the room and member assertions all read this entry.
        return Backend.post(ChatSignIn.api(), "v2/Kn79U7gTzF", "TOKEN", peers.alice.centralToken,
                "MASKINGID", peers.alice.maskingId, "ROOMJID", roomJid).getJSONArray("CHATROOMS").getJSONObject(0);
    }

    /** The group picker in create mode, bob checked; Next opens the new-group screen. */
    private MUCCreateScreen newGroupScreen() throws Exception {
        // MODE_CREATE_GROUP puts the picker in the mode whose add button leads on to the new-group
        // screen.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), GroupSelection.class)
                .putExtra(GroupSelection.MODE_EXTRA, GroupSelection.MODE_CREATE_GROUP);
        GroupSelection picker = Robolectric.buildActivity(GroupSelection.class, pick).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.listView1);
        // The contact list loads asynchronously, so this polls until the adapter holds at least
        // one row.
        ChatSignIn.waitFor(() -> contacts.getAdapter().getCount() > 0);
        // Robolectric lays out no list rows by itself; without populateItems, getChildCount would
        // be zero and bob could never be clicked.
        shadowOf(contacts).populateItems();
        for (int i = 0; i < contacts.getChildCount(); i++) {
            // Only the row whose contact id equals bob's jid is clicked, so the group is created
            // with exactly one invitee.
            if (peers.bob.jid.equals(((Contact) contacts.getAdapter().getItem(i)).getContactId())) {
                contacts.performItemClick(contacts.getChildAt(i), i, i);
            }
        }
        // Runs the work the click posted to the main thread before the add button's text and
        // height are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView add = (TextView) picker.findViewById(R.id.gc_add_contacts);
        // The button must show text and be at least a finger's height; a zero-height or empty
        // button fails here.
        assertTrue(add.getText().length() > 0 && add.getHeight() >= fingerHeight());
        add.performClick();

        // The picker starts the next screen for a result, and that intent is reused to build
        // MUCCreateScreen, so any extras it carries reach the new screen.
        Intent next = shadowOf(picker).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MUCCreateScreen.class, next).setup().get();
    }

    /** A height a finger can press (48dp). */
    private static float fingerHeight() {
        // Converts 48dp to pixels with the display density. At a density of 1.0 that is 48 px; at
        // 2.0 it is 96 px.
        return 48 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    /** A pressed button is drawn with its word, at a height a finger can press. */
    private static void assertDrawn(TextView button, int word) {
        // Compares the label with the string resource itself, so the check follows whatever locale
        // Robolectric loads.
        assertEquals(button.getContext().getString(word), button.getText().toString());
        assertTrue(button.getHeight() >= fingerHeight());
    }

    /**
     * Shortcut for tests that need a ready room and nothing about its creation screen.
     */
    public String createTeam() throws Exception {
        return createTeam(newGroupScreen());
    }

    /** The new-group screen makes "Team"; the new conversation opens. */
    private String createTeam(MUCCreateScreen create) throws Exception {
        ((EditText) create.findViewById(R.id.tv_groupname)).setText("Team");
        // The RoboMenuItem with id 1 is wrapped in the ActionBarSherlock type that the screen's
        // handler takes; selecting it starts creating "Team".
        create.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(1)));
        // A one-slot array, because a lambda can only capture effectively final locals.
        Intent[] conversation = new Intent[1];
        ChatSignIn.waitFor(() -> {
            // Each poll takes the next started intent. Intents for other screens are consumed and
            // ignored, so the loop ends only once the conversation screen has been launched.
            Intent started = shadowOf(create).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(ConversationActivity_v3.class.getName())) {
                conversation[0] = started;
            }
            return conversation[0] != null;
        });
        // The new-group screen must finish itself after launching the chat, or Back would return
        // to it.
        assertTrue(create.isFinishing());
        // The room jid comes from the "JID" extra of the conversation intent, and every later
        // server lookup in the test uses it.
        return conversation[0].getStringExtra("JID");
    }

    private MUCInfoScreen openInfo(String roomJid) throws Exception {
        // Both the conference id extra and "JID" carry the room jid, matching what the tests
        // expect the info screen to read.
        return openInfo(new Intent(RuntimeEnvironment.getApplication(), MUCInfoScreen.class)
                .putExtra(MUCInfoScreen.EXTRA_CONFERENCE_ID, roomJid).putExtra("JID", roomJid));
    }

    private MUCInfoScreen openInfo(Intent intent) throws Exception {
        ActivityController<MUCInfoScreen> controller = Robolectric.buildActivity(MUCInfoScreen.class, intent).setup();
        // Recorded before any wait, so tearDown destroys the screen even if the wait below fails.
        opened.add(controller);
        MUCInfoScreen info = controller.get();
        // Waits for two members, alice and bob. A room that holds a different number when it is
        // opened makes this wait fail.
        ChatSignIn.waitFor(() -> info.memberAdapter != null && info.memberAdapter.getCount() == 2);
        return info;
    }

    private String members(String roomJid) throws Exception {
        // Kept as a JSON string so a member can be found with a plain contains on the jid.
        return roomOnServer(roomJid).getJSONArray("MEMBERS").toString();
    }

    @Test
    public void infoScreenRenamesInvitesAndRemoves() throws Exception {
        // Carol is a fresh account. She is stored as a contact with a saved request, and the
        // contact manager reloads so that adding her resolves.
        Backend.Account carol = ContactsSignIn.newFriend();
        ContactDatabase.getInstance(peers.context).insertContactWithNotifications(carol.jid, carol.maskingId, "", null, carol.jid, null, "1", "1");
        ContactDatabase.getInstance(peers.context).saveKryptoRequest("", carol.jid);
        ContactManager.getInstance().reload();
        String roomJid = createTeam();
        MUCInfoScreen info = openInfo(roomJid);

        info.displayNameEdit.setText("Renamed");
        // Menu item 0 is the save action here. The screen is expected to finish once the new name
        // is stored.
        info.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));
        ChatSignIn.waitFor(() -> info.isFinishing());
        // The server holds the room name encoded by MessageCodec, so the expected value is encoded
        // the same way before comparing.
        assertEquals(MessageCodec.getInstance(peers.context).encode("Renamed"), roomOnServer(roomJid).getJSONObject("ROOM").getString("name"));

        // A second screen is opened because the first has finished; openInfo still sees two
        // members, since carol has not been added yet.
        MUCInfoScreen again = openInfo(roomJid);
        again.findViewById(R.id.addmember).performClick();
        Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(GroupSelection.class.getName(), pick.getComponent().getClassName());
        // Stands in for the picker returning RESULT_OK with carol's jid in the selected-contacts
        // extra.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(GroupSelection.EXTRA_SELECTED_CONTACTS, new String[] {carol.jid}));
        // Waits for both the server membership and the on-screen list (three rows) to catch up,
        // since they update separately.
        ChatSignIn.waitFor(() -> members(roomJid).contains(carol.jid) && again.memberAdapter.getCount() == 3);
        assertTrue(members(roomJid).contains(carol.jid));

        ListView rows = again.memberListView;
        // Lays out the member rows so that each row's delete button exists and can be clicked.
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only carol's row is matched, so alice and bob stay in the room.
            if (carol.jid.equals(again.memberAdapter.getItem(i))) {
                rows.getChildAt(i).findViewById(R.id.del_contact).performClick();
            }
        }
        // Removal is asynchronous on the server, so this polls until carol's jid is absent.
        ChatSignIn.waitFor(() -> !members(roomJid).contains(carol.jid));
        assertFalse(members(roomJid).contains(carol.jid));
    }

    @Test
    public void infoScreenRenamesAfterANameUpdateArrived() throws Exception {
        String roomJid = createTeam();
        MUCInfoScreen info = openInfo(roomJid);
        GroupUpdate update = new GroupUpdate();
        update.setGroupId(roomJid);
        update.setType(GroupUpdateType.UPDATE_ROOM_NAME);
        // Delivers a room-name update straight to the screen, as if another member had renamed the
        // group while it was open.
        info.onChatEvent(update);
        // Runs whatever the update posted, so the name field is refreshed before the test edits
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        // Appending through the field's Editable changes the existing text object instead of
        // replacing it. The save must still send the result after the update has refreshed the
        // field.
        info.displayNameEdit.getText().append("Renamed"); // typed in place, as the keyboard does
        info.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));
        ChatSignIn.waitFor(() -> info.isFinishing());
        assertEquals(MessageCodec.getInstance(peers.context).encode("Renamed"), roomOnServer(roomJid).getJSONObject("ROOM").getString("name"));
    }

    @Test
    public void infoScreenClearsTheChatThenLeavesTheGroup() throws Exception {
        String roomJid = createTeam();
        // a message from bob, stored as the app stores a group message it receives
        DbFacade.insertMessageAt(peers.context, roomJid, "m1", "0", "00", new ChatMessage(false, "hello team", null).getJson(),
                false, new Date(), peers.bob.jid, "", "");
        // Guards the later zero check, which would pass trivially if the insert had stored
        // nothing.
        assertTrue(DbFacade.getMessagesBySender(peers.context, roomJid).size() > 0);

        MUCInfoScreen info = openInfo(roomJid);
        assertDrawn((TextView) info.findViewById(R.id.btn_clear), R.string.profilehome_clearchat);
        info.findViewById(R.id.btn_clear).performClick();
        // The clear action asks for confirmation first; only the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatSignIn.waitFor(info::isFinishing);
        // After the screen finishes, no message stored for the room remains.
        assertEquals(0, DbFacade.getMessagesBySender(peers.context, roomJid).size());

        MUCInfoScreen again = openInfo(roomJid);
        assertDrawn((TextView) again.findViewById(R.id.btn_delete_and_exit), R.string.chat_delete_and_exit);
        again.findViewById(R.id.btn_delete_and_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatSignIn.waitFor(again::isFinishing);
        // Leaving reports RESULT_OK to whichever screen started the info screen.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // The room is read again with bob's credentials, because alice is no longer a member after
        // leaving.
        String left = Backend.post(ChatSignIn.api(), "v2/Kn79U7gTzF", "TOKEN", peers.bob.centralToken, "MASKINGID",
                peers.bob.maskingId, "ROOMJID", roomJid).getJSONArray("CHATROOMS").getJSONObject(0).getJSONArray("MEMBERS").toString();
        assertTrue(left.contains(peers.bob.jid));
        // Bob still belongs to the room and alice does not, so leaving removed only her.
        assertFalse(left.contains(peers.alice.jid));
    }

    @Test
    public void groupPhotoIsPickedTurnedUprightCroppedAndSetOnTheRoom() throws Exception {
        MUCCreateScreen create = newGroupScreen();
        // a camera photo taken sideways: 120 x 80 pixels, EXIF says turn it 90 degrees
        File photo = new File(create.getCacheDir(), "picked.jpg");
        // A blank 120 x 80 JPEG, wider than it is tall.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation ROTATE_90 marks the stored pixels as needing a quarter turn for
        // display; saveAttributes writes the tag into the file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        create.findViewById(R.id.add_photo).performClick();
        // The photo button opens a dialog, and its choose-photo entry launches a gallery pick with
        // ACTION_GET_CONTENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Answers the gallery request with the file's Uri, as a picker app would.
        shadowOf(create).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Once the pick is handled, the screen's next request must be the crop, identified by
        // Crop.REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        BitmapFactory.Options upright = new BitmapFactory.Options();
        // Reads only the dimensions of the file handed to the crop, without decoding any pixels.
        upright.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(crop.intent.getData().getPath(), upright);
        // The 120 x 80 original given a 90 degree turn becomes 80 wide and 120 high. These values
        // show the screen wrote an upright copy before cropping.
        assertEquals(80, upright.outWidth);
        assertEquals(120, upright.outHeight);
        // the crop app's square
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the crop app by writing an 80 x 80 square to the output Uri that the crop
        // intent requested.
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // The screen keeps the cropped file's path and shows the image; both happen
        // asynchronously, so the test polls.
        ChatSignIn.waitFor(() -> create.pendingPhotoPath != null && create.mucImageView.getDrawable() != null);
        assertTrue(create.mucImageView.getDrawable() != null);

        // The same screen, now holding the photo, creates the group, so the picture is uploaded as
        // part of creation.
        String roomJid = createTeam(create);
        // The room's url stays empty until the upload completes, so its appearance shows the photo
        // was set on the room.
        ChatSignIn.waitFor(() -> !roomOnServer(roomJid).getJSONObject("ROOM").optString("url").isEmpty());
        assertFalse(roomOnServer(roomJid).getJSONObject("ROOM").optString("url").isEmpty());
    }

    /** Long-presses the chat's row in the Chats list, picks Delete and answers the question with the button; its text. */
    private String deleteFromList(ListView chats, String jid, int button) {
        ConversationListAdapter adapter = (ConversationListAdapter) chats.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (jid.equals(adapter.getConversation(i).getLastMessageTime())) {
                // A long press on a row opens the chat's options dialog.
                chats.getOnItemLongClickListener().onItemLongClick(chats, adapter.getView(i, null, chats), i, i);
            }
        }
        // Item 1 of that dialog is Delete, which opens a confirmation question.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(button).performClick();
        // Returns the question's message so the caller can check which chat it names.
        return shadowOf(question).getMessage().toString();
    }

    @Test
    public void chatListDeletesAChatAndAGroupNamingEachAndKeepsItOnCancel() throws Exception {
        String roomJid = createTeam();
        // Sending bob a direct message creates a one-to-one chat, so the list holds that chat and
        // the group.
        new MessageSender(peers.context, peers.bob.jid, new ChatMessage(false, "hi bob", null).getJson()).send();
        // The account status, stored sign-in and phone-verified flag are all set before
        // MainActivity is built, so its setup sees them.
        AccountStatus status = AccountStatus.loadFromPreferences(peers.context);
        status.setStatus("2");
        Backend.storeSignIn(peers.alice, status);
        SettingsCache.setPhoneVerified(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.sidemenu_list_items)).performItemClick(null, 1, 1);
        ListView chats = (ListView) main.findViewById(R.id.lst_isbox);
        // Waits for the bob chat and the group chat to load.
        ChatSignIn.waitFor(() -> chats.getCount() == 2);

        for (String jid : new String[] {peers.bob.jid, roomJid}) {
            String title = ConversationListManager.getInstance().findConversationById(jid).getTitle();
            int before = chats.getCount();
            // Cancelling first: the question must name the chat's non-empty title, and the row
            // count must stay the same.
            String asked = deleteFromList(chats, jid, AlertDialog.BUTTON_NEGATIVE);
            assertTrue(asked, !title.isEmpty() && asked.contains(title));
            assertEquals(before, chats.getCount());
            // Confirming then deletes that chat. For bob's chat the count goes from 2 to 1, and
            // then for the group from 1 to 0.
            deleteFromList(chats, jid, AlertDialog.BUTTON_POSITIVE);
            ChatSignIn.waitFor(() -> chats.getCount() == before - 1);
            assertEquals(before - 1, chats.getCount());
        }
    }

    @Test
    public void chatTitleOpensTheGroupsInfoOrTheFriendsProfile() throws Exception {
        String roomJid = createTeam();
        // the chat screen binds the chat service
        shadowOf(KryptoApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(peers.context, ChatService.class), Robolectric.setupService(ChatService.class).onBind(new Intent()));
        // Each pair holds a chat jid and the screen its title should open: the group goes to its
        // info screen and bob to his profile.
        String[][] opens = {{roomJid, MUCInfoScreen.class.getName()}, {peers.bob.jid, ProfileHome.class.getName()}};
        for (String[] chat : opens) {
            ConversationActivity_v3 screen = Robolectric.buildActivity(ConversationActivity_v3.class,
                    new Intent(peers.context, ConversationActivity_v3.class).putExtra("JID", chat[0])).setup().get();
            // The title's parent view is what gets tapped, and that view must be at least a
            // finger's height.
            View title = (View) screen.findViewById(R.id.app_title).getParent();
            assertTrue(title.getHeight() >= fingerHeight());
            Intent[] opened = new Intent[1];
            // the friend's details load in the background: tapped until the screen has them
            ChatSignIn.waitFor(() -> {
                // Tapping is repeated inside the poll because a tap before the details load starts
                // nothing.
                title.performClick();
                return (opened[0] = shadowOf(screen).getNextStartedActivity()) != null;
            });
            assertEquals(chat[1], opened[0].getComponent().getClassName());
            // The started screen receives the same jid the chat was opened with.
            assertEquals(chat[0], opened[0].getStringExtra("JID"));
        }
    }

    @Test
    public void infoScreenPhotoGoesThroughTheCropAndBecomesTheGroupsPicture() throws Exception {
        String roomJid = createTeam();
        MUCInfoScreen info = openInfo(roomJid);
        File photo = new File(info.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        info.findViewById(R.id.muc_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        // from here a screen the manifest does not declare fails to start, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The picked photo is handed back after activity checking is on, so starting the crop with
        // an undeclared activity would fail here.
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // Polls started requests, skipping any that are not the crop request, until the crop
        // screen is launched.
        ChatSignIn.waitFor(() -> (crop[0] = shadowOf(info).getNextStartedActivityForResult()) != null
                && crop[0].requestCode == Crop.REQUEST_CROP);
        assertNotNull("the crop screen starts", crop[0]);
        ActivityController<CropImageActivity> cropping = Robolectric.buildActivity(CropImageActivity.class, crop[0].intent).setup();
        // The crop screen shows a progress dialog while it loads; the test waits until that dialog
        // hides before pressing Done.
        ChatSignIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // "Please wait…", then the crop frame
        cropping.get().findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        ChatSignIn.waitFor(cropping.get()::isFinishing);
        // The crop screen's actual result code and intent are passed back to the info screen.
        shadowOf(info).receiveResult(crop[0].intent, shadowOf(cropping.get()).getResultCode(), shadowOf(cropping.get()).getResultIntent());
        // groupSubject is set once the info screen has processed the cropped image.
        ChatSignIn.waitFor(() -> info.groupSubject != null);

        // Saving uploads the picture; the room's url shows up on the server once the upload is
        // done.
        info.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));
        ChatSignIn.waitFor(() -> !roomOnServer(roomJid).getJSONObject("ROOM").optString("url").isEmpty());
        // Downloads the uploaded image from the room's url and decodes it.
        BufferedImage uploaded = ImageIO.read(new URL(roomOnServer(roomJid).getJSONObject("ROOM").getString("url")));
        assertEquals(uploaded.getWidth(), uploaded.getHeight()); // the crop's square
    }

    @Test
    public void infoScreenOpensAllMediaOfTheGroup() throws Exception {
        String roomJid = createTeam();
        // a photo bob sent to the group, stored as the app stores a received one (file row and message)
        String[] file = DbFacade.insertFile(peers.context, roomJid, 10, "IMG_1", "IMG_1", "EncChat Images/", "");
        // The reference is file[1] with the room jid and one separator character cut off. For
        // example, "r@x" followed by a separator and "abc" leaves "abc".
        DbFacade.insertMessageAt(peers.context, roomJid, "p1", "0", "02", new ChatMessage(false, "photo", null).getJson(),
                false, new Date(), peers.bob.jid, file[1].substring(roomJid.length() + 1), "");

        MUCInfoScreen info = openInfo(roomJid);
        // Waits until the media lookup reports one pending request, after which the label shows
        // the count.
        ChatSignIn.waitFor(() -> info.pendingRequests == 1);
        // The all-media label ends with the count, 1 here.
        assertTrue(info.allMediaView.getText().toString().endsWith("1"));
        info.findViewById(R.id.view_all_media).performClick();
        // Tapping view-all-media opens ProfileViewMedia for this room's jid.
        Intent media = shadowOf(info).getNextStartedActivity();
        assertEquals(ProfileViewMedia.class.getName(), media.getComponent().getClassName());
        assertEquals(roomJid, media.getStringExtra("JID"));
    }

    /**
     * The group's Encrypt box, set on the info screen the open chat's title opens and saved: back
     * in the same chat, unticked, the bar says so and the next text reaches bob plain; ticked
     * again, the bar is gone and the next text reaches him sealed with the group key.
     */
    @Test
    public void theEncryptBoxSavedFromTheChatsTitleSealsOrNotItsNextTextAndSetsTheBar() throws Exception {
        String roomJid = createTeam();
        // Bob joins before anything is sent, so his device receives every text from the chat.
        MultiUserChat bobRoom = bobJoins(roomJid);
        ConversationActivity_v3 chat = ConversationLiveTest.open(roomJid, "Team");
        ViewGroup bar = (ViewGroup) chat.findViewById(R.id.notificationRL);
        // The box starts ticked. The first pass unticks it and expects a plain text; the second
        // ticks it again and expects a sealed one.
        for (boolean ticked : new boolean[]{false, true}) {
            // the title opens the info screen; its Save closes it back onto the same chat
            ((View) chat.findViewById(R.id.app_title).getParent()).performClick();
            ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
            // The intent the title started is opened through openInfo, so this screen is also
            // destroyed in tearDown.
            MUCInfoScreen info = openInfo(started.intent);
            CheckBox encrypt = (CheckBox) info.findViewById(R.id.cb_encrypt);
            assertEquals(!ticked, encrypt.isChecked());
            encrypt.performClick();
            info.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(0)));
            assertTrue(info.isFinishing());
            // The info screen's result is fed back into the same chat, which must apply the saved
            // setting to its bar and its next send.
            shadowOf(chat).receiveResult(started.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

            // The notice bar is visible while encryption is off and gone while it is on.
            assertEquals(ticked ? View.GONE : View.VISIBLE, bar.getVisibility());
            // The bar's text is checked on both passes, including while the bar is hidden.
            assertEquals("Messages in this chat are not encrypted.", ((TextView) bar.getChildAt(0)).getText().toString());
            ((EditText) chat.findViewById(R.id.etText)).setText("ticked " + ticked);
            chat.findViewById(R.id.btn_send).performClick();
            String got = nextText(bobRoom);
            // CipherHelper.isEncrypted decides whether bob received a sealed body, and it must
            // match the box.
            assertEquals(ticked, CipherHelper.isEncrypted(got));
            // bob's device holds the group key (the app's group key store stands in for it)
            String body = ticked ? new CipherHelper(peers.context, roomJid, got, ChatMode.MUC, CipherAction.DECRYPT).getOutput() : got;
            // The body is parsed as a ChatMessage JSON, and its content must be the exact text
            // typed on this pass.
            assertEquals("ticked " + ticked, new ChatMessage(true, body, null).getContent());
        }
    }

    /** Bob's device in the group's room, with the password the app holds for it. */
    private MultiUserChat bobJoins(String roomJid) throws Exception {
        // Smack's manager returns the room object on bob's device connection, keyed by the room
        // jid.
        MultiUserChat bobRoom = MultiUserChatManager.getInstanceFor(peers.bobDevice).getMultiUserChat(roomJid);
        // The nickname is bob's jid with AppConfig.HOLDER_VALUE_E appended; the second argument is
        // taken from the app's stored group conversation.
        bobRoom.join(peers.bob.jid + AppConfig.HOLDER_VALUE_E,
                ((GroupConversation) ConversationListManager.getInstance().findConversationById(roomJid)).getOwnerJid());
        return bobRoom;
    }

    /** The body of the next text bob's device reads in the room. */
    private static String nextText(MultiUserChat bobRoom) throws Exception {
        Message[] got = new Message[1];
        ChatSignIn.waitFor(() -> {
            // Drains queued messages without blocking and skips any without a body. Polling stops
            // at the first message with a body, so later messages stay queued for the next call.
            for (Message m = bobRoom.pollMessage(); got[0] == null && m != null; m = bobRoom.pollMessage()) {
                got[0] = m.getBody() != null ? m : null;
            }
            return got[0] != null;
        });
        // waitFor has returned, so got[0] is set and has a body.
        return got[0].getBody();
    }

    /** With the app's server out of reach, the group's chat opens with its name and its text reaches bob sealed. */
    @Test
    public void aGroupsChatOpensAndSealsItsTextWhileTheApiCannotBeReached() throws Exception {
        String roomJid = createTeam();
        MultiUserChat bobRoom = bobJoins(roomJid);
        // The API server is made unreachable before the chat opens, so nothing on the way can
        // reach it.
        ChatSignIn.api().setReachable(false);
        try {
            ConversationActivity_v3 chat = ConversationLiveTest.open(roomJid, "Team");
            assertFalse(chat.isFinishing());
            // The title shows the group's name with its member count of two, alice and bob.
            assertEquals("Team (2)", ((TextView) chat.findViewById(R.id.app_title)).getText().toString());
            ((EditText) chat.findViewById(R.id.etText)).setText("while away");
            chat.findViewById(R.id.btn_send).performClick();
            String got = nextText(bobRoom);
            // The text is still sealed with no API, so the group key must come from local storage.
            assertTrue(CipherHelper.isEncrypted(got));
            String body = new CipherHelper(peers.context, roomJid, got, ChatMode.MUC, CipherAction.DECRYPT).getOutput();
            assertEquals("while away", new ChatMessage(true, body, null).getContent());
        } finally {
            // Reachability is restored even if an assertion fails, so later tests get a working
            // API.
            ChatSignIn.api().setReachable(true);
        }
    }

    @Test
    public void createsAGroupWithItsMember() throws Exception {
        String roomJid = createTeam();
        JSONObject room = roomOnServer(roomJid);
        // A new group holds two members, the creator and the one contact picked.
        assertEquals(2, room.getJSONArray("MEMBERS").length());
        assertTrue(room.getJSONArray("MEMBERS").toString().contains(peers.bob.jid));
    }
}
