/*
 * Chooses an EGL configuration for a GLSurfaceView. The constructor turns the display's pixel
 * format into minimum red, green, blue and alpha sizes. chooseConfig then asks EGL for every
 * window-capable ES 1 or ES 2 config and keeps the smallest one that still meets those minimums
 * plus the requested depth and stencil. If EGL reports no matches, a depth-only query is used
 * instead. If configs were listed but none qualifies, a RuntimeException is thrown.
 */
package com.fenvatix.earthify3d.utils;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.Display;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class CustomEGLConfig implements GLSurfaceView.EGLConfigChooser {

    /**
     * Minimum channel, depth and stencil sizes a config must reach to be chosen.
     */
    protected int mRedSize;
    protected int mGreenSize;
    protected int mBlueSize;
    protected int mAlphaSize;
    protected int mDepthSize;
    protected int mStencilSize;

    /**
     * Selects the ES 2 or ES 1 attribute list in chooseConfig.
     */
    protected boolean openGL2;
    
    /**
     * Minimal attribute lists: the ES 2 or ES 1 renderable type, plus window surfaces with no
     * transparency. The trailing EGL_NONE ends each list.
     */
    private static int mMinimumSpec2[] = new int[] {
        EGL10.EGL_RENDERABLE_TYPE, CustomEGLConfig.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
        EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE,
        EGL10.EGL_NONE
        };
    private static int mMinimumSpec1[] = new int[] {
        EGL10.EGL_RENDERABLE_TYPE, CustomEGLConfig.EGL_OPENGL_ES1_BIT,
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
        EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE,
        EGL10.EGL_NONE
        };
    
    //Constants for GL versions
    private static final int EGL_OPENGL_ES1_BIT = 1;
    /**
     * These are the EGL_RENDERABLE_TYPE bits, defined here because EGL10 lacks them. As
     * compile-time constants they are inlined, so the arrays above get their values even though
     * they are declared first.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    
    public CustomEGLConfig(int depth, int stencil, boolean useOpenGl2, Display display) {
    	
        //Get the current display pixel format
        int pixelFormat;
        
        // A null display throws NullPointerException here, and RGBA_8888 is assumed instead.
        try {
        	pixelFormat = display.getPixelFormat();
    	} catch(NullPointerException e) {
    		e.printStackTrace();
    		pixelFormat = PixelFormat.RGBA_8888;
    	}
    	
        //Pass current display pixel format into PixelFormat.getPixelFormatInfo function
        int redSize = 8;
        int greenSize = 8;
        int blueSize = 8;
        int alphaSize = 8;
        PixelFormat info;
        // Formats of zero or below, such as PixelFormat.UNKNOWN, keep the 8-bit defaults. For
        // example, RGB_565 reports 16 bits per pixel and no alpha, which gives 5/6/5 with alpha 0.
        if (pixelFormat > 0){
        	info = new PixelFormat();
        	PixelFormat.getPixelFormatInfo(pixelFormat, info);
        
        	if (PixelFormat.formatHasAlpha(pixelFormat)) {
        		if (info.bitsPerPixel >= 24) {
        			alphaSize = 8;
        		} else {
        			alphaSize = 6;
        		}
        	} else {
        		alphaSize = 0;
        	}

        	if (info.bitsPerPixel >= 24) {
        		redSize = greenSize = blueSize = 8;
        	} else if (info.bitsPerPixel >= 16) {
        		redSize = blueSize = 5;
        		greenSize = 6;
        	} else {
        		redSize = greenSize = blueSize = 4;
        	}
        }

        //Fill class variables with config data
        mRedSize = redSize;
        mGreenSize = greenSize;
        mBlueSize = blueSize;
        mAlphaSize = alphaSize;
        mDepthSize = depth;
        mStencilSize = stencil;
        openGL2 = useOpenGl2;
    }

    /**
     * Scratch buffer shared by every findConfigAttrib call; each value is copied out before the
     * next query overwrites it.
     */
    private int[] mValue = new int[1];
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Get number of matching configurations
       int[] num_config = new int[1];
       if(openGL2) {
           // This first call passes a null array only to count the matching configs into
           // num_config[0].
           egl.eglChooseConfig(display, mMinimumSpec2, null, 0, num_config);
   	} else {
   		egl.eglChooseConfig(display, mMinimumSpec1, null, 0, num_config);
   	}
       int numConfigs = num_config[0];

       if (numConfigs <= 0) {
           // With no matches, EGL is asked for any config with at least 16 depth bits. Its first
           // result is returned without the size checks, and it is null if that query also finds
           // nothing.
           int[] atr = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
           EGLConfig[] config = new EGLConfig[1];
           int[] num = new int[1];
           egl.eglChooseConfig(display, atr, config, 1, num);
           return config[0];
       }

       // Allocate then read the array of minimally matching EGLConfigs
       EGLConfig[] configs = new EGLConfig[numConfigs];
       if(openGL2) {
           egl.eglChooseConfig(display, mMinimumSpec2, configs, numConfigs, num_config);
   	} else {
   		egl.eglChooseConfig(display, mMinimumSpec1, configs, numConfigs, num_config);
   	}
       EGLConfig config = chooseConfig(egl, display, configs);
       if (config == null) {
           throw new RuntimeException("Could not find a matching configuration out of " + configs.length + " available.");
       }

       return config;
   }
    
	/**
	 * A config is kept only if each of its six sizes is at least the minimum and no larger than
	 * the config kept so far, checked in EGL's order. Example with minimums 5/6/5/0 and depth 16:
	 * 8/8/8/8 depth 24 is kept first, then 5/6/5/0 depth 16 replaces it. A later 8/8/8/0 depth 16
	 * cannot replace it, since its red of 8 exceeds 5. The result is null if no config qualifies.
	 */
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        EGLConfig closestConfig = null;
        
        //Initialise with largest number possible
        int closestRedSize = Integer.MAX_VALUE;
        int closestGreenSize = Integer.MAX_VALUE;
        int closestBlueSize = Integer.MAX_VALUE;
        int closestAlphaSize = Integer.MAX_VALUE;
        int closestDepthSize = Integer.MAX_VALUE;
        int closestStencilSize = Integer.MAX_VALUE;
        
        for(EGLConfig currentConfig : configs) {
            int currentRedSize = findConfigAttrib(egl, display, currentConfig, EGL10.EGL_RED_SIZE, 0);
            int currentGreenSize = findConfigAttrib(egl, display, currentConfig, EGL10.EGL_GREEN_SIZE, 0);
            int currentBlueSize = findConfigAttrib(egl, display, currentConfig, EGL10.EGL_BLUE_SIZE, 0);
            int currentAlphaSize = findConfigAttrib(egl, display, currentConfig, EGL10.EGL_ALPHA_SIZE, 0);
            
            int currentDepthSize = findConfigAttrib(egl, display, currentConfig, EGL10.EGL_DEPTH_SIZE, 0);
            int currentStencilSize = findConfigAttrib(egl, display, currentConfig, EGL10.EGL_STENCIL_SIZE, 0);
            
            //Find the closest configuration
            if(currentRedSize <= closestRedSize && 
               currentGreenSize <= closestGreenSize && 
               currentBlueSize <= closestBlueSize && 
               currentAlphaSize <= closestAlphaSize && 
               currentDepthSize <= closestDepthSize && 
               currentStencilSize <= closestStencilSize &&
               currentRedSize >= mRedSize &&
               currentGreenSize >= mGreenSize &&
               currentBlueSize >= mBlueSize &&
               currentAlphaSize >= mAlphaSize &&
               currentDepthSize >= mDepthSize &&
               currentStencilSize >= mStencilSize) {
            	//Find the closest match to the variables passed in to constructor
                closestRedSize = currentRedSize;
                closestGreenSize = currentGreenSize;
                closestBlueSize = currentBlueSize;
                closestAlphaSize = currentAlphaSize;
                closestDepthSize = currentDepthSize;
                closestStencilSize = currentStencilSize;
                closestConfig = currentConfig;
            }
        }
        
        //Return back the closest matching EGL configuration
         return closestConfig;
    }

    private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        // An attribute EGL fails to report returns defaultValue, which is 0 in every call here and
        // fails any nonzero minimum.
        if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
            return mValue[0];
        }
        
        //Default return if config failed
        return defaultValue;
    }
}
