/*
 * Drives the profile screen: it shows the masking id, lets the user edit a display name and
 * status, and picks, crops and uploads a profile photo. A photo from the gallery or camera goes
 * through startCropImage to an external crop activity. The cropped bitmap returned under
 * REQUEST_CROP is shown and handed to uploadBitmap, which starts the ProfileImageRunnable chain.
 * The fields context, imageUri, profileImageView, imageLayout and statusText are read by the
 * listener and runnable classes of this package. onCreate must run before onCreateView, because
 * initViews uses context and appState.
 */
package com.rensario.encchat.contact2;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.encchat.util.SelectorAdapter;
import com.rensario.encchat.util.SelectorItem;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.R;
import com.rensario.encchat.celcom.CelcomProfileHelper;
import com.rensario.encchat.main.MainFragment;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileFragment extends MainFragment {

    public static final String VERIFICATION_LABEL = "Verification";
    /**
     * These are the request codes passed to startActivityForResult and matched in
     * onActivityResult. loadImageFromIntent compares its argument with the literal values 1 and 3
     * that REQUEST_CAMERA and REQUEST_GALLERY hold.
     */
    public final static int CHOICE_NONE = 0;
    public final static int REQUEST_CAMERA = 1;
    public final static int REQUEST_CROP = 2;
    public final static int REQUEST_GALLERY = 3;

    private ViewGroup rootView;

    /**
     * Item id of the close entry added in onCreateOptionsMenu; selecting it saves the profile
     * before finishing.
     */
    public static final int MENU_CLOSE_ID = 101;
    public static final int SHOW_AS_ACTION = 6;
    private TextView maskIdView;
    public static final String TAG = ProfileFragment.class.getSimpleName();
    Context context;
    private EditText displayNameInput;
    private EditText statusInput;
    private EditText phoneInput;
    private Button verifyButton;
    public boolean isBusy = false;
    protected LayoutInflater inflater;
    public String kryptoMaskId;
    public ActivationPreferences activation;
    public AppPreferences appState;
    private String displayName, savedName;
    private String status, savedStatus;
    private String phone;
    public AppSettings userProfile;
    public HashMap<String, String> cachedData;
    public Bitmap croppedBitmap;
    CircleImageView profileImageView;
    RelativeLayout imageLayout;
    /**
     * Uri of the picked or captured image. It becomes the crop intent's data, its file is deleted
     * after a crop result, and a cancelled crop chooser resets it to Uri.EMPTY.
     */
    Uri imageUri;
    public static final int REQUEST_POST = 88;
    public static final int REQUEST_STATUS = 89;
    public static final int REQUEST_ALT = 92;
    protected com.actionbarsherlock.view.MenuItem menuItem;
    /**
     * Filled lazily by getInstance; fragments created any other way are not stored here.
     */
    public static ProfileFragment instance;
    /**
     * Suffix of two temporary photo names that ProfileImageUploadCallback deletes after an upload.
     */
    String statusText;

    private void setInputsEnabled(boolean b) {
        displayNameInput.setEnabled(b);
        statusInput.setEnabled(b);
        phoneInput.setEnabled(b);
    }

    /**
     * The first call creates the fragment, and every later call returns that same object.
     */
    public static ProfileFragment getInstance() {
        if (instance == null) {
            instance = new ProfileFragment();
        }
        return instance;
    }

    /**
     * Reads the image Uri from the host activity's own launch intent, not from a result intent.
     * Number 3 (gallery) and number 1 (camera) take the same path, and any other number does
     * nothing.
     */
    public void loadImageFromIntent(int number) {
        Intent intent
                = getSherlockActivity().getIntent();
        if (number == 3) {
            imageUri = intent.getData();
            // The crop activity starts asynchronously, so the uncropped image is previewed until a
            // crop result replaces it.
            startCropImage();
            profileImageView.setImageURI(imageUri);
            profileImageView.setVisibility(android.view.View.VISIBLE);
        } else if (number == 1) {
            imageUri = intent.getData();
            startCropImage();
            profileImageView.setImageURI(imageUri);
            profileImageView.setVisibility(android.view.View.VISIBLE);
        }
    }

    public void showPhotoDialog(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        String title = getResources().getString(R.string.ok_text_choose_photos);
        builder.setTitle(title);
    }

    /**
     * Posts to the UI thread because ProfileImageRunnable builds and shows a loading dialog.
     */
    public void uploadBitmap(Bitmap bitmap, com.actionbarsherlock.app.SherlockFragmentActivity activity) {
        activity.runOnUiThread(new ProfileImageRunnable(this, activity, bitmap));
    }


    public void initViews(Bundle savedInstanceState) {
        verifyButton = (Button) rootView.findViewById(R.id.buttonVerification);
        // Each call stores, through setJpwd, the MD5 hex of a fresh random code.
        appState.setJpwd(AppUtils.md5Hex(Integer.toString(AppUtils.randomCode())));
        maskIdView = (TextView) rootView.findViewById(R.id.textview_krypto_mask_id);
        displayNameInput = (EditText) rootView.findViewById(R.id.edittext_display_name);
        statusInput = (EditText) rootView.findViewById(R.id.edittext_what_up_status);
        phoneInput = (EditText) rootView.findViewById(R.id.layout_phone_editext);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.profile_image_layout);
        profileImageView = (CircleImageView) imageLayout.findViewById(R.id.profile_image_view);
        profileImageView.setVisibility(android.view.View.INVISIBLE);
        kryptoMaskId = AccountStatus.loadFromPreferences(context).getMaskingId();
        maskIdView.setText(kryptoMaskId);
        // The name and status fields are prefilled from AppSettings only when the inherited app
        // field is non-null.
        if (app != null) {
            displayName = com.rensario.encchat.settings.AppSettings.getJid();
            status = com.rensario.encchat.settings.AppSettings.getPassphrase();
            displayNameInput.setText(displayName);
            statusInput.setText(status);
        }
        // Both the photo and its frame open the same photo-choice dialog.
        profileImageView.setOnClickListener(new PhotoPickerClickListener(this));
        // The photo stays hidden until one is picked, so its frame takes the first tap.
        imageLayout.setOnClickListener(new PhotoPickerClickListener(this));
        verifyButton.setOnClickListener(new VerificationClickListener(this));
    }

    /**
     * Expects displayName to be filled, which submitProfile ensures through readInputs. A name
     * longer than three characters is saved along with the status, so "Anna" (4 characters) is
     * saved. A name like "Ann" (3) is replaced by "Anonymous" in memory only: nothing is written
     * to AppSettings, and an alert asks for more characters. Both branches call
     * CelcomProfileHelper.isNumberValid on the name.
     */
    public void saveProfile() {
        if (displayName.length() > 3) {
            com.rensario.encchat.settings.AppSettings.saveJid(this.displayName);
            com.rensario.encchat.settings.AppSettings.savePassphrase(this.status);
            if (context != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            CelcomProfileHelper cph = new CelcomProfileHelper(context);
            cph.isNumberValid(displayName);
        } else {
            savedStatus = "";
            displayName = "Anonymous";
            CelcomProfileHelper cph = new CelcomProfileHelper(context);
            cph.isNumberValid(displayName);
            AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
            builder.setMessage(R.string.enter_mini_char).setTitle(getResources().getString(R.string.alert));
            builder.setPositiveButton(getResources().getString(R.string.btnOK), new AlertOkListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Copies the trimmed text of all three inputs into the matching fields.
     */
    public void readInputs() {
        displayName = com.rensario.encchat.activities.EditTextUtils.getTrimmedText(this.displayNameInput);
        status = com.rensario.encchat.activities.EditTextUtils.getTrimmedText(this.statusInput);
        phone = com.rensario.encchat.activities.EditTextUtils.getTrimmedText(this.phoneInput);
    }

    /**
     * The chosen image comes back under REQUEST_GALLERY, which stores its Uri and starts cropping.
     */
    public void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_GALLERY);
    }

    /**
     * The result comes back under REQUEST_CAMERA and is handled like a gallery pick, with
     * data.getData() as the image Uri.
     */
    public void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Reads the inputs first so that saveProfile checks the current text rather than stale values.
     */
    public void submitProfile() {
        readInputs();
        saveProfile();
    }

    /**
     * Looks up activities that answer the crop action for image types. With none, it shows a toast
     * and no crop starts. With one, that activity is launched directly through an explicit
     * component. With several, each becomes a SelectorItem holding its label, icon and its own
     * explicit copy of the intent, listed in a dialog. Nothing happens when context or its
     * PackageManager is null.
     */
    public void startCropImage() {
        ArrayList<SelectorItem> choices = new ArrayList<SelectorItem>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        if (!(this.context == null || this.context.getPackageManager() == null)) {
            PackageManager packageManager = this.context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            int size = list.size();
            if (size == 0) {
                Toast.makeText(this.context, getResources().getString(R.string.ok_cannot_find_image_crop_app), Toast.LENGTH_SHORT).show();
            } else {
                intent.setData(imageUri);
                // Requests a 200 x 200 crop at a 1:1 aspect with scaling. Setting return-data to
                // true makes the bitmap come back in the result extras under "data", which
                // onActivityResult reads.
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                if (size == 1) {
                    Intent i = new Intent(intent);
                    ResolveInfo res = list.get(0);
                    i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    startActivityForResult(i, REQUEST_CROP);
                } else {
                    for (ResolveInfo res : list) {
                        SelectorItem item = new SelectorItem();
                        item.label = packageManager.getApplicationLabel(res.activityInfo.applicationInfo);
                        item.icon = packageManager.getApplicationIcon(res.activityInfo.applicationInfo);
                        item.intent = new Intent(intent);
                        item.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                        choices.add(item);
                    }
                    SelectorAdapter adapter = new SelectorAdapter(this.context, choices);
                    StatusDialogBuilder builder = new StatusDialogBuilder(getSherlockActivity());
                    builder.setTitle(getResources().getString(R.string.ok_choose_crop_apps));
                    builder.setAdapter(adapter, new CropAppChooserListener(this, choices));
                    builder.setOnCancelListener(new CropCancelListener(this));
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras;
        // -1 is Activity.RESULT_OK, so cancelled or failed results are ignored for every request
        // code.
        if (resultCode == -1) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    imageUri = data.getData();
                    startCropImage();
                    profileImageView.setImageURI(imageUri);
                    profileImageView.setVisibility(android.view.View.VISIBLE);
                    return;
                case REQUEST_CROP:
                    // With no extras nothing is shown or uploaded, but the source file is still
                    // deleted below.
                    extras = data.getExtras();
                    if (extras != null) {
                        croppedBitmap = (Bitmap) extras.getParcelable("data");
                        profileImageView.setImageBitmap(croppedBitmap);
                        profileImageView.setVisibility(android.view.View.VISIBLE);
                        uploadBitmap(croppedBitmap, getSherlockActivity());
                    }
                    // Removes the file at imageUri's path once cropping is done, but only if such
                    // a file exists.
                    File file = new File(imageUri.getPath());
                    if (file.exists()) {
                        file.delete();
                        return;
                    }
                    return;
                case REQUEST_GALLERY:
                    imageUri = data.getData();
                    startCropImage();
                    profileImageView.setImageURI(imageUri);
                    profileImageView.setVisibility(android.view.View.VISIBLE);
                    return;
                case REQUEST_POST:
                    if (data.getBooleanExtra("IS_POST", false)) {
                        return;
                    }
                    return;
                case REQUEST_STATUS:
                    data.getStringExtra("STATUS");
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the application context, which startCropImage, initViews and the listeners use in
        // place of the activity.
        context = getSherlockActivity().getApplicationContext();
        activation = new ActivationPreferences(context);
        // initViews, called later from onCreateView, needs appState to be set.
        appState = AppPreferences.initInstance(context);
        setHasOptionsMenu(true);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSherlockActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getSherlockActivity().getSupportActionBar().setTitle(getResources().getString(R.string.profile));
        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        // Adds the close item and keeps a reference to it in menuItem.
        com.actionbarsherlock.view.MenuItem add = menu.add(0, MENU_CLOSE_ID, 0, getResources().getString(R.string.profile_view_menu_close));
        this.menuItem = add;
        add.setShowAsAction(SHOW_AS_ACTION);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, because every widget is looked up inside it.
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_profile_view, null);
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // The close item saves before finishing. The home button finishes without saving, so
        // unsaved edits are dropped.
        switch (item.getItemId()) {
            case MENU_CLOSE_ID /* 101 */:
                submitProfile();
                getSherlockActivity().finish();
                return true;
            case android.R.id.home:
                getSherlockActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
