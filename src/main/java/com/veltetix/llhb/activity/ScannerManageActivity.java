/*
 * Runs a QR scan screen: the camera preview is drawn on a SurfaceView and each frame goes to ZXing
 * until one decodes. The camera opens only when the activity is resumed and the surface exists, so
 * whichever of onResume or surfaceCreated comes last opens it. onPause releases the camera. A
 * decoded result is shown as text, and a URI is also opened in HtmlActivity.
 */
package com.veltetix.llhb.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.galnenor.android.scanner.decode.ResultHandler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.HtmlActivity;

/**
 * 扫一扫：从相机预览帧里识别二维码，显示内容，网址在 HtmlActivity 中打开。
 */
@SuppressWarnings("deprecation")
public class ScannerManageActivity extends BaseFragActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
	private SurfaceView preview;
	private TextView resultText;
	private Camera camera;
	/**
	 * Records whether the surface exists, since the preview cannot be attached to a holder that
	 * has no surface.
	 */
	private boolean hasSurface;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scanner_manage);
		preview = (SurfaceView) findViewById(R.id.scanner_preview);
		resultText = (TextView) findViewById(R.id.scanner_result);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			initCamera(preview.getHolder());
		} else {
			// With no surface yet, opening the camera waits for surfaceCreated.
			preview.getHolder().addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Clearing the frame callback before stopping keeps frames from arriving on a camera
			// that has been released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Rotates the displayed preview 90 degrees for a portrait screen. Decoding still uses
			// the unrotated frame data.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard prevents a second open if surfaceCreated fires while the flag is already set.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Resetting the flag makes the next onResume wait for a new surface.
		hasSurface = false;
	}

	/** 每一帧预览（NV21）：前 width*height 字节是亮度，交给 ZXing 识别 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame size is read from the camera's preview parameters on every frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		Result rawResult;
		try {
			rawResult = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return; // 这一帧里没有码，等下一帧
		} finally {
			// Reset runs whether or not decoding succeeded, so no reader state from this frame
			// carries over to the next.
			reader.reset();
		}
		// Stopping frame delivery after the first success keeps one code from being handled over
		// and over. Scanning resumes only after a pause and resume reopens the camera.
		camera.setPreviewCallback(null);
		handleDecode(rawResult);
	}

	private void handleDecode(Result rawResult) {
		// ResultParser classifies the raw text, for example as a URI, and ResultHandler supplies
		// the text to display.
		ParsedResult parsed = ResultParser.parseResult(rawResult);
		ResultHandler handler = new ResultHandler(parsed);
		resultText.setText(handler.getDisplayContents());
		// Only URI results open a page. Other result types just show their text.
		if (handler.getType() == ParsedResultType.URI) {
			Intent intent = new Intent(this, HtmlActivity.class);
			intent.putExtra("title", "扫一扫");
			intent.putExtra("webUrl", ((URIParsedResult) parsed).getURI());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
