/*
 * Caches the default display's size, an adjusted density and the status bar height, and offers
 * window full-screen toggles and density rewriting for a Resources object. A single instance,
 * built by getInstance with the first Context given, fills its fields through
 * updateDisplayMetrics, and each getter re-runs that method while its field is still 0. The static
 * adaptDensity and adaptDensityDpi map a pixel width onto fixed buckets at 480, 720 and 1080.
 * adaptResources writes the adapted values into a Resources object's metrics through
 * adpatResources. getScreenSize combines the cached width with getRealScreenHeight to estimate the
 * diagonal in inches.
 */
package com.tencent.tms.qube.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.tms.utils.PublicDeviceUtils;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import qrom.component.log.QRomLog;

/**
 * Manager for screen layout constriants.  
 *
 */
public class QubeDisplayManager {
	/**
	 * Used only when the status bar height cannot be read: 19 and 38 are taken as raw pixels,
	 * while 25 is multiplied by the adapted density.
	 */
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

	public static final int DEFAULT_FONT_SIZE = 14;
	
	/**
	 * The values are 0, 2 and 4, distinct bits, so each non-normal state can be tested with a
	 * mask.
	 */
	public static final class ScreenState
	{
		public static final int NORMAL_SCREEN = 0;
		public static final int LANDSCAPE_SCREEN = 1 << 1;
		public static final int PORTRAIT_SCREEN = 1 << 2;
	}
	
	/** 横向屏幕 */
	public static final int ORI_LANDSCAPE = 1;
	
	public static final int ORI_PORTRAIT = 0;
	
	private Context mContext = null;
	private static QubeDisplayManager sInstance = null;
	
	private int mScreenWidth = 0;				// 手机屏幕实际宽
	private int mScreenHeight = 0;				// 手机屏幕实际高
	/**
	 * Holds adaptDensity's result, not the raw system density, so from 480 pixels of width upward
	 * it is at least that width's bucket value.
	 */
	private float mScreenDensity = 0;			// 密度比例
	
	private int mDrawingWidth = 0;				// 手机安全绘制宽
	private int mDrawingHeight = 0;				// 手机安全绘制高
	
	private int mStatusbarHeight = 0;			// 手机状态栏的高
	
	private int mScreenDensityDpi = 0;
	
	public static final float DENSITY_MX3 = 2.5f;
	public static final float DENSITY_H = 1.5f;
	public static final float DENSITY_XH = 2f;
	public static final float DENSITY_XXH = 3f;

	/**
	 * Width thresholds for the density buckets: at least 480, 720 or 1080 pixels selects 1.5, 2 or
	 * 3.
	 */
	public static final float WIDTH_H = 480f;
	public static final float WIDTH_XH = 720f;
	public static final float WIDTH_XXH = 1080f;

	/**
	 * Cache for the static getAdaptedDensity(Context); 0 or less means not yet computed, so a
	 * failed lookup is retried on the next call.
	 */
	private static float sAdaptedDensity = 0;
	
	private QubeDisplayManager(Context con)
	{
		mContext = con;
		updateDisplayMetrics();
	}
	
	/**
	 * The first call keeps its Context for every later system service lookup; later calls ignore
	 * their argument.
	 */
	public static QubeDisplayManager getInstance(Context con)
	{
		if(sInstance == null){
			sInstance = new QubeDisplayManager(con);
		}
		return sInstance;
	}
	
	/**
	 * 更新屏幕尺寸信息
	 */
	public void updateDisplayMetrics(){
		// If the window service or display is missing, nothing is written and the fields keep
		// their values, so the lazy getters try again later.
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		
		if(wm != null)
		{
			DisplayMetrics dm = new DisplayMetrics();
			Display display = wm.getDefaultDisplay();
			if(display != null)
			{
				wm.getDefaultDisplay().getMetrics(dm);
	
				mScreenWidth = dm.widthPixels;
				mScreenHeight = dm.heightPixels;
				// Width 1080 with a system density of 2.75 gives max(3, 2.75) = 3; width 600 with
				// 1.3 gives max(1.5, 1.3) = 1.5.
				mScreenDensity = adaptDensity(dm.widthPixels, dm.density);
				// Unlike the density, the dpi takes the bucket without a max, so a 1080-wide
				// screen reports 480 even when the system reports more.
				mScreenDensityDpi = adaptDensityDpi(dm.widthPixels, dm.densityDpi);
				
				// 获取系统状态栏高,获取失败则使用固定值
				mStatusbarHeight = 0;
				
				// When isPadWithDownStatusbar is true the height stays 0, so the drawing height
				// equals the screen height and getStatusbarHeight re-runs this method on every
				// call.
				if(!PublicDeviceUtils.isPadWithDownStatusbar())
				{
					try 
					{	
						// Looks up the platform's internal status_bar_height dimension id by
						// reflection; any failure is caught and leaves 0 for the fallback below.
						Class<?> c = Class.forName("com.android.internal.R$dimen");
						Field field = c.getDeclaredField("status_bar_height");
						mStatusbarHeight = mContext.getResources().getDimensionPixelSize(field.getInt(null));
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					} 
					
					// Fallback: low and high density take their fixed pixel heights; the others
					// multiply 25 dp by the adapted density, so density 2.0 gives 50 pixels.
					if(mStatusbarHeight == 0)
					{
						switch (dm.densityDpi) {
							case DisplayMetrics.DENSITY_LOW :
								mStatusbarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
								break;
								
							case DisplayMetrics.DENSITY_MEDIUM :
								mStatusbarHeight = (int) (MEDIUM_DPI_STATUS_BAR_HEIGHT * mScreenDensity);
								break;
								
							case DisplayMetrics.DENSITY_HIGH :
								mStatusbarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
								break;
								
							default :
								mStatusbarHeight = (int) (MEDIUM_DPI_STATUS_BAR_HEIGHT * mScreenDensity);
								break;
						}
					}
				}
				
				mDrawingWidth = mScreenWidth;
				// Only the height loses the status bar; the width is the full screen width.
				mDrawingHeight = mScreenHeight - mStatusbarHeight;
			}
		}
	}
	
	/** 获取设备屏幕宽 */ 
	public int getScreenWidth(){
		// A 0 means not loaded; the refresh reloads every field, not just this one.
		if(mScreenWidth == 0)
			updateDisplayMetrics();
		
		return mScreenWidth;
	}
	
	/** 获取设备屏幕高 */
	public int getScreenHeight(){
		if(mScreenHeight == 0)
			updateDisplayMetrics();
		
		return mScreenHeight;
	}

	/**
	 * Screen height from Display.getRealMetrics, falling back to getScreenHeight().
	 */
	public int getRealScreenHeight() {
		// Starts from the cached getMetrics height and replaces it only when the reflective
		// getRealMetrics call succeeds.
		int screenHeight = getScreenHeight();

		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null ){
			Display display = wm.getDefaultDisplay();
			DisplayMetrics realDisplayMetrics= new DisplayMetrics();
			try {
				// On SDK levels where getRealMetrics is absent, the reflective lookup throws, is
				// caught, and the cached height is returned.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ){
					java.lang.reflect.Method mtd = display.getClass().getMethod("getRealMetrics", DisplayMetrics.class);
					mtd.invoke(display, realDisplayMetrics);
					screenHeight = realDisplayMetrics.heightPixels;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return screenHeight;
	}
	
	/** 获取设备屏幕密度比例 */
	public float getScreenDensity(){
		if(mScreenDensity == 0)
			updateDisplayMetrics();
		
		return mScreenDensity;
	}
	
	public float getScreenDensityDpi(){
		if(mScreenDensityDpi == 0)
			updateDisplayMetrics();
		
		return mScreenDensityDpi;
	}
	
	
	/** 获取设备安全绘制宽，去除状态栏在屏幕最上方。*/
	public int getDrawingWidth(){
		if(mDrawingWidth == 0)
			updateDisplayMetrics();
		
		return mDrawingWidth;
	}
	
	/** 获取设备安全绘制高，去除状态栏在屏幕最上方。*/
	public int getDrawingHeight(){
		if(mDrawingHeight == 0)
			updateDisplayMetrics();
		
		return mDrawingHeight;
	}
	
	
	/** 动态获取设备状态栏高*/
	public int getStatusbarHeight(){
		if(mStatusbarHeight == 0) // 未获取
			updateDisplayMetrics();

		return mStatusbarHeight;
	}
	
	/** 获取屏幕横向、纵向状态: 0、0+、0++ = 0度; 90、90+、90++ = 90度 */
	public int getScreenRotation(){
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		// Returns one of the Surface.ROTATION_0 to ROTATION_270 values, 0 to 3.
		return wm.getDefaultDisplay().getRotation();
	}	
	
	
	public void hideStatusBar(Context context) {
		// The context must be an Activity here and in showStatusBar and isWindowFullScreen; any
		// other Context throws ClassCastException.
		Window win = ((Activity)context).getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		// Off the isMx3 path, clearing the force flag is what makes isWindowFullScreen report true
		// afterwards.
		if (!PublicDeviceUtils.isMx3) {
			win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
	
	public void showStatusBar(Context context) {
		Window win = ((Activity)context).getWindow();
		if (PublicDeviceUtils.isMx3) {
			int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			win.addFlags(flags);
			
			flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR|
			             WindowManager.LayoutParams.FLAG_FULLSCREEN;
			win.clearFlags(flags);
		}
		else {
			// Both flags are added; off the isMx3 path isWindowFullScreen checks only the force
			// flag, so it reports false after this call.
			win.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN|
			             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	
	public boolean isWindowFullScreen(Context context) {
		Window win = ((Activity)context).getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// The isMx3 path tests FLAG_FULLSCREEN; otherwise any window lacking
		// FLAG_FORCE_NOT_FULLSCREEN counts as full screen, even one that never set
		// FLAG_FULLSCREEN.
		if (PublicDeviceUtils.isMx3) {
			return ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0);	
		}
		return ( (params.flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) <= 0);
	}
	
	/**
	 * 按屏幕宽度选取固定密度，宽度不足480时使用屏幕密度
	 */
	public float getAdaptedDensity() {
		// getScreenDensity is already adapted, so below 480 pixels that value passes through; at
		// or above 480 the bucket wins outright, e.g. width 1080 with density 3.5 gives 3 here but
		// 3.5 from getScreenDensity.
		float screenDensity = getScreenDensity();
		float screenWidth = getScreenWidth();

		float displayDensity = screenDensity;

		if (screenWidth >= WIDTH_XXH) {
			displayDensity = DENSITY_XXH;// 1080P
		} else if (screenWidth >= WIDTH_XH) {
			displayDensity = DENSITY_XH;// 720P
		} else if (screenWidth >= WIDTH_H) {
			displayDensity = DENSITY_H;// 480P
		}

		return displayDensity;
	}
	
	public static float getAdaptedDensity(Context con) {
		if(sAdaptedDensity <=0 ){
			WindowManager wm = (WindowManager)con.getSystemService(Context.WINDOW_SERVICE);

			if(wm != null)
			{
				DisplayMetrics dm = new DisplayMetrics();
				Display display = wm.getDefaultDisplay();
				if(display != null)
				{
					display.getMetrics(dm);
					int validSreenWidth = dm.widthPixels;
					// Takes the shorter side, so portrait and landscape agree: 1920 x 1080 uses
					// 1080 either way.
					if (validSreenWidth < dm.heightPixels){
						validSreenWidth = dm.widthPixels;
					}else {
						validSreenWidth = dm.heightPixels;
					}

					sAdaptedDensity = adaptDensity(validSreenWidth, dm.density);
				}
			}			
		}
		return sAdaptedDensity;
	}

	public static float adaptDensity(int screenWidth, float screenDensity){
		float displayDensity = 0;

		// Below 480 the bucket stays 0 and the system density passes through; otherwise the larger
		// of bucket and system density wins, e.g. width 720 with 1.75 gives 2.
		if (screenWidth >= WIDTH_XXH) {
			displayDensity = DENSITY_XXH;// 1080P
		} else if (screenWidth >= WIDTH_XH) {
			displayDensity = DENSITY_XH;// 720P
		} else if (screenWidth >= WIDTH_H) {
			displayDensity = DENSITY_H;// 480P
		}

		displayDensity = (screenDensity > displayDensity) ? screenDensity : displayDensity;
		return displayDensity;
	}

	public static float getAdaptedDensityDpi(Context context) {
		// DENSITY_DEFAULT is 160, so an adapted density of 3 gives 480 and 1.5 gives 240.
		return (DisplayMetrics.DENSITY_DEFAULT * getAdaptedDensity(context));
	}

	public static int adaptDensityDpi(int screenWidth, int screenDensityDpi){
		if (screenWidth >= WIDTH_XXH) {		
			return DisplayMetrics.DENSITY_XXHIGH;
		} else if (screenWidth >= WIDTH_XH) {
			return DisplayMetrics.DENSITY_XHIGH;
		} else if (screenWidth >= WIDTH_H) {
			return DisplayMetrics.DENSITY_HIGH;
		}
		return screenDensityDpi;
	}
	/**
	 *@return true if resource density adapted
	 */
	public static boolean adaptResources(Resources resources, Context con) {
		if (resources != null && con != null ){
			float displayDensity = getAdaptedDensity(con);
			float displayDensityDpi = getAdaptedDensityDpi(con);
			DisplayMetrics dm = resources.getDisplayMetrics();
			// Returns false both for null inputs and when the metrics already match, so false does
			// not mean a failed write.
			if ((dm.density != displayDensity) || (dm.densityDpi != displayDensityDpi)){
				return adpatResources(resources, con, displayDensity, displayDensityDpi);
			}
		}

		return false;
	}

    public static boolean adpatResources(Resources resources, Context con, float displayDensity, float displayDensityDpi)	{
		if (resources != null && con != null ){
			DisplayMetrics dm = resources.getDisplayMetrics();
			// Writes into the DisplayMetrics instance held by the Resources; setting scaledDensity
			// equal to density drops any user font scale from sp sizes.
			dm.density = displayDensity;
			dm.scaledDensity = displayDensity;
			// The cast truncates: 2.75 × 160 = 440 stays exact, but a fractional product would
			// make the equality check below return false.
			dm.densityDpi = (int)displayDensityDpi;
			// With a null Configuration only the metrics are applied; the re-read below confirms
			// the new values took effect.
			resources.updateConfiguration(null, dm); 	
			if(resources.getDisplayMetrics().density == displayDensity
					&&(resources.getDisplayMetrics().densityDpi == displayDensityDpi)){
				return true;
			}else{
				return false;
			}
		}

		return false;
	}
	/**
	 * @return 屏幕物理可视区域对角线长度，单位为英寸
	 */
	public double getScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();

		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);		
		Display display = wm.getDefaultDisplay();		
		if(display != null)
		{
			wm.getDefaultDisplay().getMetrics(dm);
			int width = getScreenWidth();
			int height = getRealScreenHeight();

			// Inches per axis are pixels over dpi: 1080/400 = 2.7 and 1920/400 = 4.8 give
			// sqrt(7.29 + 23.04) ≈ 5.5.
			double size = Math.sqrt(Math.pow((width / dm.xdpi), 2) + Math.pow((height / dm.ydpi), 2));
			try {
				// Rounds to one decimal by formatting then parsing; DecimalFormat follows the
				// default locale, so where the decimal separator is a comma parseDouble throws and
				// the unrounded size is returned after logging.
				DecimalFormat df = new DecimalFormat("#.#");
				return Double.parseDouble(df.format(size));
			} catch (Exception e) {
				QRomLog.e("QubeDisplayManager", e.getMessage());
			}

			return size;
		}

		return 0;		
	}
}
