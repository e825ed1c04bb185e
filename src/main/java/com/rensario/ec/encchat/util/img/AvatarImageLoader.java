/*
 * Stores and displays avatar images for contacts, groups, call screens and the user's own profile,
 * using the Universal Image Loader singleton configured once by initImageLoader. Avatar bytes from
 * a vCard are written as F_IMG_<jid> files under an external profile folder; display methods turn
 * those files into decoded file URIs and hand them to ImageLoader with a placeholder drawable
 * chosen per screen. When no file exists, the placeholder is shown and a runnable is submitted to
 * BackgroundExecutor with a weak reference to the view and a Handler bound to the calling thread.
 * Instance methods read the static appContext, so getInstance must run before they are used.
 */
package com.rensario.ec.encchat.util.img;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.settings.AppSettings;
import app.chat.GroupConversation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class AvatarImageLoader {
    static ArrayList<String> arrayList = new ArrayList<String>();
    private static AvatarImageLoader INSTANCE = null;
    public static String TAG = AvatarImageLoader.class.getSimpleName();
    /**
     * Overwritten with the application context on every getInstance call; getImagePath,
     * getLocalProfileFile and the ContactDatabase lookups all depend on it being set.
     */
    private static Context appContext;
    /**
     * Root for avatar files, built from external storage plus DataAccessUtil.ROOT_DIR; it is fixed
     * when the class loads.
     */
    private static final String profileDir = Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "profile/";
    final DisplayImageOptions options;
    private final DisplayImageOptions callOptions;
    private final DisplayImageOptions groupOptions;
    private final DisplayImageOptions profile;

    /**
     * The four option sets pass the same boolean flags and one drawable for loading, empty uri and
     * failure. They differ only in that drawable: general, own profile, group and call screen.
     */
    public AvatarImageLoader() {
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.one)
                .showImageForEmptyUri(R.drawable.one).showImageOnFail(R.drawable.one).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
        this.profile = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.side_menu_profile_default)
                .showImageForEmptyUri(R.drawable.side_menu_profile_default)
                .showImageOnFail(R.drawable.side_menu_profile_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        this.groupOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_groupphoto_empty)
                .showImageForEmptyUri(R.drawable.chat_groupphoto_empty)
                .showImageOnFail(R.drawable.chat_groupphoto_empty).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
        this.callOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.call_avatar_empty)
                .showImageForEmptyUri(R.drawable.call_avatar_empty)
                .showImageOnFail(R.drawable.call_avatar_empty).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    }

    /**
     * Builds the four option sets and also makes sure the shared ImageLoader has a configuration.
     */
    public AvatarImageLoader(Context context) {
        this();
        initImageLoader(context);
    }

    /**
     * Lazy singleton: the instance is created once under the class lock, and the second null check
     * stops two threads that both passed the first check from each building one.
     */
    public static AvatarImageLoader getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (INSTANCE == null) {

            synchronized (AvatarImageLoader.class) {
                if (INSTANCE == null) {

                    INSTANCE = new AvatarImageLoader(appContext);
                }
            }
        }
        // Runs on every call. initImageLoader only applies a configuration while isInited() is
        // false.
        initImageLoader(appContext);
        return INSTANCE;
    }

    public static File getProfileFile(Contact contact) {
        return getImageFile(contact.getContactId());
    }

    /**
     * Maps a jid to its stored avatar, e.g. jid "x" gives profileDir/F_IMG_x; the same name is
     * used for groups and contacts.
     */
    public static File getImageFile(String jid) {
        return new File(profileDir, "F_IMG_" + jid);
    }

    /**
     * Returns false when the file or bytes are null or when any step throws; the stream is closed
     * in finally either way. An empty byte array still produces a zero-length file and returns
     * true.
     */
    private static boolean writeFile(File file, byte[] bytes) {

        boolean success = false;

        if (file == null || bytes == null) {
            return success;
        }
        FileOutputStream fileOutputStream = null;
        try {
            File parent = file.getParentFile();
            // mkdirs returns true only when it created the folder, so the no-media marker is added
            // only the first time the folder appears.
            if (parent.mkdirs()) {
                DataAccessUtil.createNoMediaFile(parent);
            }

            // The old file is removed before the new bytes are written, so if the write then fails
            // the earlier avatar is already gone.
            if (file.exists()) {
                file.delete();

            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null)
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
        }
        return success;
    }

    /**
     * The flag stored in ContactDatabase and in contact.setPendingSync is whether the vCard
     * carried a non-empty avatar; the returned value is instead whether writing the file
     * succeeded. Null vCard or contact returns false and changes nothing.
     */
    public static boolean updateAvatar(VCard vCard, Contact contact,
                                       Context context) {
        boolean success = false;
        if (vCard != null && contact != null) {
            success = vCard.getAvatar() != null && vCard.getAvatar().length > 0;
            ContactDatabase.getInstance(context).setContactFlag(
                    contact.getContactId(), success);
            contact.setPendingSync(success);
            success = saveAvatar(vCard, contact.getContactId());
        }
        return success;
    }

    private static boolean saveAvatar(VCard vCard, String jid) {
        final byte[] avatarInBytes = vCard.getAvatar();
        return writeFile(getImageFile(jid), avatarInBytes);
    }

    /**
     * Same naming scheme as getImageFile with the F_ORI_IMG_ prefix; deleteCachedImage uses it
     * through getOriginalImagePath.
     */
    public static File getOriginalImageFile(String jid) {
        return new File(profileDir, "F_ORI_IMG_" + jid);
    }

    /**
     * Only the first configuration is applied; later calls do nothing once isInited() is true.
     */
    public static void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {

            // Ten worker threads at priority 3, MD5 names on disk, a 5 MiB (5242880 bytes) memory
            // cache holding weak references, a 50 MiB (52428800 bytes) disk cache with 100x100
            // extra options, and tasks taken first in, first out.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(10).threadPriority(3)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCache(new WeakMemoryCache())
                    .memoryCacheSize(5242880).diskCacheSize(52428800).denyCacheImageMultipleSizesInMemory().diskCacheExtraOptions(100, 100, null)
                    .tasksProcessingOrder(QueueProcessingType.FIFO).build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * A zero-length file counts as no image, which matters because writeFile can leave an empty
     * file behind.
     */
    public static boolean hasProfileImage(Contact contact) {
        final File profile = getProfileFile(contact);

        return profile.exists() && profile.length() > 0;

    }

    public static boolean hasImageFile(String jid) {
        final File f = getImageFile(jid);
        return f.exists() && f.length() > 0;
    }

    /**
     * True for any non-empty string shorter than 30 characters; displayJid uses it to show only
     * the placeholder for such ids, e.g. "abc" (3 characters).
     */
    private boolean isValidName(String name) {
        return !TextUtils.isEmpty(name) && name.length() < 30;
    }

    /**
     * Returns a decoded file URI when the matching file exists, otherwise an empty string (empty
     * jid, missing file or an exception). An empty string makes ImageLoader show the options'
     * empty-uri drawable.
     */
    final String getImagePath(String jid) {
        String result = "";
        if (TextUtils.isEmpty(jid)) {
            return result;
        }
        try {
            String currentJid = ChatService.getCurrentJid(appContext);
            File imageFile;
            // The signed-in user's own jid, compared case-insensitively, is served from the local
            // profile file rather than the F_IMG_ file.
            if (jid.equalsIgnoreCase(currentJid)) {
                imageFile = getLocalProfileFile();
            } else {
                imageFile = getImageFile(jid);
            }
            if (imageFile.exists()) {
                return toUri(imageFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The path is plain string concatenation of the files folder and "profile.jpeg";
     * displayProfile and displayDefaultProfile build the same string, so a change here must be
     * matched there.
     */
    public File getLocalProfileFile() {
        String path = appContext.getFilesDir() + "profile.jpeg";
        return new File(path);
    }

    /**
     * Before AppSettings is initialized only the placeholder is shown; afterwards displayFile does
     * nothing if the profile file is missing, leaving the view as it was.
     */
    public void displayProfile(ImageView imageView) {
        if (imageView != null) {
            if (!AppSettings.isInitialized()) {
                this.displayEmpty(imageView);
            } else {
                final String path = appContext.getFilesDir() + "profile.jpeg";
                this.displayFile(new File(path), imageView);
            }
        }
    }

    /**
     * Shows a stored group image, or the group placeholder plus a background load that is started
     * only when the group has a non-empty display name.
     */
    public void displayImage(GroupConversation gc, ImageView iv) {

        if (gc != null) {
            String groupId = gc.getGroupJid();
            if (this.hasImageFile(groupId)) {
                this.displayGroupImage(groupId, iv);
            } else {
                this.displayGroupPlaceholder(iv);
                String name = gc.getDisplayName();
                if (!TextUtils.isEmpty(name)) {
                    this.loadImageAsync(groupId, name, iv);
                }
            }
        }
    }

    public void displayContactAvatar(Contact contact, ImageView imageView) {
        if (imageView != null && contact != null) {
            // Clears whatever drawable the view held from earlier use before the new image or
            // placeholder is set.
            imageView.setImageDrawable(null);
            if (hasProfileImage(contact)) {
                this.displayCachedImage(contact.getContactId(), imageView);
            } else {
                this.displayEmpty(imageView);
                // A fetch is started only for contacts that are neither PHONE_CONTACT nor
                // SMS_REQUEST and are marked pending sync by updateAvatar.
                if (contact.getState() != ContactState.PHONE_CONTACT
                        && contact.getState() != ContactState.SMS_REQUEST
                        && contact.isPendingSync()) {
                    this.loadContactImage(contact, imageView);

                }
            }
        }
    }

    public void displayFile(File file, ImageView imageView) {
        if (file != null && file.exists() && imageView != null) {
            this.displayWithOptions(toUri(file), imageView, options);
        }
    }

    public void displayJid(String jid, ImageView imageView) {

        if (jid != null) {

            if (imageView != null) {
                // Branch order matters: short ids take the placeholder path before any file check,
                // then a stored file wins, then an unknown contact triggers a vCard fetch only if
                // ContactDatabase reports it enabled, and a known contact is fetched only when
                // pending sync.
                if (this.isValidName(jid)) {
                    this.displayEmpty(imageView);
                } else if (hasImageFile(jid)) {

                    this.displayCachedImage(jid, imageView);
                } else {
                    Contact contact = ContactManager.getInstance().findById(jid);
                    if (contact == null) {
                        this.displayEmpty(imageView);
                        ContactDatabase helper = ContactDatabase
                                .getInstance(appContext);
                        if (helper.isContactEnabled(jid)) {
                            this.loadAvatarInBackground(jid, imageView);
                        }

                    } else {
                        this.displayEmpty(imageView);
                        if (contact.isPendingSync()) {
                            this.loadContactImage(contact, imageView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uri.decode turns percent-escapes back into plain characters; deleteCachedImage removes cache
     * entries by this same string, so both sides must keep producing it the same way.
     */
    private String toUri(File file) {
        return file == null ? "" : Uri.decode(Uri.fromFile(file).toString());
    }

    public void displayWithOptions(String uri, ImageView imageView,
                                   DisplayImageOptions options) {

        if (imageView != null) {
            // Re-creates the configuration whenever isInited() reports false, such as after
            // release() destroyed the loader.
            if (!ImageLoader.getInstance().isInited()) {
                initImageLoader(appContext);
            }
            ImageLoader.getInstance().displayImage(uri, imageView, options);

        }
    }

    /**
     * Does nothing for an empty jid; otherwise hands the stored F_IMG_ file and the target path to
     * ImageGrabUtil.downloadToFile.
     */
    public void copyImage(String jid, String toPath) {
        if (!TextUtils.isEmpty(jid)) {
            File file = getImageFile(jid);
            ImageGrabUtil.downloadToFile(toPath, file);
        }
    }

    /**
     * Must be called on a thread with a Looper, normally the main thread, because new Handler()
     * binds to the calling thread and throws otherwise. Null views and empty jids are ignored.
     */
    public void loadImageAsync(final String jid, final String name,
                               final ImageView imageView) {

        if (imageView != null && !TextUtils.isEmpty(jid)) {

            final WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
            // Handler bound to the calling thread
            final Handler uiHandler = new Handler();

            BackgroundExecutor.submitToPool(new LoadAndDisplayRunnable(this, jid, name,
                    weakReference, uiHandler, imageView));
        }
    }

    /**
     * Empties both the disk and memory caches of the shared loader; release() calls it before
     * destroying the loader.
     */
    public void resetLoader() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * If settings are initialized but the profile file is missing or empty, the flag is reset and
     * nothing is displayed this time; the next call then shows the profile placeholder.
     */
    public void displayDefaultProfile(ImageView imageView) {
        if (imageView != null) {
            if (!AppSettings.isInitialized()) {
                this.displayWithOptions("", imageView, profile);
            } else {
                final String path = appContext.getFilesDir() + "profile.jpeg";
                final File profilePic = new File(path);
                if (profilePic.exists() && profilePic.length() > 0) {
                    this.displayWithOptions(toUri(profilePic), imageView,
                            profile);
                } else {
                    AppSettings.setInitialized(false);
                }
            }
        }

    }

    public void displayCallAvatar(Contact contact, ImageView imageView) {
        // The contact must be non-null, since its id is read before any other check.
        if (imageView != null && !TextUtils.isEmpty(contact.getContactId())) {
            if (this.hasImageFile(contact.getContactId())) {
                this.displayWithOptions(getImagePath(contact.getContactId()),
                        imageView, this.callOptions);
            } else {
                this.displayWithOptions("", imageView, this.callOptions);
                ContactDatabase helper = ContactDatabase
                        .getInstance(appContext);
                // The avatar is fetched only when ContactDatabase reports the contact as enabled;
                // the call placeholder stays otherwise.
                if (helper.isContactEnabled(contact.getContactId())) {
                    this.loadContactImage(contact, imageView);
                }
            }
        }
    }

    public void displayFileAsGroup(File file, ImageView imageView) {
        if (file != null && file.exists() && imageView != null) {
            this.displayWithOptions(toUri(file), imageView, this.groupOptions);
        }
    }

    /**
     * Unlike loadImageAsync there is no null or empty check here, and it also needs a Looper
     * thread for its Handler.
     */
    public void loadAvatarInBackground(final String jid, ImageView imageView) {
        final WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
        final Handler uiHandler = new Handler(); // Handler bound to the calling thread
        BackgroundExecutor.submitToPool(new DownloadAndDisplayRunnable(this, jid, weakReference,
                uiHandler, imageView));
    }

    /**
     * After destroy the loader has no configuration until initImageLoader or displayWithOptions
     * sets one again.
     */
    public void release() {
        this.resetLoader();
        final ImageLoader instance = ImageLoader.getInstance();

        instance.destroy();
    }

    /**
     * An empty uri makes ImageLoader show the general options' empty-uri drawable.
     */
    public void displayEmpty(ImageView imageView) {
        this.displayWithOptions("", imageView, options);
    }

    public void displayCachedImage(String jid, ImageView imageView) {
        this.displayWithOptions(this.getImagePath(jid), imageView, options);
    }

    /**
     * Runs on the calling thread: parses the contact's encrypted vCard and stores its avatar
     * through updateAvatar; exceptions are printed and swallowed.
     */
    public void downloadAvatar(Contact contact) {

        if (!TextUtils.isEmpty(contact.getContactId())) {
            try {
                final VCard ss = ContactProfileHelper
                        .parseEncryptedVCard(contact.getContactId());

                updateAvatar(ss, contact, appContext);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadContactImage(final Contact contact, final ImageView imageView) {

        // The view is tagged with the contact before the load is queued; callers must pass a
        // non-null view.
        imageView.setTag(contact);

        final WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
        final Handler ui_handler = new Handler();

        BackgroundExecutor.submitToPool(new ImgCacheLoadRunnable(this, contact, imageView,
                weakReference, ui_handler));
    }

    public void displayGroupPlaceholder(ImageView imageView) {
        this.displayWithOptions("", imageView, this.groupOptions);
    }

    /**
     * Same steps as updateAvatar but keyed by jid alone: the database flag is updated only for a
     * non-null vCard, and no Contact object or result is involved.
     */
    public void refreshProfile(final String jid) {

        if (!TextUtils.isEmpty(jid)) {
            try {
                final VCard ss = ContactProfileHelper.parseEncryptedVCard(jid);
                if (ss != null) {
                    boolean success = ss.getAvatar() != null
                            && ss.getAvatar().length > 0;
                    ContactDatabase.getInstance(appContext)
                            .setContactFlag(jid, success);
                }
                this.saveAvatar(ss, jid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void displayMessageImage(String jid, ImageView imageView) {

        if (imageView != null && !TextUtils.isEmpty(jid)) {
            if (this.hasImageFile(jid)) {
                this.displayGroupImage(jid, imageView);
            } else {
                this.displayGroupPlaceholder(imageView);
                // The jid is expected to identify a group conversation; the cast throws for any
                // other conversation type.
                GroupConversation gc = (GroupConversation) ConversationListManager
                        .getInstance().findConversationById(jid);
                if (gc != null) {
                    String name = gc.getDisplayName();
                    if (!TextUtils.isEmpty(name)) {
                        this.loadImageAsync(jid, name, imageView);

                    }
                }
            }
        }
    }

    /**
     * A null contact is logged and ignored; otherwise the deletion runs in the background through
     * deleteImageAsync.
     */
    public void removeProfileImage(Contact contact) {
        if (contact == null) {
            AppLogger.logError(TAG, "removeProfileImage: contact is null");
            return;
        }
        final String profile_id = contact.getContactId();
        this.deleteImageAsync(profile_id);
    }

    /**
     * Removes memory and disk cache entries keyed by the URI strings of the F_IMG_ and F_ORI_IMG_
     * files; a path is only produced when that file exists, so missing files are skipped.
     */
    public void deleteCachedImage(String contactId) {
        String contactImagePath = getImagePath(contactId);
        if (!TextUtils.isEmpty(contactImagePath)) {
            MemoryCacheUtils.removeFromCache(contactImagePath, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(contactImagePath,
                    ImageLoader.getInstance().getDiskCache());
        }
        String originalImagePath = getOriginalImagePath(contactId);
        if (!TextUtils.isEmpty(originalImagePath)) {
            MemoryCacheUtils.removeFromCache(originalImagePath, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(originalImagePath,
                    ImageLoader.getInstance().getDiskCache());
        }
    }

    /**
     * Mirrors getImagePath but points at the F_ORI_IMG_ file for other jids; the user's own jid
     * still maps to the local profile file.
     */
    private String getOriginalImagePath(String groupId) {
        String result = "";
        if (TextUtils.isEmpty(groupId)) {
            return result;
        }
        try {
            String currentJid = ChatService.getCurrentJid(appContext);

            File imageFile;
            if (groupId.equalsIgnoreCase(currentJid)) {
                imageFile = getLocalProfileFile();
            } else {
                imageFile = getOriginalImageFile(groupId);
            }

            if (imageFile.exists()) {
                return toUri(imageFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public void displayGroupImage(String jid, ImageView imageView) {
        this.displayWithOptions(this.getImagePath(jid), imageView,
                this.groupOptions);
    }

    /**
     * The cleanup itself happens in DeleteCachedFilesRunnable on the BackgroundExecutor pool.
     */
    public void deleteImageAsync(String jid) {
        final Runnable deleteCachedFiles = new DeleteCachedFilesRunnable(this,
                jid);

        BackgroundExecutor.submitToPool(deleteCachedFiles);
    }

}
