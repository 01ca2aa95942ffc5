/*
 * Loads the picture named by the "Picture" extra into a bitmap, shrinking large images and
 * rotating it when the "Orientation" extra is 90, then shows it. A tap on the analysis button
 * starts ThreadAsm, which opens a progress screen and fills mLandmark either from the landmark.txt
 * asset or from asm.detect on the bitmap's pixels. The thread then crops the image around the
 * landmarks to the view's aspect ratio, shifts the landmarks into crop coordinates and writes the
 * crop as image.jpg in the private temp directory. The thread posts its outcome to handler, which
 * broadcasts the done action and either opens FaceShape_Activity with the landmark arrays and temp
 * path or shows an error dialog. mAsmThread is the shared guard: it is set on start, cleared in
 * the handler and joined in onDestroy before the bitmap is recycled.
 */
package com.zentetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class ActiveFace_Activity extends Activity {

	public final static String ASM_RESULT_DATA = "AsmResultData";
	
	private static final int FACE_DETECTION_SUCCESED = 0;
	private static final int FACE_DETECTION_FAILED = 1;
	
	public final static String LANDMARK_X = "LandmarkX";
	public final static String LANDMARK_Y = "LandmarkY";
	
	public final static String TEMP_PATH = "TempPath";
	
	/**
	 * The crop loop and the handler both dereference every slot, so all 71 points must be set by
	 * the time detection reports success.
	 */
	Point[] mLandmark = new Point[71];
	
	/**
	 * Set by the thread to the temp directory that holds image.jpg, and passed on to
	 * FaceShape_Activity.
	 */
	String strTempPath;
	
	String mImageFileName;
	
	Bitmap mImage;
	
	/**
	 * Rotation in degrees from the intent; loadImage rotates only when it is 90.
	 */
	int orientation;
	
	ImageView faceView;
	
	/**
	 * One dialog serves both the unreadable-image case and the no-face case; its OK button
	 * finishes this activity.
	 */
	AlertDialog.Builder ad;
	
	/**
	 * Non-null while an analysis runs; the handler clears it on the main thread when the result
	 * arrives.
	 */
	ThreadAsm mAsmThread;
	
	// Imageサイズの上限値
	public final int MAX_WH = 800;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_face);
		
		ImageButton btnAnalysis =(ImageButton)findViewById(R.id.ButtonAnalysis);
		btnAnalysis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A second tap starts no second thread.
				if(mAsmThread != null)
					return;
				mAsmThread = new ThreadAsm();
				mAsmThread.start();
			}
		});
		
		ImageButton btnBack =(ImageButton)findViewById(R.id.ButtonBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton btnHome =(ImageButton)findViewById(R.id.ButtonHome);
		btnHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Result 1 asks the caller to close as well; onActivityResult passes the same code
				// up when a child screen returns it.
				setResult(1);
				finish();
			}
		});
		
		ad = new AlertDialog.Builder(this);
		ad.setTitle("Confirm");
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});
		
		// select picture page get it
		Intent intent = getIntent();
		
		// A null path makes loadImage fail, which shows the dialog instead of the image.
		mImageFileName = intent.getStringExtra("Picture");
		orientation = intent.getIntExtra("Orientation", 0);
		
		if(loadImage())
		{
			faceView =(ImageView)findViewById(R.id.FaceView);
			faceView.setImageBitmap(mImage);
		}
		else
		{
			ad.setMessage("This image can not be opened.\nPlease select another image.");
			ad.show();
		}
	}
	
	/*
	 * 読み込み画像からBitmapに変換
	 * return : true 変換完了
	 *        : false 変換失敗
	 */
	public boolean loadImage()
	{
		// 画像が無ければロード失敗。
		if(mImageFileName == null)
			return false;
		
		// 読み込み画像サイズを取得
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes only the dimensions, without allocating pixels, so the size can choose the
		// decode path.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mImageFileName, opts);

		// 画像サイズが取得できなければロード失敗。
		if(opts == null)
			return false;
		
		// 読み込み画像が640,000[pixel]を超える場合は縮小読み込み
		//    読み込み画像サイズを縦横共に800以下に収める
		int width = opts.outWidth;
		int height = opts.outHeight;
		// Above 640,000 pixels the scaled decode is used; e.g. 1600x1200 = 1,920,000 goes that
		// way, while 800x800 = 640,000 exactly gets a full decode.
		if(width * height > 640000)
		{
			mImage = Bitmap.createBitmap(loadScaleDownFaceImage(opts));
		}
		else
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			mImage = BitmapFactory.decodeFile(mImageFileName, opt);
		}

		// 変換失敗
		if(mImage == null)
			return false;

		// 画像が縦撮りの場合は回転
		if(orientation == 90)
		{
			// A 90 degree turn swaps the sides, e.g. 800x600 becomes 600x800.
			mImage = Bitmap.createBitmap(load90RotatFaceImage(mImage));
		}
		
		// 変換完了
		if(mImage != null)
			return true;
		
		return false;
	}
	
	/*
	 * 画像を縮小して読み込む
	 * args BitmapFactory.Options opts 画像サイズを読み込むのためのオプション
	 * return Bitmap 読み込んだ画像
	 */
	public Bitmap loadScaleDownFaceImage(BitmapFactory.Options opts)
	{
		int w = opts.outWidth;
		int h = opts.outHeight;
		
		// 最大サイズと長い辺を比較して縮小率を計算
		float ratio;
		// The ratio comes from the longer side; e.g. 1600x1200 gives 800/1600 = 0.5.
		if(w > h) 
			ratio = (float)MAX_WH / (float)w;
		else
			ratio = (float)MAX_WH / (float)h;
		
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// 縮小率以下となる最大の1/2のべき乗を計算
		// 例) 0.70 -> 2(1/2), 0.40 -> 4(1/4), 0.17 -> 8(1/8)・・・
		int n;
		// Stops at the first n where 1/2^n is not above ratio: 0.5 stops at n=1 (sample size 2),
		// and 0.4 passes 1 and 0.5 and stops at n=2 (sample size 4).
		for(n = 0; ratio < 1.0/Math.pow(2, n); n++);

		// 画像の読み込み
		opts.inSampleSize = (int) Math.pow(2, n);
		Bitmap bmpTmp = BitmapFactory.decodeFile(mImageFileName, opts);
		Bitmap bmpRet;
		
		// If sampling went below the target ratio, the sampled bitmap is resized to w*ratio by
		// h*ratio. For example, ratio 0.4 with sample size 4 decodes at 0.25 and is then scaled to
		// 0.4 of the original. At an exact power of two such as 0.5 the sampled bitmap already has
		// the target size.
		if((ratio - (1f/opts.inSampleSize)) > 0.f)
		{
			// 縮小読み込みした画像を目標サイズに変換
			bmpRet = Bitmap.createScaledBitmap(bmpTmp, (int)(w*ratio), (int)(h*ratio), true);
		}
		else
		{
			// 縮小読み込みした画像をそのまま使用
			bmpRet = Bitmap.createBitmap(bmpTmp);
		}
		
		return bmpRet;
	}
	
	/*
	 * Bitmapを90度回転
	 * args Bitmap bmp 読み込んだ画像
	 * return Bitmap 回転した画像
	 */
	public Bitmap load90RotatFaceImage(Bitmap bmp)
	{
		Matrix mtx = new Matrix();
		mtx.postRotate(90);
		
		Bitmap bmpRet = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, false);
		return bmpRet;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 17 is the FaceShape_Activity launch from the handler; its result 1 (home) is
		// passed back and this screen closes too.
		if(requestCode == 17) // 次へ
		{
			switch(resultCode)
			{
			case 1:
				setResult(1);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	public void onDestroy()
	{
		// A running analysis ends before the recycle; its message is dropped.
		if(mAsmThread != null)
		{
			try {
				mAsmThread.join();
			} catch (InterruptedException e) {
			}
			// Without this, a delayed result could open the next screen or the dialog on a
			// destroyed activity; the broadcast takes the place of the one the dropped message
			// would have sent.
			handler.removeCallbacksAndMessages(null);
			sendBroadcast(new Intent("com.zentetor.action.Done"));
		}
		// The bitmap is recycled only after the join, because the thread reads its pixels.
		if(mImage != null)
			mImage.recycle();
		mImage = null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread; msg.what carries the thread's outcome.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Clearing the guard lets the analysis button start a new run.
			mAsmThread = null;
			Intent intent_done = new Intent("com.zentetor.action.Done");
			sendBroadcast(intent_done);
			if(msg.what == FACE_DETECTION_SUCCESED)
			{
				Intent intent = new Intent(ActiveFace_Activity.this, FaceShape_Activity.class);
				
				// Landmarks travel as two parallel int arrays, already shifted into crop
				// coordinates by the thread.
				int x[] = new int[mLandmark.length];
				int y[] = new int[mLandmark.length];
				for(int i = 0; i < mLandmark.length; i++)
				{
					x[i] = mLandmark[i].x;
					y[i] = mLandmark[i].y;
				}
				intent.putExtra(LANDMARK_X, x);
				intent.putExtra(LANDMARK_Y, y);
				intent.putExtra(TEMP_PATH, strTempPath);
				startActivityForResult(intent, 17);
			}
			else
			{
				ad.setMessage("Face isn't detected.\nPlease select another image.");
				ad.show();
			}
		}
	};
	
	class ThreadAsm extends Thread
	{
		public void run()
		{
			// Start time, so the result is posted no sooner than 500 ms after this point.
			long s = System.currentTimeMillis();	// 現在時間取得

			Intent pro_intent = new Intent(ActiveFace_Activity.this, Progress_Activity.class);
			startActivity(pro_intent);

			int msg = FACE_DETECTION_SUCCESED;
			
			// Sample mode skips detection and reads tab-separated x and y values, one pair per
			// line, from the landmark.txt asset.
			if(SelectPicture_Activity.sample)
			{
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(getApplication().getAssets().open("landmark.txt")));
					String str = null;
					int i = 0;
					while((str = reader.readLine()) != null)
					{
						StringTokenizer token = new StringTokenizer(str, "\t");
						int x = Integer.parseInt(token.nextToken());
						int y = Integer.parseInt(token.nextToken());
						mLandmark[i] = new Point(x, y);
						i++;
					}
				} catch (IOException e) {
					msg = FACE_DETECTION_FAILED;
				} finally {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
			else
			{
				File dir = ActiveFace_Activity.this.getDir("data", MODE_PRIVATE);
			    String strDataFile = dir.getAbsolutePath();

			    String strConfFile = dir.getAbsolutePath()+"/mu-68-1d.conf";
			
			    
				// Bitmap を int[] に変換
				int w = mImage.getWidth();
				int h = mImage.getHeight();
				int sz = h * w;
				int[] img = new int[sz];
				mImage.getPixels(img, 0, w, 0, 0, w, h);
				
			    // The detector receives the private data directory and a conf file inside it; a
			    // null result is treated as no face found.
			    int[] aryResult = asm.detect(img, mImage.getWidth(), mImage.getHeight(), strDataFile, strConfFile);
			    img = null;
			    
			    if(aryResult != null)
			    {
			    	// The result holds interleaved x,y pairs, so point i is at indices 2i and
			    	// 2i+1.
			    	int nCnt = aryResult.length/2;
			    	for(int i = 0; i < nCnt; i++)
			    	{
			    		mLandmark[i] = new Point();
			    		mLandmark[i].x = aryResult[i*2];
			    		mLandmark[i].y = aryResult[i*2 + 1];
			    	}
			    }
			    else
			    {
			    	msg = FACE_DETECTION_FAILED;
			    }
			}
			
			// 検出失敗時は切り出しを行わない
			if(msg == FACE_DETECTION_FAILED)
			{
				// Pads the failure to 500 ms from the start; e.g. a 120 ms detection waits 380 ms,
				// and anything over 500 ms posts at once.
				long wait = 500 - (System.currentTimeMillis() - s);
				if(wait < 0)
					wait = 0;
				handler.sendEmptyMessageDelayed(msg, wait);
				return;
			}
			
		    // 切り出し位置の計算
		    int zx = 50;
		    int zy = 50;
		    
		    // 出力イメージサイズの設定
		    int bmpW = mImage.getWidth();
		    int bmpH = mImage.getHeight();
			
			// The minimums start beyond the image and the maximums at -1, so the landmark values
			// replace them.
			int xmin = bmpW + 100;
			int ymin = bmpH + 100;
			int xmax = -1;
			int ymax = -1;
			
			// 切り出し位置の取得
			int width = faceView.getWidth();
			int height = faceView.getHeight();
			int len = mLandmark.length;
			for(int i = 0; i < len; i++)
			{
				if(mLandmark[i].x < xmin) xmin = mLandmark[i].x;
				else if(mLandmark[i].x > xmax) xmax = mLandmark[i].x;
				
				if(mLandmark[i].y < ymin) ymin = mLandmark[i].y;
				else if(mLandmark[i].y > ymax) ymax = mLandmark[i].y;
			}
		    
		    // Image pixels per view pixel; e.g. an 800-wide bitmap in a 400-wide view gives 2.0,
		    // so the margin of 50 becomes 100 image pixels.
		    float ratio_x = (float)bmpW / (float)width;
		    float ratio_y = (float)bmpH / (float)height;
		    
		    int space_x = (int)(ratio_x * zx);
		    int space_y = (int)(ratio_y * zy);
		    
		    xmin -= space_x;
		    ymin -= space_y;
		    xmax += space_x;
		    ymax += space_y;
			
		    xmin = xmin < 0 ? 0 : xmin;
		    ymin = ymin < 0 ? 0 : ymin;
		    
		    // Past the right or bottom edge, the size is shortened to reach the bitmap edge, and
		    // the start stays where it is.
		    int nWidth = xmax > bmpW ? bmpW - xmin: xmax-xmin;
		    int nHeight = ymax > bmpH ? bmpH - ymin: ymax-ymin;
		    
		    float w_ratio = (float)width / (float)nWidth;
		    float h_ratio = (float)height / (float)nHeight;
		    
		    // The smaller ratio marks the side that limits the fit, and the other side of the box
		    // is widened to match the view's aspect ratio.
		    if(w_ratio < h_ratio)
		    {
		    	// The height that matches nWidth at the view's aspect; e.g. nWidth 300 in a
		    	// 400x600 view gives 450.
		    	int h2 = nWidth * height / width;
		    	
		    	if(h2 > nHeight)
		    	{
		    		if(bmpH < h2)
		    		{
		    			nHeight = bmpH;
		    			ymin = 0;
		    		}
		    		else
		    		{
		    			// Half the extra height, rounded, is taken from the top to keep the box
		    			// centred. If the box then runs past the bottom, it moves up by that half
		    			// again and is clamped at 0. For example, h2 450 against nHeight 350 gives
		    			// a space of 50.
		    			int space = (int)((h2 - nHeight) / 2.f + 0.5f);
		    			ymin -= space;
		    			nHeight = h2;
		    			if((nHeight + ymin) > bmpH)
		    				ymin -= space;
		    			ymin = ymin < 0 ? 0 : ymin;
		    		}		    		
		    	}
		    }
		    else
		    {
		    	// Mirrors the height branch for width: w2 is the width that matches nHeight at the
		    	// view's aspect, e.g. nHeight 300 in a 600x400 view gives 450.
		    	int w2 = nHeight * width / height;
		    	
		    	if(w2 > nWidth)
		    	{
		    		if(bmpW < w2)
		    		{
		    			nWidth = bmpW;
		    			xmin = 0;
		    		}
		    		else
		    		{
		    			int space = (int)((w2 - nWidth) / 2.f + 0.5f);
		    			xmin -= space;
		    			nWidth = w2;
		    			if((nWidth + xmin) > bmpW)
		    				xmin -= space;
		    			xmin = xmin < 0 ? 0 : xmin;
		    		}		    		
		    	}
		    }

		    // Rounds the width down to a multiple of 4, e.g. 453 becomes 452.
		    nWidth -= nWidth % 4;		    
		    
		    Bitmap cut_img = Bitmap.createBitmap(mImage, xmin, ymin, nWidth, nHeight);
			
			// Shifts the landmarks into the crop's coordinates so they line up with the saved
			// image.
			for(int i = 0; i < len; i++)
			{
				mLandmark[i].x -= xmin;
				mLandmark[i].y -= ymin;
			}
			
			File dir = ActiveFace_Activity.this.getDir("temp", MODE_PRIVATE);
		    strTempPath = dir.getAbsolutePath();
		    
		    // FaceShape_Activity reads this same file as the temp path plus /image.jpg.
		    File file = new File(strTempPath + "/image.jpg");
		    
			try {
				FileOutputStream out = new FileOutputStream(file);
				// JPEG at quality 100; write errors are only printed, and the success message is
				// posted either way.
				cut_img.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			cut_img.recycle();
			System.gc();
			
			long time = 500 - (System.currentTimeMillis() - s);
			if(time < 0)
				time = 0;
			
			// The same 500 ms minimum delay as the failure path.
			handler.sendEmptyMessageDelayed(msg, time);
		}
	}
}
