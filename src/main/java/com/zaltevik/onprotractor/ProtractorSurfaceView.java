/*
 * Runs the camera preview behind the protractor on a SurfaceView and controls the torch. The
 * surface callbacks drive the camera: creating the surface opens it, picks a preview size and
 * starts the preview, and destroying the surface stops and releases it. The chosen preview size,
 * the candidate size list and the torch flag are fields of the hosting ONProtractorActivity, so
 * the size is computed once and reused on later surface creations. getBestPreviewSize prefers a
 * size that matches the screen's aspect and covers the screen with the fewest pixels; otherwise it
 * takes the closest aspect among sizes above 80% of the screen's pixel count.
 */
package com.zaltevik.onprotractor;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ProtractorSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Non-null only between a successful open in surfaceCreated and a release in surfaceDestroyed
	 * or destroyCamera; every other method checks it before use.
	 */
	private Camera mCamera; 
	private SurfaceHolder mHolder;
	/**
	 * Must be an ONProtractorActivity; every cast below throws ClassCastException otherwise.
	 */
	private Context  context = null;
	private int      screenWidth = 0;
	private int      screenHeight = 0;
	
	public ProtractorSurfaceView(Context c)
	{
		super(c);
		context = c;
		// Screen size is read once here and used later by getBestPreviewSize to judge aspect and
		// pixel count.
		Display display = ((ONProtractorActivity)context).getWindowManager().getDefaultDisplay();
		screenWidth     = display.getWidth();
		screenHeight    = display.getHeight();
		
		// Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// The push-buffer type is what the legacy Camera preview required before API 11; later
		// platforms ignore it.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * These two constructors only pass through to SurfaceView: they neither register the surface
	 * callback nor record the context or screen size.
	 */
	public ProtractorSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ProtractorSurfaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		try 
		{
			mCamera = android.hardware.Camera.open();
			mCamera.setPreviewDisplay(holder);

			Camera.Parameters parameters = mCamera.getParameters();
			// Either dimension at zero means no size has been chosen yet; otherwise the activity's
			// earlier choice is reused without querying the camera's sizes again.
			if(   ((ONProtractorActivity)context).previewSizeWidth == 0
				||((ONProtractorActivity)context).previewSizeHeight == 0 
			   )
			{
				((ONProtractorActivity)context).previewSizeList = parameters.getSupportedPreviewSizes();
				// getBestPreviewSize reads the size list from the activity, so the list must be
				// stored on the line above first.
				Camera.Size previewSize = getBestPreviewSize();
				((ONProtractorActivity)context).previewSizeWidth = previewSize.width;
				((ONProtractorActivity)context).previewSizeHeight = previewSize.height;
				((ONProtractorActivity)context).recordUsedPreviewSize();					
			}
			parameters.setPreviewSize(((ONProtractorActivity)context).previewSizeWidth, ((ONProtractorActivity)context).previewSizeHeight);
			
			// Parameters take effect only through setParameters, which must come before
			// startPreview so the preview opens at the chosen size.
			mCamera.setParameters(parameters);
			mCamera.startPreview();
		} 
		catch(Exception e)
		{
			// The camera is released only if open succeeded, so a later open can get it. An empty
			// supported-size list makes getBestPreviewSize throw, and that failure also ends up
			// here.
			if (mCamera != null)
			{
				mCamera.release();
				mCamera = null;
				e.printStackTrace();
			}
			Toast.makeText(context, context.getString(R.string.fail_to_connect_to_camera),Toast.LENGTH_LONG).show();
			Toast.makeText(context, context.getString(R.string.fail_to_connect_to_camera),Toast.LENGTH_LONG).show();
			((ONProtractorActivity)context).disableRatingPopupInFuture();			
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{		
		// Releasing the camera turns off the torch, so the activity's flag is cleared to match.
		if (mCamera != null)
		{
			// Call stopPreview() to stop updating the preview surface.
			mCamera.stopPreview();
			mCamera.release();	
			mCamera = null;
			((ONProtractorActivity)context).cameraFlashOn = false;
		}
	}
	
	/**
	 * Same teardown as surfaceDestroyed, but it leaves the activity's cameraFlashOn flag as it is;
	 * with no open camera it does nothing.
	 */
	public void destroyCamera()
	{
		if (mCamera != null)
		{
			// Call stopPreview() to stop updating the preview surface.
			mCamera.stopPreview();
			mCamera.release();	
			mCamera = null;
		}
	}


	public void onFlashLight()
	{
		if(mCamera!=null)
		{
			try
			{
				// Preview is stopped around the parameter change and restarted once, even when the
				// change fails.
				mCamera.stopPreview();
				// The activity's flag becomes true only after setParameters and the restart both
				// complete; any exception skips it and shows a toast instead.
				Camera.Parameters p = mCamera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				try
				{
					mCamera.setParameters(p);
				}
				finally
				{
					mCamera.startPreview();
				}
			    ((ONProtractorActivity)context).cameraFlashOn = true;
			}
			catch(Exception e)
			{
				Toast.makeText(context, context.getString(R.string.fail_to_switch_on_flash_light),Toast.LENGTH_SHORT).show();
				((ONProtractorActivity)context).disableRatingPopupInFuture();
			}	
		}
	}
		
	/**
	 * Mirrors onFlashLight with FLASH_MODE_OFF; a failure leaves the flag unchanged and shows no
	 * toast, and with no camera nothing happens.
	 */
	public void offFlashLight()
	{
		if(mCamera!=null)
		{
			try
			{
				mCamera.stopPreview();
				Camera.Parameters p = mCamera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				try
				{
					mCamera.setParameters(p);
				}
				finally
				{
					mCamera.startPreview();
				}
				((ONProtractorActivity)context).cameraFlashOn = false;
			}
			catch(Exception e)
			{
				((ONProtractorActivity)context).disableRatingPopupInFuture();
			}	
		}
	}
	public Camera.Size getBestPreviewSize()
	{
		Camera.Size usedPreviewSize = null;
		List<Camera.Size> previewSizes = ((ONProtractorActivity)context).previewSizeList;                   
		// The screen ratio is height over width, while each preview ratio below is width over
		// height. So a landscape preview such as 1920x1080 matches a portrait screen of 1080x1920,
		// both giving about 1.78.
		float screenHeightWidthRatio = (float)screenHeight/(float)screenWidth;
		float screenTotalPixel       = screenHeight*screenWidth;
		int   i;
		/**
		* List<Integer>: record indexes of all preview sizes which has same ratio 
		* of screenHeight and screenWidth.
		**/
		ArrayList<Float>   ratioDistanceList;
		ArrayList<Float>   previewTotalPixelList;
		ArrayList<Integer> sameScreenRatioPreviewSizeList;

		ratioDistanceList                 = new ArrayList<Float>(5);
		previewTotalPixelList             = new ArrayList<Float>(5);
		sameScreenRatioPreviewSizeList    = new ArrayList<Integer>(5);          
		
		for(i = 0; i < previewSizes.size(); i++)
		{
			int   tmpPreviewWidth       = previewSizes.get(i).width;
			int   tmpPreviewHeight      = previewSizes.get(i).height;
			float tmpPreviewHeightWidthRatio = (float)tmpPreviewWidth/(float)tmpPreviewHeight;
			float tmpRatioDistance      = Math.abs(tmpPreviewHeightWidthRatio - screenHeightWidthRatio);  

			ratioDistanceList.add(tmpRatioDistance);
		                
			float tmpTotalPixel = tmpPreviewWidth*tmpPreviewHeight;
			previewTotalPixelList.add(tmpTotalPixel);

			// Integer cross-multiplication tests for an exact ratio match without float rounding.
			// On a 1080x1920 screen, 1920x1080 passes (1080*1920 == 1920*1080, and its 2073600
			// pixels meet the screen's 2073600). 1280x720 has the same ratio but only 921600
			// pixels, so it is left out.
			if(     (screenWidth * tmpPreviewWidth) == (screenHeight * tmpPreviewHeight)
				    &&(tmpTotalPixel >= screenTotalPixel)  
			  )
			  {
				  sameScreenRatioPreviewSizeList.add(i);
			  }         
		}
		
		// Among exact-ratio sizes at least as large as the screen, the one with the fewest pixels
		// wins; ties keep the earlier index.
		if(sameScreenRatioPreviewSizeList.size() > 0)
		{
		                /**
		                * select the preview size with smallest pixels
		                * */
		               int       smallestPixelIndex = sameScreenRatioPreviewSizeList.get(0);
		               for(i = 1; i < sameScreenRatioPreviewSizeList.size(); i++)
		               {
		                       int tmpIndex = sameScreenRatioPreviewSizeList.get(i);
		                       if(previewTotalPixelList.get(tmpIndex) < previewTotalPixelList.get(smallestPixelIndex))                                 
		                               smallestPixelIndex = tmpIndex;                          
		               }
		        
		               usedPreviewSize = previewSizes.get(smallestPixelIndex);                                                              
		}      
		else
		{
			/**
		               * Can not find a preview size with same with screen ratio,
		                * so the protractor might be distorted, select the preview size 
		                * which has the most closed ratio with screen ratio.
		                **/
		               int       leastRatioDistanceIndex = 0;
			
		               // Index 0 is the starting pick and gets no pixel check; a later size
		               // replaces it only if it has more than 80% of the screen's pixels and a
		               // strictly smaller ratio distance. For a 1080x1920 screen the threshold is
		               // 1658880 pixels.
		               for(i = 1; i < previewSizes.size(); i++)
		               {
		            	   if(        previewTotalPixelList    .get(i) > (0.8f * screenTotalPixel)
		                       &&(     ratioDistanceList.get(i)< ratioDistanceList.get(leastRatioDistanceIndex)
		                       ))
		                   {
		                           leastRatioDistanceIndex = i;
		                   }
		               }
	
			usedPreviewSize = previewSizes.get(leastRatioDistanceIndex);                                                         
		               
		}
	return usedPreviewSize;
	}	
}
