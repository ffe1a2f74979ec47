/*
 * Recommend page: it shows a QR image loaded from a server URL, reads the SMS text and share URL
 * from online config parameters (with fallbacks), and sends that text by SMS when the layout is
 * tapped. It also holds helpers that render a QR bitmap locally with ZXing, trim its margin and
 * draw a logo in the center. The helpers size the code from QR_WIDTH and QR_HEIGHT, which are set
 * only in intViewsValue, so they depend on onCreate having run first.
 */
package com.melvenix.android.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ContactOperationUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

public class SmsRecommendFragmentActivity extends SwipeBackActivity {
	
	private final String DEFAULT_APP_SITE = "http://share.example/13EL";//默认应用地址
	private final String DEFAULT_RECOMMEND_CONTENT = "";
	
	private String smsAppSite = "";//应用分享地址
	/**
	 * Built when the instance is created, so it uses whatever MelvenixConfiguration.ip holds at
	 * that moment.
	 */
	private String qrCodeUrl = "http://" +  MelvenixConfiguration.ip + "/public/qrcode?height=160&width=160&path=/public/download";
	
	/**
	 * Zero until intViewsValue converts 200 dp to pixels; createQRImage uses these as the encode
	 * and bitmap size.
	 */
	private int QR_WIDTH = 0, QR_HEIGHT = 0;// 二维码图片大小
	
	private RelativeLayout sms_recommend_layout;
	private ImageView QR_image,logo_image;
	
	private String smsRecommedContent = "";
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fag_sms_recommend);
		initFindViews();
		intViewsValue();
		initViewsEvent();
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle(getString(R.string.recommend));
		getTitleBar().setRightBtnStatus(View.INVISIBLE);
	}
	
	private void initFindViews(){
		QR_image = (ImageView)findViewById(R.id.QR_image);
		logo_image = (ImageView)findViewById(R.id.logo_image);
		sms_recommend_layout = (RelativeLayout)findViewById(R.id.sms_recommend_layout);
	}
	
	private void intViewsValue(){
		QR_WIDTH = Utils.dip2px(this, 200);
		QR_HEIGHT = Utils.dip2px(this, 200);
		
		// Refreshes the online config and then reads "sms"; a missing or blank value falls back to
		// DEFAULT_RECOMMEND_CONTENT.
		MobclickAgent.updateOnlineConfig(this);
		smsRecommedContent = MobclickAgent.getConfigParams(this, "sms");
		if(!StringUtils.hasText(smsRecommedContent)){
			smsRecommedContent = DEFAULT_RECOMMEND_CONTENT;
		}
		
		// A missing or blank "shareUrl" falls back to DEFAULT_APP_SITE.
		smsAppSite = MobclickAgent.getConfigParams(this, "shareUrl");
		if(!StringUtils.hasText(smsAppSite)){
			smsAppSite = DEFAULT_APP_SITE;
		}
		
		// Loads the QR from the server; app_icon_qr shows as the placeholder.
		ImageLoaderUtils.displayImage(qrCodeUrl,QR_image, 	R.drawable.app_icon_qr, true, 0);
	}
	
	private void initViewsEvent(){
		sms_recommend_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only smsRecommedContent; the share address is not appended here.
				ContactOperationUtils.sendSmsBussinessContent(SmsRecommendFragmentActivity.this,smsRecommedContent);
				TrackUtil.traceEvent(SmsRecommendFragmentActivity.this, "recommend_sendmessage");
			}
		});
	}
	
	/**
	 * 绘制二维码图片
	 * @param url 二维码内容
	 * @return 二维码位图，内容为空或生成失败时返回 null
	 */
	public Bitmap createQRImage(String url) {
		Bitmap bitmap = null;
		try {
			// A null or empty string returns null before any encoding.
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}

			Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
			// UTF-8 allows non-ASCII content; level H is the highest QR error correction (about
			// 30% recoverable), which leaves room for a logo drawn over the center.
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			// Java zero-fills the array, so pixels never set stay fully transparent; only dark
			// modules become opaque black 0xff000000, so the background is transparent, not white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			boolean firstPoint = true;
			// The first dark pixel in row-major order is the top-left corner of the finder
			// pattern, so firstX and firstY measure the quiet-zone margin.
			int firstX = 0,firstY = 0;
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if(bitMatrix.get(x, y)) {
						if(firstPoint){
							firstPoint = false;
							firstX = x;
							firstY = y;
						}
						pixels[y * QR_WIDTH + x] = 0xff000000;
					}
				}
			}

			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			
			// Assumes equal margins on both sides, e.g. a 400 px wide code with firstX 24 yields a
			// 352 px wide sub-bitmap starting at x 24; if either margin is 0 the full bitmap is
			// returned.
			if(firstX>0 && firstY>0){//剔除二维码周围白色边框
				int QR_WIDTH2 = QR_WIDTH - firstX*2;
				int QR_HEIGHT2 = QR_HEIGHT - firstY*2;
				Bitmap bitmap2 = Bitmap.createBitmap(bitmap,firstX,firstY,QR_WIDTH2,QR_HEIGHT2);
				return bitmap2;
			} else {
				return bitmap;
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * 在二维码当中间位置放一个提前加载好的图片
	 * @param backBtimap 传递过来的二维码图片
	 * @param logoid 二维码中间显示的图片的id
	 * @return 合成后的位图，二维码图片为空时返回 null
	 */
	private Bitmap drawLogoQRImage(Bitmap backBtimap, int logoid) {
		// A null QR (failed or empty encode) passes through as null.
		if (backBtimap == null) {
			return null;
		} else {
			Bitmap newBitmap = Bitmap.createBitmap(backBtimap.getWidth(),
					backBtimap.getHeight(), Bitmap.Config.ARGB_8888);
			Bitmap logo = ((BitmapDrawable) getResources()
					.getDrawable(logoid)).getBitmap();// 加载logo位图
			int backWidth = backBtimap.getWidth();// 获取二维码的宽
			int backHeight = backBtimap.getHeight();// 获取二维码的高
			// The logo is drawn at its own size; these fifths only set its top-left offset, e.g. a
			// 400 px wide code gives 80 and an x of 160.
			int logoWidth = backWidth / 5;// 二维码图片的1/5当作logo展示
			int logoHeight = backHeight / 5;// 二维码图片的1/5当作logo展示
			Canvas canvas = new Canvas(newBitmap);
			// The QR is painted first and the logo on top, so the logo covers the center modules.
			canvas.drawBitmap(backBtimap, 0, 0, null);
			canvas.drawBitmap(logo, (backWidth - logoWidth) / 2,
					(backHeight - logoHeight) / 2, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			return newBitmap;
		}
	}
}
