/*
 * Draws a half-circle protractor that hangs from just below the top edge of the screen, and
 * measures an angle in one of two ways: between two lines the user drags, or from the
 * accelerometer's tilt. The one-argument constructor reads the preferences, derives every size
 * from the screen size, and builds the paints, the scaled button bitmaps and three concentric arc
 * rectangles. updateData later recomputes that geometry from the host activity's current adOffset.
 * onDraw paints from this shared state, and onTouchEvent routes taps through getPressKey either to
 * the host activity or to the line-drag flags. The sensor listener, registered and removed by
 * changeMode, updates tilt and yaw while the view is unlocked.
 */
package com.zaltevik.onprotractor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Every read of host state casts context to ONProtractorActivity, so this view only works when
 * that activity hosts it.
 */
public class ProtractorView extends View{
	/**
	 * Buttons are square, with a side of one fifth of the screen height; for example, a height of
	 * 480 gives 96-pixel buttons.
	 */
	private int screenWidth=0,screenHeight=0,btnHeight=0,btnWidth=0;
   /**
    * secondRadius is 70% and thirdRadius 15% of pRadius; all three circles share the pivot (px,
    * py).
    */
   private int pRadius=0,secondRadius=0,thirdRadius=0;
   private int offset=0, directionalOffset=0;
   private float smallTextSize=0, normalTextSize=0, bigTextSize=0,resultTextSize=0;
   /**
    * Line angles are in degrees about the pivot: 0 points left, 90 straight down and 180 right.
    * Touch handling keeps angleLeftLine no greater than angleRightLine.
    */
   private float angleLeftLine=0,angleRightLine=120;
   /**
    * Set on ACTION_DOWN when a touch lands near a line, and cleared on ACTION_UP; at most one of
    * the two is true during a drag.
    */
   private boolean leftLineMoving=false,rightLineMoving=false;
    private String textColorString = "Black";
    private String lineColorString = "Red";
    private String themeColorString = "White";
    private int textColorCode = Color.BLACK;
    private int lineColorCode = Color.RED;
    private int themeColorCode = 0xFFDBEEFF;
    /**
     * Values are converted to radians only when this is "rad".
     */
    private String unit="deg";
    /**
     * Used as the maximum number of fraction digits when the result is formatted.
     */
    private int decimalPoint=2;
    private int lineWidth=2;
	/**
	 * While true, line dragging and accelerometer updates are both ignored, so the display keeps
	 * its last angle.
	 */
	private boolean locking=false;
	private boolean sensorMode=false;
	/**
	 * tilt and yaw hold whole degrees, because the listener rounds them.
	 */
	private float tilt=0,yaw=0,acc_1=0,acc_2=0,acc_3=0,inclination_x=0,inclination_y=0,net_acc_1=0,net_acc_2=0;
	private float sensorUpdateCounter=0;
	private SensorEventListener accelerateListener =new SensorEventListener(){
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Readings that arrive while locked are dropped, not queued.
			if(!locking){
				accelerometerValues = event.values;

				acc_1 = accelerometerValues[0];
				acc_2 = accelerometerValues[1];
				acc_3 = accelerometerValues[2];
				
				float accz[] = new float[3];
				// Normalising turns the reading into a unit gravity direction; for example, (0,
				// 9.81, 0) becomes (0, 1, 0). A zero reading divides by zero and yields NaN, which
				// Math.round turns into 0.
				float normCoe= (float)Math.sqrt(acc_1*acc_1+acc_2*acc_2+acc_3*acc_3);
				accz[0] = acc_1/normCoe;
				accz[1] = acc_2/normCoe;
				accz[2] = acc_3/normCoe;
				
				// tilt is 90 minus the angle between the device's z axis and gravity. Lying flat
				// (z = 1) gives acos 0 and a tilt of 90; standing upright (z = 0) gives a tilt of
				// 0.
				tilt = 90-(float)Math.round(Math.toDegrees(Math.acos(accz[2])));
				
				// yaw is 90 minus the roll angle atan2(x, y). Upright (0, 1) gives 90, a
				// half-turned reading of (0.5, 0.866) gives 90 - 30 = 60, and (1, 0) gives 0. The
				// clamps below keep the result within -90 to 90.
				yaw = -(float)Math.round(Math.toDegrees(Math.atan2(accz[0],accz[1]))) + 90;
				if(yaw>90)
					yaw = 90;
				if(yaw<-90)
					yaw = -90;
				
				// Redraws with the new tilt and yaw after each accepted reading.
				invalidate();
			}

		}
	};
	   
    private Paint protractorLinePaint; 
    private Paint resultAreaPaint;
    private Paint greyPaint;
    private Paint angleLinePaint;
    private Paint themeColorPaint;
    private Paint whiteFillPaint;
    private Paint smallNumberPaint;
    private Paint normalNumberPaint;
    private Paint bigNumberPaint;
    private Paint resultTextPaint;
    private Paint lockedTextPaint;
    private Paint verticalityTextPaint;
    private Paint smoothPaint;
    
    private Context context;
    private int px, py;
    
    /**
     * Tick lengths, as fixed fractions of pRadius, so they scale with the protractor.
     */
    int smallLine,normalLine,bigLine,secondBigLine,secondSmallLine;
    /**
     * Scratch widths for centring labels, overwritten on every pass of the tick loop in onDraw.
     */
    float normalTextWidth,smallTextWidth,bigTextWidth;
    
    private Bitmap bit_flash,bit_flash_selected;
    private Bitmap bit_mode,bit_mode_selected;
    private Bitmap bit_lock,bit_unlock;
    private Bitmap bit_menu;
    private Bitmap bit_arrow;
    /**
     * Bounding squares of the three circles, centred on the pivot; only the lower halves are
     * drawn.
     */
    private RectF protractorRect;
    private RectF secondRect;
    private RectF thirdRect;
    /**
     * These button rectangles serve both for drawing and for hit-testing in getPressKey.
     */
    private Rect flashRect;
    private Rect lockRect;
    private Rect modeRect;
    private Rect menuRect;
    private SharedPreferences pref;
    private SharedPreferences.Editor pref_editor;
    private float[] accelerometerValues;
    	 
    /**
     * Only stores the context. The preferences, paints, bitmaps and rectangles that onDraw and
     * getPressKey use are built by the one-argument constructor.
     */
    public ProtractorView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        context=c;

    }
    public ProtractorView(Context c, AttributeSet attrs){
        super(c, attrs);
        context=c;

    }
    /**
     * setColor runs before any paint exists, so its null checks skip the paints here and only the
     * colour codes are filled in. The paints created below then take those codes.
     */
    public ProtractorView(Context c) {
        super(c);
        context=c;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref_editor = pref.edit();
        unit=pref.getString("AngleUnitPref", "deg");
        // The list preferences are stored as strings, so they are parsed here; a non-numeric value
        // throws NumberFormatException.
        decimalPoint=Integer.parseInt(pref.getString("DecimalPointPref", "2"));
        lineWidth=Integer.parseInt(pref.getString("LineWidthPref", "2"));
        themeColorString = pref.getString("ThemePref", "Grey");
        lineColorString = pref.getString("LineColorPref", "Red");
        textColorString = pref.getString("TextColorPref", "Black");
        setColor();
        
        //set protractor layout
        Display display = ((ONProtractorActivity)context).getWindowManager().getDefaultDisplay();
        // Raw display size in pixels; all layout below is derived from these two values.
        screenWidth = display.getWidth();  // deprecated
        screenHeight = display.getHeight();  // deprecated
        btnWidth=screenHeight/5;
        btnHeight=btnWidth;
        
        // Sets the pivot's distance from the top; for example, a height of 480 gives 30.
        offset=screenHeight/16;
        // The radius is the largest half circle that fits. It is half the width when the screen is
        // tall enough, otherwise the height below the pivot. Either way 2 pixels are left for the
        // stroke.
        if(screenHeight-offset > screenWidth/2)
        {
        	// Example: on an 800x480 screen, 480 - 30 = 450 is greater than 400, so pRadius = 398.
        	pRadius=screenWidth/2-2;
        }
        else if(screenHeight-offset < screenWidth/2)
        {
        	pRadius=screenHeight-offset-2;
        }
        else if(screenHeight-offset == screenWidth/2)
        {
        	// The equal case uses the same formula as the height-limited case.
        	pRadius=screenHeight-offset-2;
        }
        directionalOffset=screenHeight/24;
        // Integer arithmetic runs before the float store; for example, 398*18/400 = 7164/400
        // truncates to 17.
        smallTextSize=pRadius*18/400;
        normalTextSize=pRadius*26/400;
        bigTextSize=pRadius*36/400;
        resultTextSize=pRadius*80/400;
        
        // The radius shrinks by 1.1 times adOffset only after the text sizes are fixed, so the
        // text does not shrink with it. The compound assignment truncates the double back to int;
        // for example, adOffset 50 turns 398 into 343.
        pRadius-=((ONProtractorActivity)context).adOffset*1.1;
        px = screenWidth/2;
        py = offset;
        // Example: pRadius 343 gives secondRadius 240 and thirdRadius 51.
        secondRadius=(int)(pRadius*0.7f);
        thirdRadius=(int)(pRadius*0.15f);
        smallLine=(int)(pRadius*0.07);
        normalLine=(int)(pRadius*0.105);
        bigLine=(int)(pRadius*0.14);
        secondBigLine=(int)(pRadius*0.055);
       secondSmallLine=(int)(pRadius*0.035);

        protractorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	protractorLinePaint.setStrokeWidth(2f);
    	protractorLinePaint.setStyle(Paint.Style.STROKE);
        protractorLinePaint.setColor(textColorCode);
 
        resultAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        resultAreaPaint.setStyle(Paint.Style.FILL);
        // Translucent grey that shades the sector between the two lines.
        resultAreaPaint.setColor(0x33777777);

        greyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	greyPaint.setStrokeWidth(1f);
    	greyPaint.setStyle(Paint.Style.STROKE);
        greyPaint.setColor(0xFF999999); 
        
        angleLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        angleLinePaint.setStrokeWidth(lineWidth);
        angleLinePaint.setStyle(Paint.Style.STROKE);
        angleLinePaint.setColor(lineColorCode);
        
        themeColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        themeColorPaint.setStyle(Paint.Style.FILL);
        themeColorPaint.setColor(themeColorCode);
        
        whiteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setColor(0xFFFFFFFF);
        
        smallNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallNumberPaint.setTextSize(smallTextSize);
        smallNumberPaint.setColor(textColorCode);

        normalNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
       normalNumberPaint.setTextSize(normalTextSize);
       normalNumberPaint.setTypeface(Typeface.create("null", Typeface.BOLD));
       normalNumberPaint.setColor(textColorCode);
       
       bigNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
       bigNumberPaint.setTextSize(bigTextSize);
       bigNumberPaint.setTypeface(Typeface.create("null", Typeface.BOLD));
       bigNumberPaint.setColor(textColorCode);
       
       resultTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
       resultTextPaint.setTextSize(resultTextSize);
       resultTextPaint.setTypeface(Typeface.create("null", Typeface.BOLD));
       resultTextPaint.setColor(textColorCode);
       
       lockedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
       lockedTextPaint.setTextSize(bigTextSize);
       lockedTextPaint.setTypeface(Typeface.create("null", Typeface.BOLD));
       // A negative skew slants the glyphs to the right, giving an italic look.
       lockedTextPaint.setTextSkewX(-0.25f);
       lockedTextPaint.setColor(textColorCode);
       
       verticalityTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
       verticalityTextPaint.setTextSize(normalTextSize);
       verticalityTextPaint.setTextSkewX(-0.25f);
       verticalityTextPaint.setColor(textColorCode);
       
       // Used only for the arrow bitmap, which is rotated every frame, so bitmap filtering keeps
       // it smooth.
       smoothPaint = new Paint();
       smoothPaint.setAntiAlias(true);
       smoothPaint.setFilterBitmap(true);
       smoothPaint.setDither(true);
       
       
       Resources res=context.getResources();
       // Each bitmap is decoded at resource size and then replaced by a copy scaled to the button
       // size, so drawing needs no scaling beyond the rectangle.
       bit_flash=BitmapFactory.decodeResource(res, R.drawable.btn_flash);
       bit_flash=Bitmap.createScaledBitmap(bit_flash, btnWidth, btnHeight, true);
       bit_flash_selected=BitmapFactory.decodeResource(res, R.drawable.btn_flash_selected);
       bit_flash_selected=Bitmap.createScaledBitmap(bit_flash_selected, btnWidth, btnHeight, true);
       bit_mode=BitmapFactory.decodeResource(res, R.drawable.btn_mode);
       bit_mode=Bitmap.createScaledBitmap(bit_mode, btnWidth, btnHeight, true);
       bit_mode_selected=BitmapFactory.decodeResource(res, R.drawable.btn_mode_selected);
       bit_mode_selected=Bitmap.createScaledBitmap(bit_mode_selected, btnWidth, btnHeight, true);
       bit_lock=BitmapFactory.decodeResource(res, R.drawable.btn_lock);
       bit_lock=Bitmap.createScaledBitmap(bit_lock, btnWidth, btnHeight, true);
       bit_unlock=BitmapFactory.decodeResource(res, R.drawable.btn_unlock_selected);
       bit_unlock=Bitmap.createScaledBitmap(bit_unlock, btnWidth, btnHeight, true);
       bit_menu=BitmapFactory.decodeResource(res, R.drawable.btn_menu);
       // Scaled to 5/6 of a button, which matches the size of menuRect below.
       bit_menu=Bitmap.createScaledBitmap(bit_menu, btnWidth*5/6, btnHeight*5/6, true);
       bit_arrow=BitmapFactory.decodeResource(res, R.drawable.sensor_arrow);
       // Scaled to the full diameter, because sensor mode draws it into protractorRect.
       bit_arrow=Bitmap.createScaledBitmap(bit_arrow, pRadius*2, pRadius*2, true);
       
       
       // The flash button sits at the left edge, one row above the bottom, and is raised by
       // adOffset. The lock, mode and menu rectangles below are not raised.
       int flashLeft=(screenHeight/60);
       int flashTop=screenHeight-btnHeight*2-((ONProtractorActivity)context).adOffset;
       int flashRight=(screenHeight/60)+btnWidth;
       int flashBottom = screenHeight-btnHeight*1-((ONProtractorActivity)context).adOffset;
       flashRect=new Rect(flashLeft,flashTop,flashRight,flashBottom);
       // lockRect is the right-most cell of the second row from the bottom; modeRect is the second
       // cell from the right in the bottom row.
       lockRect=new Rect(screenWidth-btnWidth,screenHeight-btnHeight*2,screenWidth,screenHeight-btnHeight*1);
       modeRect=new Rect(screenWidth-btnWidth*2,screenHeight-btnHeight*1,screenWidth-btnWidth,screenHeight);
       // Centred in the bottom-right cell with a half-width of 5/12 of a button, which makes it
       // 5/6 of a button wide.
       int menuLeft=screenWidth-(btnWidth/2)-((btnWidth*5)/12);
       int menuTop=screenHeight-(btnHeight/2)-((btnHeight*5)/12);
       int menuRight=screenWidth-(btnWidth/2)+((btnWidth*5)/12);
       int menuBottom=screenHeight-(btnHeight/2)+((btnHeight*5)/12);
       menuRect=new Rect(menuLeft,menuTop,menuRight,menuBottom);
       
       // Squares of side 2r around the pivot, as drawArc requires an oval's bounds.
       float protractorLeft=(px-pRadius);
       float protractorTop=(py-pRadius);
       float protractorRight=(px+pRadius);
       float protractorBottom=(py+pRadius);
       protractorRect=new RectF(protractorLeft,protractorTop,protractorRight,protractorBottom);
       float secondLeft=(px-secondRadius);
       float secondTop=(py-secondRadius);
       float secondRight=(px+secondRadius);
       float secondBottom=(py+secondRadius);
       secondRect=new RectF(secondLeft,secondTop,secondRight,secondBottom);
       float thirdLeft=(px-thirdRadius);
       float thirdTop=(py-thirdRadius);
       float thirdRight=(px+thirdRadius);
       float thirdBottom=(py+thirdRadius);
       thirdRect=new RectF(thirdLeft,thirdTop,thirdRight,thirdBottom);

    }
          
    @Override
    public void onDraw(Canvas canvas) {
    	// Layers are painted back to front: theme background, white inner disc, the selected
    	// sector, the white hub, outlines, ticks, lines, text and buttons. This rectangle fills
    	// the band above the pivot, across the protractor's width.
    	Rect rect = new Rect(px-pRadius, 0, px+pRadius, offset);
    	canvas.drawRect(rect,themeColorPaint);
    	// Start 0 with a sweep of 180 is the lower half, because drawArc measures angles clockwise
    	// from +x and y grows downward.
    	canvas.drawArc(protractorRect, 0, 180, true, themeColorPaint);
    	
    	canvas.drawArc(secondRect, 0, 180, true, whiteFillPaint);
    	
        //draw angle lines
        if(!sensorMode){
        	// Fills from the right line clockwise to the left line. For example, left 0 and right
        	// 120 start at 60 degrees below the right horizontal and sweep 120 to the left edge.
        	// The hub drawn next covers the sector's centre.
        	canvas.drawArc(secondRect, 180-angleRightLine, angleRightLine-angleLeftLine, true, resultAreaPaint);
        }
    	
        canvas.drawArc(thirdRect, 0, 180, true, whiteFillPaint);
    	// The outer and hub arcs are drawn without centre lines; the inner arc is drawn with them,
    	// which draws the straight edge along the pivot row.
    	canvas.drawArc(protractorRect, 0, 180, false, protractorLinePaint);
    	canvas.drawArc(secondRect, 0, 180, true, protractorLinePaint);
    	canvas.drawArc(thirdRect, 0, 180, false, protractorLinePaint);
         
        //draw top middle straight line
        canvas.drawLine(px, py, px, py+thirdRadius, protractorLinePaint);
                
        //draw digits
        
        for(int angle=0;angle<=180;angle++)
        {
        	// Each pass rotates the canvas by 90 - angle about the pivot, so every mark is drawn
        	// as a vertical segment along +y. save and restore keep the rotations from adding up
        	// across passes.
        	canvas.save();
        	canvas.rotate(90-angle, px, py);
        	// 90 gets the largest label and the longest tick.
        	if(angle==90)
        	{
        		bigTextWidth=bigNumberPaint.measureText(angle+"");
        		//draw angle number
        		canvas.drawText(angle+"", px-(bigTextWidth/2), py+pRadius-bigLine-((screenHeight*9)/480), bigNumberPaint);
        		//draw down line
        		canvas.drawLine(px, py+pRadius, px, py+pRadius-bigLine, protractorLinePaint);
        		//draw middle small arc
        		//middle line
        		canvas.drawLine(px, py+secondRadius, px, py+secondRadius+secondBigLine, protractorLinePaint);
        		// In sensor mode the 90 radial is drawn in the scale colour instead of grey, and
        		// serves as the upright reference.
        		if(!sensorMode)
        			canvas.drawLine(px, py+secondRadius, px, py+thirdRadius, greyPaint);
        		else
        			canvas.drawLine(px, py+secondRadius, px, py+thirdRadius, protractorLinePaint);
        	}
        	else if(angle%30==0)//0, 30, 60, 120, 150, 180
        	{
        		// The outer ring shows the angle and the inner ring shows 180 minus it, so the
        		// scale reads from either side; at 30, these are 30 and 150.
        		String degree=""+angle;
        		smallTextWidth=smallNumberPaint.measureText(degree);
        		// drawText takes a baseline y, so the outer label sits just inside its tick.
        		canvas.drawText(degree, px-(smallTextWidth/2), py+pRadius-normalLine-((screenHeight*7)/480), smallNumberPaint);
        		
        		degree=""+(180-angle);
        		smallTextWidth=smallNumberPaint.measureText(degree);
        		// Adding the text size moves the inner label's baseline below the inner tick,
        		// keeping the glyphs clear of it.
        		canvas.drawText(degree, px-(smallTextWidth/2), py+secondRadius+secondBigLine+smallNumberPaint.getTextSize(), smallNumberPaint);
        		
        		//draw down line
        		canvas.drawLine(px, py+pRadius, px, py+pRadius-normalLine, protractorLinePaint);
        		//draw middle small arc
        		canvas.drawLine(px, py+secondRadius, px, py+secondRadius+secondBigLine, protractorLinePaint);
        		canvas.drawLine(px, py+secondRadius, px, py+thirdRadius, greyPaint);
        	}
        	else if(angle%10==0)//10,20,40,50,70,80,100,110,130,140,160,170
        	{
        		String degree=""+angle;
        		smallTextWidth=smallNumberPaint.measureText(degree);
        		canvas.drawText(degree, px-(smallTextWidth/2), py+pRadius-normalLine-((screenHeight*7)/480), smallNumberPaint);
        		
        		degree=""+(180-angle);
        		smallTextWidth=smallNumberPaint.measureText(degree);
        		canvas.drawText(degree, px-(smallTextWidth/2), py+secondRadius+secondBigLine+smallNumberPaint.getTextSize(), smallNumberPaint);
        		
        		//draw down line
        		canvas.drawLine(px, py+pRadius, px, py+pRadius-normalLine, protractorLinePaint);
        		//draw middle small arc
        		canvas.drawLine(px, py+secondRadius, px, py+secondRadius+secondSmallLine, protractorLinePaint);
        		if(!(angle==0 || angle==180))
        			canvas.drawLine(px, py+secondRadius, px, py+thirdRadius, greyPaint);
        	}
        	else if(angle%5==0)//5,15,25,35,45,55,65,75,85,95,105,115,125,135,145,155,165,175
        	{
        		//draw down line
        		canvas.drawLine(px, py+pRadius, px, py+pRadius-normalLine, protractorLinePaint);
        		//draw middle small arc
        		canvas.drawLine(px, py+secondRadius, px, py+secondRadius+secondSmallLine, protractorLinePaint);
        	}
        	else//1,2,...
        	{
        		//draw down line
        		canvas.drawLine(px, py+pRadius, px, py+pRadius-smallLine, protractorLinePaint);
        	}
 
        	// Restores the canvas so the next angle's rotation starts unrotated.
        	canvas.restore();
        }
        if(!sensorMode){
            //draw line1
        	canvas.save();
        	// The same rotation as the ticks. In the rotated frame the end point's y is a distance
        	// along the line, not a screen row. With adOffset 0, twice the screen width carries
        	// the line past any edge.
        	canvas.rotate(90-angleLeftLine, px, py);
        	if(((ONProtractorActivity)context).adOffset==0)
        		canvas.drawLine(px, py, px, screenWidth*2, angleLinePaint);
        	else
        		canvas.drawLine(px, py, px, (int)(screenHeight-((ONProtractorActivity)this.context).adOffset*1.1), angleLinePaint);
        	canvas.restore();
        	//draw line2
        	canvas.save();
        	canvas.rotate(90-angleRightLine, px, py);
        	if(((ONProtractorActivity)context).adOffset==0)
        		canvas.drawLine(px, py, px, screenWidth*2, angleLinePaint);
        	else
        		canvas.drawLine(px, py, px, (int)(screenHeight-((ONProtractorActivity)this.context).adOffset*1.1), angleLinePaint);
        	canvas.restore();
        	
        	
        	//draw result
            float result = angleRightLine-angleLeftLine;
            if(unit.equals("rad"))
            	result = (float)(result*Math.PI/180);
            
            // Returns the default locale's number format, so the decimal separator follows the
            // device locale; 2.0944 with 2 digits prints as 2.09.
            NumberFormat decimalFormat = DecimalFormat.getInstance();
            // The decimalPoint preference caps the fraction digits. Sensor mode shows whole
            // degrees, since its readings are rounded to them, and radians with these digits.
            decimalFormat.setMaximumFractionDigits(decimalPoint);
            String resultText= decimalFormat.format(result)+(unit.equals("deg")?"°":"rad");
            
            Rect bounds=new Rect();
            // Measures the ink bounds so the text can be centred: the baseline is placed half the
            // text height below the midpoint between the hub and the inner ring.
            resultTextPaint.getTextBounds(resultText, 0, resultText.length(), bounds);
            int resultTextWidth=bounds.width();
            int resultTextHeight=bounds.height();
            canvas.drawText(resultText, px-resultTextWidth/2, py+thirdRadius+(secondRadius-thirdRadius)/2+resultTextHeight/2, resultTextPaint);
            
        }
        else{
        	canvas.save();
            // Rotates the arrow by -yaw about the pivot; yaw 90 turns it a quarter turn
            // counter-clockwise, and yaw 0 leaves it as drawn.
            canvas.rotate(-yaw, px, py);
            canvas.drawBitmap(bit_arrow, null, protractorRect, smoothPaint);
            canvas.restore();
        	// A fixed vertical reference from the pivot to the inner ring, shown against the
        	// rotating arrow.
        	canvas.drawLine(px, py, px, py+secondRadius, angleLinePaint);
        		
        	
        	//draw result
            float result = yaw;
            if(unit.equals("rad"))
            	result = (float)(yaw*Math.PI/180);
            
            NumberFormat decimalFormat = DecimalFormat.getInstance();
            // With degrees and zero fraction digits, the rounded yaw prints as a whole number.
            decimalFormat.setMaximumFractionDigits(unit.equals("rad")?decimalPoint:0);
            String resultText= decimalFormat.format(result)+(unit.equals("deg")?"°":"rad");
            
            Rect bounds=new Rect();
            resultTextPaint.getTextBounds(resultText, 0, resultText.length(), bounds);
            int resultTextWidth=bounds.width();
            int resultTextHeight=bounds.height();
            canvas.drawText(resultText, px-resultTextWidth/2, py+thirdRadius+(secondRadius-thirdRadius)/2+resultTextHeight/2, resultTextPaint);
            
            //drawVerticality
            canvas.drawText(context.getString(R.string.verticality_string)+decimalFormat.format(90-Math.abs(tilt))+"°", 15, 
            		screenHeight-15-lockedTextPaint.getTextSize()-8-((ONProtractorActivity)this.context).adOffset*1.1f, verticalityTextPaint);
        	
        }
        //check locking. If locking, show the locked text
        if(locking)
        {
        	// The locked label is drawn in the bottom-left corner; the verticality text sits one
        	// text height above it.
        	String lockedString=context.getString(R.string.locked_string);
        	canvas.drawText(lockedString, 15, screenHeight-15-((ONProtractorActivity)this.context).adOffset*1.1f, lockedTextPaint);
        }
        
        //draw mode button
        if(((ONProtractorActivity)context).modeSelecting)
          	canvas.drawBitmap(bit_mode_selected, null, modeRect, null);
        else
        	canvas.drawBitmap(bit_mode, null, modeRect, null);
        //draw lock button
        if(locking)
        	canvas.drawBitmap(bit_unlock, null, lockRect, null);
        else
        	canvas.drawBitmap(bit_lock, null, lockRect, null);
        //draw option button
        canvas.drawBitmap(bit_menu, null, menuRect, null);
        // The flash button is drawn only when the host's mode is 2 or 4, the same test getPressKey
        // applies before it reports a flash tap.
        if(((ONProtractorActivity)context).mode == 2 || ((ONProtractorActivity)context).mode == 4)
        {
            if(!((ONProtractorActivity)context).cameraFlashOn)
               	canvas.drawBitmap(bit_flash, null, flashRect, null);
            else
            	canvas.drawBitmap(bit_flash_selected, null, flashRect, null);
        }
        
    	// Called last; it draws nothing over the protractor.
    	super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base result is ignored. This method always returns true, so the view receives the
        // rest of each gesture.
        super.onTouchEvent(event);
        
        // getAction is compared with the plain codes, so only single-pointer down, move and up
        // events take effect.
        int action = event.getAction();
        
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        //For single point
        if(action == MotionEvent.ACTION_DOWN){
        	//detect what was pressed
        	String keyString;
        	// The order of checks in getPressKey decides which target wins when targets overlap.
        	keyString = getPressKey(x,y);
        	if(keyString.equals("Change Mode"))
        	{
        		if(!((ONProtractorActivity)context).modeSelecting)
        		{
        			((ONProtractorActivity)context).startModeSelection();
        		}
        		else
        		{
        			((ONProtractorActivity)context).stopModeSelection();
        		}
        	}
        	else if (keyString.equals("Locking"))
         	{
        		// Toggles the lock; onDraw then swaps the button bitmap and shows or hides the
        		// locked label.
        		if(!locking)//clicked on lock-icon and before locking
        		{
        			//change button to unlock
        			//activate locking
        			locking=true;
         		}
        		else if(locking)//clicked on lock-icon and locking now
        		{
        			//change button to lock
        			//cancel locking
        			locking=false;
        			
         		}
         	}
        	else if (keyString.equals("Open Menu"))
         	{
        		//open option menu
        		((ONProtractorActivity)context).startMenu();
        	}

         	else if (keyString.equals("Camera Flash"))
         	{
         		((ONProtractorActivity)context).startCameraFlash();
          	}
        	else if(keyString.equals("Left Line"))
        	{
        		// A drag can start only on ACTION_DOWN near a line; moves without it change
        		// nothing.
        		leftLineMoving=true;
        	}
        	else if(keyString.equals("Right Line"))
        	{
         		rightLineMoving=true;
         	}
        }
        if(action == MotionEvent.ACTION_MOVE){
       		if(leftLineMoving&&!locking){
       			// Only touches at or below the pivot row move the line, so acos keeps the angle
       			// between 0 and 180. For example, a touch at (px-100, py+100) has distance 141.4,
       			// and acos(100/141.4) = 45.
       			if(y>=offset){
       				float touchDistance = (float)Math.sqrt(Math.pow(x-px,2)+Math.pow(y-py, 2));
       				angleLeftLine = (float)(Math.acos((px-x)/touchDistance)*180/Math.PI);
   	       			// The left line cannot pass the right. When pushed past it, the left line
   	       			// stops on the right one and the drag switches to the right line, so the same
   	       			// swipe carries on moving the right line.
   	       			if(angleLeftLine > angleRightLine){
   	       				angleLeftLine = angleRightLine;
   	       				leftLineMoving=false;
   	       				rightLineMoving=true;
   	       			}
   	       			// Exactly 180 becomes 179.99, so the left line never sits exactly at the right
   	       			// end.
   	       			if(angleLeftLine==180.0)
   	       				angleLeftLine=180-0.01f;
       			}
       		}
       		else if(rightLineMoving&&!locking){
      			// Unlike the left branch, the crossing and zero checks below run even when the
      			// touch is above the pivot row.
      			if(y>=offset){
      				float touchDistance = (float)Math.sqrt(Math.pow(x-px,2)+Math.pow(y-py, 2));
      				angleRightLine = (float)(Math.acos((px-x)/touchDistance)*180/Math.PI);
      			}
      			// Mirrors the left case: the right line stops on the left one, and the drag
      			// switches to the left line.
      			if(angleLeftLine > angleRightLine){
      				angleRightLine = angleLeftLine;
      				leftLineMoving=true;
      				rightLineMoving=false;
  	       		}
      			// Exactly 0 becomes 0.01, so the right line never sits exactly at the left end.
      			if(angleRightLine==0.0)
      				angleRightLine=0.01f;
       		}
       	}
        // Lifting the finger ends any drag, so the next move needs a fresh ACTION_DOWN near a
        // line.
        if(action == MotionEvent.ACTION_UP){
       		leftLineMoving=false;
       		rightLineMoving=false;
       	}
        // Redraws after every event, including taps that hit nothing.
        invalidate();
         return true;
    }
    
    /**
     * Buttons are checked before lines, and the first match wins. A flash-rect tap outside modes 2
     * and 4 falls through to the line checks. Lines are tested only in line mode, the left line
     * first, so when both are within reach the left one is chosen. Anything else returns
     * "nothing".
     */
    public String getPressKey(int x,int y)
    {
    	if(modeRect.contains(x, y))
    	{
    		return "Change Mode";
    	}
    	else if(lockRect.contains(x, y))
    	{
    		return "Locking";
    	}
    	else if(menuRect.contains(x, y))
    	{
    		return "Open Menu";
    	}
    	else if(flashRect.contains(x,y))
    	{
    		if(((ONProtractorActivity)context).mode==2||((ONProtractorActivity)context).mode==4)
    			return "Camera Flash";
    	}
    	if(!sensorMode){
        	if(checkClickLeftLine(x,y))
        		return "Left Line";
        	if(checkClickRightLine(x, y))
        		return "Right Line";
    	}
    	return "nothing";
    	
    }

    /**
     * Maps the colour names to ARGB codes; an unknown name leaves the previous code in place. The
     * fills are reset to fixed values as well, so this undoes the transparent fills set by
     * cameraColorReset.
     */
    public void setColor(){
    	//set text color
        if(textColorString.equals("Black"))
            textColorCode=Color.BLACK;
        else if(textColorString.equals("Grey"))
            textColorCode=0xFF555555;
        else if(textColorString.equals("White"))
            textColorCode=0xFFFFFFFF;
        else if(textColorString.equals("Red"))
            textColorCode=0xFFFF0000;
        else if(textColorString.equals("Blue"))
            textColorCode=0xFF1F42C2;
        else if(textColorString.equals("Green"))
            textColorCode=0xFF5DAE21;
        else if(textColorString.equals("Yellow"))
            textColorCode=0xFFFFF1B1;
        //set line color
        if(lineColorString.equals("Red"))
        	lineColorCode=0xFFFF0000;
        else if(lineColorString.equals("Blue"))
        	lineColorCode=0xFF1F42C2;
        else if(lineColorString.equals("Green"))
        	lineColorCode=0xFF5DAE21;
        else if(lineColorString.equals("Yellow"))
        	lineColorCode=0xFFFFF1B1;
        else if(lineColorString.equals("Grey"))
        	lineColorCode=0xFF555555;
        else if(lineColorString.equals("Black"))
        	lineColorCode=0xFF000000;
        //set theme color
        if(themeColorString.equals("Black"))
        	themeColorCode=0xFF000000;
        else if(themeColorString.equals("Grey"))
        	themeColorCode=0x66777777;
        else if(themeColorString.equals("White"))
        	themeColorCode=0xFFFFFFFF;
        else if(themeColorString.equals("Light Yellow"))
        	themeColorCode=0xFFFFFCCB;
        else if(themeColorString.equals("Light Green"))
        	themeColorCode=0xFFDFFFCB;
        else if(themeColorString.equals("Light Red"))
        	themeColorCode=0xFFFFE1E0;
        else if(themeColorString.equals("Light Blue"))
        	themeColorCode=0xFFDCECFF;
        
    	//apply colors to the paints
        if(protractorLinePaint!=null)
        	protractorLinePaint.setColor(textColorCode);
        if(resultAreaPaint!=null)
        	resultAreaPaint.setColor(0x33777777);
        if(angleLinePaint!=null)
        	angleLinePaint.setColor(lineColorCode);
        if(whiteFillPaint!=null)
        	whiteFillPaint.setColor(0xFFFFFFFF);
        if(themeColorPaint!=null)
        	themeColorPaint.setColor(themeColorCode);
        if(smallNumberPaint!=null)
        	smallNumberPaint.setColor(textColorCode);
        if(normalNumberPaint!=null)
        	normalNumberPaint.setColor(textColorCode);
        if(bigNumberPaint!=null)
        	bigNumberPaint.setColor(textColorCode);
        if(resultTextPaint!=null)
        	resultTextPaint.setColor(textColorCode);
        if(lockedTextPaint!=null)
        	lockedTextPaint.setColor(textColorCode);
        if(verticalityTextPaint!=null)
        	verticalityTextPaint.setColor(textColorCode);
     }
    /**
     * Tests the perpendicular distance from the touch to the full line through the pivot at
     * angleLeftLine, with a 30-pixel tolerance. The direction (-cos a, sin a) gives the slope -tan
     * a. For example, at 45 degrees a touch at (px-50, py+60) gives |50 - 60| / sqrt 2 = 7.07, so
     * it counts as a hit.
     */
    public boolean checkClickLeftLine(int x,int y){
    	float m,a,b,c,d;
    	if(angleLeftLine!=90){
			m = (float) -Math.tan(angleLeftLine*Math.PI/180);
			a=m;
			b=-1f;
			c=py-m*px;
			
			//distance from the touch point to the line a*x+b*y+c=0
			d=Math.abs((a*x+b*y+c)/(float)Math.sqrt(Math.pow(a, 2)+Math.pow(b, 2)));
			if(d<30)
				return true;
		} else if(angleLeftLine == 90){
			// At exactly 90 the tangent is unusable, so the line is vertical and the distance is
			// simply the horizontal offset from px.
			d = Math.abs(x-px);
			if(d<30)
				return true;
		}
		return false;
    }
    /**
     * Same test as checkClickLeftLine, applied to angleRightLine.
     */
    public boolean checkClickRightLine(int x,int y){
    	float m,a,b,c,d;
    	if(angleRightLine!=90){
			m = (float) -Math.tan(angleRightLine*Math.PI/180);
			a=m;
			b=-1f;
			c=py-m*px;
			
			//distance from the touch point to the line a*x+b*y+c=0
			d=Math.abs((a*x+b*y+c)/(float)Math.sqrt(Math.pow(a, 2)+Math.pow(b, 2)));
			if(d<30)
				return true;
		} else if(angleRightLine == 90){
			d = Math.abs(x-px);
			if(d<30)
				return true;
		}
		return false;
    }
    /**
     * Re-reads the same preferences as the constructor and re-applies the colours and stroke
     * width. The geometry and text sizes are left as they are.
     */
    public void renewData(){
    	unit=pref.getString("AngleUnitPref", "deg");
    	lineWidth=Integer.parseInt(pref.getString("LineWidthPref", "2"));
    	decimalPoint=Integer.parseInt(pref.getString("DecimalPointPref", "2"));
    	themeColorString = pref.getString("ThemePref", "Grey");
    	lineColorString = pref.getString("LineColorPref", "Red");
    	textColorString = pref.getString("TextColorPref", "Black");
    	setColor();
    	if(angleLinePaint!=null)
    		angleLinePaint.setStrokeWidth(lineWidth);
    	invalidate();
    }
    
    /**
     * Makes the theme and white fills fully transparent, so only the scale, text, lines and
     * buttons show over whatever lies behind the view. It also lightens the sector and thickens
     * the angle lines by one pixel. A later setColor call restores the fills.
     */
    public void cameraColorReset(){
    	if(resultAreaPaint!=null)
        	resultAreaPaint.setColor(0x22666666);
        if(angleLinePaint!=null)
        	angleLinePaint.setColor(lineColorCode);
        if(whiteFillPaint!=null)
        	whiteFillPaint.setColor(0x00FFFFFF);
        if(themeColorPaint!=null)
        	themeColorPaint.setColor(0x00FFFFFF); 
        if(angleLinePaint!=null)
        	angleLinePaint.setStrokeWidth(lineWidth+1);
    	invalidate();
    }
    /**
     * Only "Sensor Mode" and "Line Mode" are recognised; other strings change nothing. The
     * sensorMode guard keeps repeated calls from registering or unregistering the listener twice.
     * onDraw and getPressKey pick their behaviour from sensorMode.
     */
    public void changeMode(String mode){
		if(mode.equals("Sensor Mode")){
			if(!sensorMode){
				SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
				Sensor accelerometer  =sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// SENSOR_DELAY_FASTEST delivers readings as often as the device allows, and each
				// accepted reading triggers a redraw.
				sensorManager.registerListener(accelerateListener,accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
				sensorMode=true;
			}
		}else if(mode.equals("Line Mode")){
			if(sensorMode){
				SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
				Sensor accelerometer  =sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				sensorManager.unregisterListener(accelerateListener, accelerometer);
				sensorMode=false;
			}
		}
    }
    /**
     * Repeats the constructor's radius, pivot, rectangle and arrow computations with the host's
     * current adOffset. Only flashRect among the buttons is rebuilt. No invalidate is called, so
     * the new layout appears on the next redraw.
     */
    public void updateData(){
    	int flashLeft=(screenHeight/60);
       int flashTop=screenHeight-btnHeight*2-((ONProtractorActivity)context).adOffset;
       int flashRight=(screenHeight/60)+btnWidth;
       int flashBottom = screenHeight-btnHeight*1-((ONProtractorActivity)context).adOffset;
       flashRect=new Rect(flashLeft,flashTop,flashRight,flashBottom);
       
    	if(screenHeight-offset > screenWidth/2)
        {
        	pRadius=screenWidth/2-2;
        }
        else if(screenHeight-offset < screenWidth/2)
        {
        	pRadius=screenHeight-offset-2;
        }
        else if(screenHeight-offset == screenWidth/2)
        {
        	pRadius=screenHeight-offset-2;
        }
        directionalOffset=screenHeight/24;
        smallTextSize=pRadius*18/400;
        normalTextSize=pRadius*26/400;
        bigTextSize=pRadius*36/400;
        resultTextSize=pRadius*80/400;
        pRadius-=((ONProtractorActivity)context).adOffset*1.1;
        px = screenWidth/2;
        py = offset;
        secondRadius=(int)(pRadius*0.7f);
        thirdRadius=(int)(pRadius*0.15f);
        smallLine=(int)(pRadius*0.07);
        normalLine=(int)(pRadius*0.105);
        bigLine=(int)(pRadius*0.14);
        secondBigLine=(int)(pRadius*0.055);
       secondSmallLine=(int)(pRadius*0.035);
       
       // The arrow is decoded again rather than rescaled from the old copy, because its size
       // follows the new pRadius.
       bit_arrow=BitmapFactory.decodeResource(context.getResources(), R.drawable.sensor_arrow);
       bit_arrow=Bitmap.createScaledBitmap(bit_arrow, pRadius*2, pRadius*2, true);
       
       float protractorLeft=(px-pRadius);
       float protractorTop=(py-pRadius);
       float protractorRight=(px+pRadius);
       float protractorBottom=(py+pRadius);
       protractorRect=new RectF(protractorLeft,protractorTop,protractorRight,protractorBottom);
       float secondLeft=(px-secondRadius);
       float secondTop=(py-secondRadius);
       float secondRight=(px+secondRadius);
       float secondBottom=(py+secondRadius);
       secondRect=new RectF(secondLeft,secondTop,secondRight,secondBottom);
       float thirdLeft=(px-thirdRadius);
       float thirdTop=(py-thirdRadius);
       float thirdRight=(px+thirdRadius);
       float thirdBottom=(py+thirdRadius);
       thirdRect=new RectF(thirdLeft,thirdTop,thirdRight,thirdBottom);
    }
    
}
