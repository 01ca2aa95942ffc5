/*
 * Loads the face crop and one mask per product from the folder named by the TEMP_PATH extra, then
 * builds the preview by tinting each mask with its product's colour and drawing it at that
 * product's strength over a fresh copy of the crop. The spinner chooses which product the seek bar
 * and colour button act on. The seek bar writes makeup_alpha, the colour screen's result writes
 * mColor, and each change calls drawMakeup again. Home sets result 1 before finishing.
 */
package com.zentetor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

/**
 * Shows the face crop with each product's colour painted through its mask at its strength. The
 * product, its strength and its colour (through CustomColor_Activity) are chosen here.
 */
public class Makeup_Activity extends Activity {

	// Strength 0..1 of each product; FaceShape_Activity resets it.
	public static float[] makeup_alpha = new float[10];
	
	/**
	 * Index into Product.Name of the product being edited; it is 0 until the spinner reports a
	 * selection.
	 */
	int mProduct;
	/**
	 * A copy, so colours picked here replace this screen's entries and leave the Product.Color
	 * defaults alone.
	 */
	int[] mColor = Product.Color.clone();
	
	Bitmap mFace;
	Bitmap[] mMask = new Bitmap[Product.Name.length];
	
	ImageView mMakeupImage;
	SeekBar mSeekAlpha;
	
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makeup);
		
		String strPath = getIntent().getStringExtra(ActiveFace_Activity.TEMP_PATH);
		mFace = BitmapFactory.decodeFile(strPath + "/image.jpg");
		for(int i = 0; i < mMask.length; i++)
			mMask[i] = BitmapFactory.decodeFile(strPath + "/" + FaceShape_Activity.MASK_DATA + i + ".png");
		
		mMakeupImage = (ImageView)findViewById(R.id.MakeupImage);
		mSeekAlpha = (SeekBar)findViewById(R.id.SeekBarAlpha);
		mSeekAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0..100 becomes the current product's strength; for example, 40 gives
				// 0.4.
				makeup_alpha[mProduct] = progress / 100.f;
				drawMakeup();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		Spinner spinner = (Spinner)findViewById(R.id.SpinnerProduct);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Product.Name));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mProduct = position;
				// Shows the stored strength of the product just chosen. Adding 0.5 rounds to the
				// nearest step, so a float just under 40 still reads 40.
				mSeekAlpha.setProgress((int)(makeup_alpha[position] * 100 + 0.5f));
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		findViewById(R.id.ButtonColor).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Makeup_Activity.this, CustomColor_Activity.class);
				// The colour screen returns this ProductID with its result, so the colour lands on
				// the product it was picked for.
				intent.putExtra("ProductID", mProduct);
				startActivityForResult(intent, 17);
			}
		});
		
		findViewById(R.id.ButtonBack).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.ButtonHome).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
		
		drawMakeup();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result 5 hands back the request's ProductID with the colour picked for it.
		if(requestCode == 17 && resultCode == 5)
		{
			// A missing extra falls back to the current product or to colour 0.
			mColor[data.getIntExtra("ProductID", mProduct)] = data.getIntExtra("Color", 0);
			drawMakeup();
		}
	}
	
	/*
	 * Paints each product's colour through its mask over a copy of the crop.
	 */
	void drawMakeup()
	{
		// Each redraw starts from a mutable copy of the untouched crop, so lowering a strength
		// removes paint that was laid earlier.
		Bitmap bmp = mFace.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		for(int i = 0; i < mMask.length; i++)
		{
			// SRC_IN keeps the mask's alpha and replaces its colour: opaque mask pixels take
			// mColor[i], and transparent ones stay transparent.
			paint.setColorFilter(new PorterDuffColorFilter(mColor[i], PorterDuff.Mode.SRC_IN));
			// Strength scales the paint alpha; 0.5 gives 127, and at 0 the mask leaves no trace.
			paint.setAlpha((int)(makeup_alpha[i] * 255));
			canvas.drawBitmap(mMask[i], 0, 0, paint);
		}
		mMakeupImage.setImageBitmap(bmp);
	}
}
