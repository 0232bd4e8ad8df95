/*
 * Feeds ScannerManageActivity one synthetic camera preview frame holding a QR code for a URL and
 * checks that it shows the decoded text and starts HtmlActivity with that URL as webUrl.
 */
package com.veltetix.llhb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.HtmlActivity;

@RunWith(RobolectricTestRunner.class)
public class ScannerManageActivityTest {

	@Test
	@SuppressWarnings("deprecation")
	public void aPreviewFrameHoldingAQrCodeShowsItsTextAndOpensTheUrl() throws Exception {
		String url = "http://m.llhb.example/download.php";
		ScannerManageActivity activity = Robolectric.buildActivity(ScannerManageActivity.class).setup().get();
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21: a white luminance plane with the code's black modules, then the chroma plane
		BitMatrix qr = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 takes width*height luminance bytes plus half as many for chroma: a 640x480 preview
		// gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
		// Chroma set to 128 keeps the frame grey.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					// The 300x300 code sits at x offset 170 and y offset 90, so the preview must
					// be at least 470 wide and 390 tall.
					frame[(y + 90) * size.width + x + 170] = 0;
				}
			}
		}

		// The frame is handed to the callback directly, with no real preview running.
		activity.onPreviewFrame(frame, camera);

		assertEquals(url, ((TextView) activity.findViewById(R.id.scanner_result)).getText().toString());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(url, started.getStringExtra("webUrl"));
	}
}
