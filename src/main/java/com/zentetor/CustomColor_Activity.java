/*
 * Lets the user pick a custom color for the product whose index arrives in the "ProductID" extra.
 * Touching the color map re-bases the gradient view on the touched color and takes the gradient's
 * resulting color. Touching the gradient picks a shade directly. Either way, the swatch view and
 * the RGB and HSV text fields are updated through setColorData. OK returns the swatch color in the
 * "Color" extra with result 5, Prev returns result 2, and the product-color button just finishes.
 */
package com.zentetor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class CustomColor_Activity extends Activity {

	int product_id;
	
	TextView tvH;
	TextView tvS;
	TextView tvV;
	TextView tvR;
	TextView tvG;
	TextView tvB;
	
	ColorMapView mColorMap;
	GradientView mGradView;
	ColorView sel_color_view;
	
    public void onCreate(Bundle savedInstanceState)
    {
    	setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_color);
        
        // select product page get it
        Intent intent = getIntent();
        
        // Index into Product.Name, used for the product label.
        product_id = intent.getIntExtra("ProductID", -1);
        
        tvH = (TextView)findViewById(R.id.TextViewH);
        tvS = (TextView)findViewById(R.id.TextViewS);
        tvV = (TextView)findViewById(R.id.TextViewV);
        tvR = (TextView)findViewById(R.id.TextViewR);
        tvG = (TextView)findViewById(R.id.TextViewG);
        tvB = (TextView)findViewById(R.id.TextViewB);
        
        TextView tvProduct = (TextView)findViewById(R.id.TextViewProduct);
        tvProduct.setText(Product.Name[product_id] + " :");
        
        mColorMap = (ColorMapView)findViewById(R.id.ColorMapView);
        mColorMap.setColorMapBmp(R.drawable.colormap);
        Bitmap bmp_cursor = BitmapFactory.decodeResource(getResources(), R.drawable.map_cursor);
        mColorMap.setCursor(bmp_cursor);
        
        mColorMap.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				boolean eventConsumed = false;
				// Masking with ACTION_MASK strips the pointer index, so multi-touch events compare
				// equal to the plain action codes.
				int action = event.getAction() & MotionEvent.ACTION_MASK;

				if (action == MotionEvent.ACTION_UP) {
					eventConsumed = true;
				} else if ((action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_DOWN)) {
					float x = event.getX();
					float y = event.getY();
					
					// A color of 0 is skipped, so touches that return 0 change nothing. On any
					// other color the gradient is re-based, and its current color, not the raw map
					// color, is what gets shown.
					int clr = mColorMap.getColor((int)x, (int)y);
					if(clr != 0)
					{
						mGradView.setColor(clr);
						clr = mGradView.getColor();
						sel_color_view.setBackgroundColor(clr);
						setColorData(clr);
					}
					eventConsumed = true;
				}
				
				return eventConsumed;
			}
		});
        
        mGradView = (GradientView)findViewById(R.id.GradientView);
        Bitmap bmpTopCursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor_top);
        Bitmap bmpBottomCursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor_bottom);
        mGradView.setCursor(bmpTopCursor, bmpBottomCursor);
        mGradView.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				boolean eventConsumed = false;
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				
				if (action == MotionEvent.ACTION_UP) {
					eventConsumed = true;
				} else if ((action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_DOWN)) {
					float x = event.getX();
					float y = event.getY();
					
					int clr = mGradView.getColor((int)x, (int)y);
					if(clr != 0)
					{
						sel_color_view.setBackgroundColor(clr);
						setColorData(clr);
					}
					eventConsumed = true;
				}
				return eventConsumed;
			}
		});
        // Opaque red is the starting selection for the gradient, the swatch and the text fields.
        int color = 0xffff0000;
        mGradView.setColor(color);
        
        sel_color_view = (ColorView)findViewById(R.id.SelColorView);
        sel_color_view.setBackgroundColor(color);
        setColorData(color);
        
        // OKボタン押下
        ImageButton btnOK = (ImageButton)findViewById(R.id.ButtonOK);
        btnOK.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// Reads back the color that the last touch set on the swatch.
				int clr = sel_color_view.getBackgroundColor();
				
				Intent intent = getIntent();
				intent.putExtra("Color", clr);
				// Result 5 comes back on the caller's own intent, which now carries the color;
				// Prev uses result 2 with the intent unchanged.
				setResult(5, intent);
				
				finish();
			}
		});
        
        // 商品の色に戻るボタン押下
        ImageButton btnProductColor = (ImageButton)findViewById(R.id.ButtonProductColor);
        btnProductColor.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
        
        // 戻るボタン押下
        ImageButton btnPrev = (ImageButton)findViewById(R.id.ButtonPrev);
        btnPrev.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = getIntent();
				setResult(2, intent);
				finish();
			}
		});
    }
    
    public void setColorData(int clr)
    {
    	int red = Color.red(clr);
    	int green = Color.green(clr);
    	int blue = Color.blue(clr);
    	
    	tvR.setText(String.valueOf(red));
    	tvG.setText(String.valueOf(green));
    	tvB.setText(String.valueOf(blue));
    	
    	float[] hsv = new float[3];
    	Color.RGBToHSV(red, green, blue, hsv);
    	
    	// Hue in degrees (0 to 360), and saturation and value (0 to 1), are scaled to 0 to 255 and
    	// truncated. For example, pure red gives H 0, S 255, V 255, and a hue of 180 degrees gives
    	// 127.
    	int H = (int)(255*hsv[0]/360.f);
    	int S = (int)(255*hsv[1]);
    	int B = (int)(255*hsv[2]);
    	
    	tvH.setText(String.valueOf(H));
    	tvS.setText(String.valueOf(S));
    	tvV.setText(String.valueOf(B));
    }
}
