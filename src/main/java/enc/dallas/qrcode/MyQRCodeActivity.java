/*
 * Shows the user's own QR code. onCreate puts the saved masking id into the affiliate tracking URL
 * and encodes it with ZXing as a 400×400 QR matrix. It then turns the matrix into a bitmap for the
 * image view. onResume and onPause report the screen's start and end to OfflineManager.
 */
package enc.dallas.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;

import enc.dallas.krypto.activation.AccountStatus;

import java.util.EnumMap;
import java.util.Map;

public class MyQRCodeActivity extends SherlockFragmentActivity {
	
	QRCodeWriter qrWriter=new QRCodeWriter();
	Handler handler = new Handler();
	LoadingScreen progressDialog;
    @Override
	protected void onPause() {
		super.onPause();
		OfflineManager.getInstance(this).onActivityEnd();
	}
	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qrcode);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("My QR Code");
		ImageView ivMyQRCode=(ImageView)findViewById(R.id.iv_my_qr);
		
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			// Level H, the highest QR error-correction level, lets the code survive roughly 30%
			// damage, at the cost of denser modules.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix bm=qrWriter.encode(buildReferralUrl(), BarcodeFormat.QR_CODE, 400, 400, hints);
			Bitmap bmp=toBitmap(bm);
			ivMyQRCode.setImageBitmap(bmp);
		} catch (WriterException e) {}
		progressDialog = new LoadingScreen(this);
		progressDialog.disableCancelOnTouchOutside();
	}
    /**
     * Sets each pixel one by one: black for a set module, white otherwise. At 400×400 that is
     * 160,000 setPixel calls. RGB_565 uses two bytes per pixel and has no alpha channel.
     */
    private Bitmap toBitmap(BitMatrix matrix) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }
    private String buildReferralUrl(){
		String url = AffiliateHelper.TRACK_URL_TEMPLATE;
		// The masking id comes from AccountStatus saved in preferences, which is the value
		// ScanDataTask later reads from the masking_id parameter.
		String maskingUrl = AccountStatus.loadFromPreferences(this).getMaskingId();
		url = url.replace("[MASKING_ID]", maskingUrl);
		return url;
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up icon closes this screen. The item is still passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();	
		}
		return super.onOptionsItemSelected(item);
	}
	
}
