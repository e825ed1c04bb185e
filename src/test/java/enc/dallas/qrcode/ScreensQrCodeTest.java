package enc.dallas.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.scanner.capture.ui.CaptureFragment;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.api.ApiServer;
import stubs.api.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My QR code, and scanning a friend's code from the QR settings page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ScreensQrCodeTest {
    private ApiServer api;
    private Backend.Account me;

    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    @Before
    public void signedIn() throws Exception {
        api = ContactsSignIn.api();
        me = ContactsSignIn.signIn();
    }

    private static String read(Bitmap bitmap) throws Exception {
        // A one-element array lets the lambda hand the decoded result out; it stays null when the
        // listener has not been called by the time decode returns.
        com.google.zxing.Result[] result = new com.google.zxing.Result[1];
        CaptureFragment reader = new CaptureFragment();
        reader.setResultListener(r -> result[0] = r);
        reader.decode(bitmap);
        return result[0] == null ? null : result[0].getText();
    }

    @Test
    public void myQrCodeCarriesMyMaskingId() throws Exception {
        // setup() runs the activity through create, start and resume, so the QR image is drawn
        // before it is read.
        MyQRCodeActivity screen = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_my_qr)).getDrawable()).getBitmap();
        // The expected text is the template with [MASKING_ID] replaced by the signed-in account's
        // masking id.
        assertEquals(AffiliateHelper.TRACK_URL_TEMPLATE.replace("[MASKING_ID]", me.maskingId), read(shown));
    }

    @Test
    public void scanningAFriendsCodeSendsAFriendRequest() throws Exception {
        Backend.Account friend = Backend.newAccount(api, "222222");
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        QRCodeSettingFragment page = new QRCodeSettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // commit() only queues the transaction; running it now gives the fragment its view before
        // findViewById.
        host.getSupportFragmentManager().executePendingTransactions();
        page.getView().findViewById(R.id.rl_qr_code_reader).performClick();

        // Robolectric records the started activity instead of launching it, so the scanner is
        // built from that same intent and keeps its extras.
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        QRScannerActivity scanning = Robolectric.buildActivity(QRScannerActivity.class, scanner).setup().get();
        CaptureFragment camera = (CaptureFragment) scanning.getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
        // Encoding at 300 by 300 matches the frame size, so every get(x, y) below stays inside the
        // matrix.
        BitMatrix code = new QRCodeWriter().encode(AffiliateHelper.TRACK_URL_TEMPLATE.replace("[MASKING_ID]", friend.maskingId),
                BarcodeFormat.QR_CODE, 300, 300);
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        camera.decode(frame);
        // The scanner finishing shows the decoded code was accepted.
        assertTrue(scanning.isFinishing());

        final JSONArray[] pending = new JSONArray[1];
        ContactsSignIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            pending[0] = Backend.post(api, "v1/iDQn1hFotH", "TOKEN", friend.centralToken, "MASKINGID",
                    friend.maskingId, "TYPE", "PENDING").getJSONObject("DATA").getJSONArray("FRIEND_REQUEST_LIST");
            return pending[0].length() > 0;
        });
        // The pending list's first entry must name the signed-in account as its sender.
        assertEquals(me.maskingId, pending[0].getJSONObject(0).getString("sender_masking_id"));
    }
}
