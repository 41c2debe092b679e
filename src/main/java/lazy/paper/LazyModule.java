/*
 * Exposes wallpaper operations to Titanium JavaScript: reading the screen and wallpaper sizes,
 * scaling and center-cropping an image file into a JPEG of a target size, and setting the system
 * wallpaper from a file. Methods that take a KrollDict read their paths, sizes, callback and
 * service proxy through small static getters, and the paths pass through filterTitaniumPath.
 * Outcomes reach JavaScript as a "success" flag passed asynchronously to the optional callback,
 * and most failures inside the work are caught and logged. resizeBitmap and the private
 * setWallpaper both decode once for bounds only, then decode again with a power-of-two sample size
 * from calculateInSampleSize before scaling exactly.
 */
package lazy.paper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.proxy.ServiceProxy;
import org.appcelerator.titanium.util.TiConvert;

@Kroll.module
public class LazyModule extends KrollModule {

	private static final String TAG = "LazyModule";
	static TiApplication application = TiApplication.getInstance();
	/**
	 * Fallback target size that validatePoint writes into a point whose size is unusable.
	 */
	private static int screenWidth = 2010;
	private static int screenHeight = 1794;
	private boolean screenLandscape = false;

	public static void onAppCreate(TiApplication app) {
		// put module init code that needs to run when the application is created
		Log.d(TAG, "inside onAppCreate");
	}

	/**
	 * Returns the current activity's default-display metrics in pixels, not the wallpaper's
	 * desired size. Any exception, such as having no current activity, yields an empty dict
	 * instead of an error.
	 */
	@Kroll.method
	public KrollDict getDesiredSize() {
		final KrollDict result = new KrollDict();
		try {
			int width = 0;
			int height = 0;
			DisplayMetrics displaymetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) TiApplication.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displaymetrics);
			height = displaymetrics.heightPixels;
			width =  displaymetrics.widthPixels;
			result.put("width",width);
			result.put("height",height);
			return result;
		}catch(Exception ex){
			return result;
		}
	}
	
	/**
	 * Returns the wallpaper manager's desired minimum size for the current activity. If anything
	 * throws, the dict comes back empty; the private setWallpaper treats non-positive values from
	 * the same calls as unknown.
	 */
	@Kroll.method
	public KrollDict getDeviceSize() {
		final KrollDict result = new KrollDict();
		try {
			Context context = TiApplication.getInstance().getCurrentActivity();
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
			int width = wallpaperManager.getDesiredMinimumWidth();
			int height = wallpaperManager.getDesiredMinimumHeight();
			result.put("width",width);
			result.put("height",height);
			return result;
		}catch(Exception ex){
			return result;
		}
	}
	
	/**
	 * Yields the base context behind the proxy's TiContext, or null if any step throws, including
	 * a null proxy.
	 */
	private static Context getContext(final ServiceProxy serviceProxy) {
		Context context = null;
		try {
			serviceProxy.getActivity();
			TiContext tictx = serviceProxy.getTiContext();
			ContextWrapper ctxWrapper = tictx.getAndroidContext();
			context = ctxWrapper.getBaseContext();
		} catch (Exception e) {
			// ignore exceptions
		}
		return context;
	}

	/**
	 * Overload taking a proxy, separate from the inherited no-argument getActivity used further
	 * down; it returns null if the proxy throws.
	 */
	private Activity getActivity(final ServiceProxy serviceProxy) {
		Activity activity = null;
		try {
			activity = serviceProxy.getActivity();
		} catch (Exception e) {
			// ignore exceptions
		}
		return activity;
	}

	/**
	 * Parses through toString, so numbers and numeric strings both work. A missing key throws
	 * NullPointerException and a non-integer throws NumberFormatException; resizeWallpaper calls
	 * this outside its try, so those errors reach the JavaScript caller.
	 */
	private static Point getTargetPoint( final KrollDict dict ) {
		int width  = Integer.parseInt( dict.get("width").toString() );
		int height = Integer.parseInt( dict.get("height").toString() );
		return new Point( width, height );
	}

	private static String filterTitaniumPath( final String path ) {
		String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() ;
		int pathIndex = path.indexOf( absolutePath );
		// A path outside external storage keeps its own folders, less the file URL scheme.
		return pathIndex < 0 ? path.replace("file:///", "/") : path.substring(pathIndex);
	}


	private static String getTargetNativePath( final KrollDict dict ) {
		String nativePath = (String) dict.get("targetPath");
		return filterTitaniumPath( nativePath );
	}


	private static String getSourceNativePath( final KrollDict dict ) {
		String nativePath = (String) dict.get("nativePath");
		return filterTitaniumPath( nativePath );
	}


	private static KrollFunction getCallback( final KrollDict dict ) {
		return (KrollFunction) dict.get("callback");
	}


	private static ServiceProxy getServiceProxy( final KrollDict dict ) {
		return (ServiceProxy) dict.get("service");
	}


	/**
	 * Mutates and returns the same point. A size with a non-positive side or equal sides (0x500 or
	 * 800x800) becomes 2010x1794 while both fallback fields are positive; otherwise the point is
	 * left as it is.
	 */
	private static Point validatePoint( final Point point ) {
		int width  = point.x;
		int height = point.y;
		
		if((width <= 0)||(height <= 0)||(width == height))
		{
			if ( (screenWidth > 0) && (screenHeight > 0) )
			{
				point.x = screenWidth;
				point.y = screenHeight;
			}
		}

		return point;
	}


	/**
	 * Reads the bounds left in options by a bounds-only decode. Example: a 4000x3000 image with
	 * 500x375 requested gives halves of 2000x1500; the loop doubles to 2, then 4, and stops
	 * because 1500/4 = 375 is not greater than 375. The decoder then works at about 1000x750,
	 * still at least the requested size.
	 */
	private static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if ( height > reqHeight || width > reqWidth ) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ( (halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth ) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Scales the image to cover the target, then crops the center to exactly the target size. It
	 * returns null when imageFile is null or when any step throws, for example when the file
	 * cannot be decoded. The local screenLandscape hides the field of the same name.
	 */
	private static Bitmap resizeBitmap( String imageFile, Point target_point )
	{
		Log.i(TAG,"resizeBitmap:started");
		boolean imagelandscape, targetlandscape;

		int desireWidth = target_point.x;
		int desireHeight = target_point.y ;
		// A square target counts as landscape.
		boolean screenLandscape = (desireWidth >= desireHeight) ;
		
		int newHeight;
		int newWidth;

		Bitmap bitmap = null;
		
		if (imageFile != null) {
			try {
				//First decode with inJustDecodeBounds=true to check dimensions
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile( imageFile, options );

				int originalWidth = options.outWidth;
				int originalHeight = options.outHeight;
				
				// Wider here means wider than the target's aspect ratio, so the scaled image
				// covers the target on both axes.
				imagelandscape = (originalWidth * desireHeight > originalHeight * desireWidth);
				
				// Flags the case that scales by height: an image wider than the target on a
				// landscape target, or a narrower one on a portrait target. Each branch pins one
				// side to the target and derives the other from the image's aspect ratio in integer
				// arithmetic. Example: a 4000x3000 image for a 2010x1794 target keeps height 1794
				// and gets width 4000*1794/3000 = 2392.
				targetlandscape = ( !imagelandscape ^ screenLandscape);
				
				// Traced through all four combinations, the result depends only on imagelandscape:
				// a wider image pins height to the target and overflows in width, and a narrower
				// one pins width and overflows in height. Floor division cannot drop the free side
				// below the target; for example, 4000*1794/3000 = 2392 is at least 2010.
				if (targetlandscape)
				{
					if (screenLandscape) {
						newHeight = desireHeight;
						newWidth = (originalWidth * desireHeight) / originalHeight;	
					} else {
						newWidth = desireWidth;
						newHeight = (originalHeight * desireWidth) / originalWidth;	
					}
				}
				else 
				{
					if (screenLandscape) {
						newWidth = desireWidth;
						newHeight = (originalHeight * desireWidth) / originalWidth;	
					} else {
						newHeight = desireHeight;
						newWidth = (originalWidth * desireHeight) / originalHeight;	
					}
				}

				Log.d(TAG, "inSampleSize :" + calculateInSampleSize(options, newWidth, newHeight ));
				// The decoded size is only approximate, because the sample size is a power of two
				// that keeps the bitmap at least newWidth x newHeight. The exact size comes from
				// createScaledBitmap below.
				options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight );

				options.inJustDecodeBounds = false;
				// Returns null for an unreadable image; createScaledBitmap then throws, the catch
				// logs the error, and the method returns null.
				bitmap = BitmapFactory.decodeFile( imageFile, options );

				Bitmap decodeOriginalBitmap = bitmap;
				// Each bitmap is released once a separate copy replaces it.
				Bitmap decodeBitmap = Bitmap.createScaledBitmap(decodeOriginalBitmap, newWidth, newHeight , true );
				if (decodeOriginalBitmap != decodeBitmap) {
					decodeOriginalBitmap.recycle();
				}

				Bitmap croppedBitmap;
				
				bitmap = decodeBitmap;
				
				// In both orientations, the axis that gets cropped is decided by imagelandscape
				// alone: the width for wider images and the height for narrower ones.
				if (screenLandscape)
				{
					// The crop offset is half the scaled excess on the free axis. For 2392x1794
					// against 2010x1794 it starts at x = 1196 - 1005 = 191.
					if (imagelandscape)
						croppedBitmap = Bitmap.createBitmap(decodeBitmap, newWidth/2 - desireWidth/2, 0, desireWidth, desireHeight);
					else
						croppedBitmap = Bitmap.createBitmap(decodeBitmap, 0, newHeight/2 - desireHeight/2, desireWidth,desireHeight);
				}
				else
				{
					if (imagelandscape)
						croppedBitmap = Bitmap.createBitmap(decodeBitmap, newWidth/2 - desireWidth/2, 0, desireWidth, desireHeight);
					else
						croppedBitmap = Bitmap.createBitmap(decodeBitmap, 0, newHeight/2 - desireHeight/2, desireWidth,desireHeight);
				}
				Log.d(TAG, "croppedBitmap:completed " + croppedBitmap.getWidth() +" , "+croppedBitmap.getHeight()+".");
				bitmap = croppedBitmap;
				// createBitmap may hand back the source itself when nothing is cropped
				if (decodeBitmap != croppedBitmap) {
					decodeBitmap.recycle();
				}
			} catch ( Exception ex ) {
				Log.e( TAG, ex.getMessage() );
			}
		}
		Log.i(TAG,"resizeBitmap:completed");

		return bitmap;
	}

	/**
	 * Reads and parses every parameter before the try. If the source file exists and is readable,
	 * the target file is opened, and so created or truncated, before decoding starts. A failed
	 * resize can therefore leave it empty.
	 */
	@Kroll.method
	public void resizeWallpaper( KrollDict dict)
	{
		Log.d(TAG, "resizeWallpaper start");
		boolean result = false;
		KrollDict event = new KrollDict();

		Log.i(TAG, "resizeWallpaper get params start");
		Point   target = getTargetPoint(dict);
		String  nativePath = getSourceNativePath(dict);
		String targetPath = getTargetNativePath(dict);
		KrollFunction callback = getCallback(dict);
		Log.i(TAG, "resizeWallpaper get params finish");

		try
		{
			File f = new File(nativePath);
			File targetFile = new File(targetPath);
			if (f.exists() && (f.canRead()))
			{
				Log.i(TAG,"image file loaded");

				FileOutputStream fOut = new FileOutputStream(targetFile);

				Bitmap bmp = resizeBitmap( nativePath, target);

				if (bmp != null){
					// Always writes JPEG at quality 90, whatever the target file's extension.
					bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
					result = true;
				} else {
					result = false;
				}

				try
				{
					// Closing in its own try lets the bitmap be recycled and the callback run even
					// when close fails.
					fOut.close();
				}catch(Exception ex)
				{
					Log.e(TAG, "Exception: " + ex.getMessage());
				}

				Log.d(TAG, "recycle everything after save");
				
				if (bmp != null) {
					bmp.recycle();
				}
			}
		}catch(Exception ex)
		{
			Log.d(TAG, "resizeWallpaper error: " + ex.getMessage());
		}
		
		Log.d(TAG, "resizeWallpaper complete");
		event.put( "success", result );
		
		if ( callback != null ) {
			callback.callAsync( getKrollObject(), event );
		}
	}

	/**
	 * Decodes the file at full resolution with no sampling and hands the bitmap to the wallpaper
	 * manager.
	 */
	@Kroll.method
	public void setSystemWallpaper( KrollDict dict )
	{
		Log.d(TAG, "setSystemWallpaper start");
		
		final ServiceProxy service = getServiceProxy( dict );
		String nativePath = getSourceNativePath( dict );
		KrollFunction callback = getCallback(dict);
		KrollDict event = new KrollDict();
		// "width" and "height" are optional; an absent one is null and no dimensions are suggested.
		String width = TiConvert.toString(dict, "width");
		String height = TiConvert.toString(dict, "height");
		boolean result = false;
		
		try 
		{
			// A missing or failing service proxy makes this null, and the null is then passed
			// straight to WallpaperManager.getInstance.
			Context  context = getContext( service );
			
			Log.d(TAG, "getWallpaperManger");
			
			WallpaperManager wpm = WallpaperManager.getInstance( context );
			
			Log.d(TAG, "getBitmap");
			
			Bitmap b = null;
			
			File f = new File(nativePath);
			if (f.isFile()){
				FileInputStream is = new FileInputStream(f);
				b = BitmapFactory.decodeStream(is);
				try {
					is.close();
				}catch(Exception ex){}
			}
			
			Log.d(TAG, "setBitmap");
			
			if(b != null)
			{
				try {
					wpm.setBitmap(b);
					wpm.setWallpaperOffsetSteps(1.0f, 1.0f);
					// A non-numeric width or height throws NumberFormatException after setBitmap
					// has already run. That exception is not an IOException, so the outer catch
					// takes it and reports success false.
					if ((width != null) && (height != null)) {
						wpm.suggestDesiredDimensions( Integer.parseInt( width ), Integer.parseInt( height ));
					}
					result = true;
				} catch (IOException e) {
					Log.e(TAG, "Unable to set wallpaper bitmap", e);
				}
			}
			else
			{
				Log.w(TAG, "Unable to get bitmap to set wallpaper");
			}
		} catch ( Exception ex ) {
			Log.e( TAG, "setSystemWallpaper error " + ex.getMessage() );
		}

		event.put("success", result);

		if ( callback != null ) {
			callback.callAsync( getKrollObject(), event );
		}

		Log.d(TAG, "setSystemWallpaper complete");
	
	}
	
	    /**
	     * Runs the work on a new thread so that decoding and setting the wallpaper do not block
	     * the caller. Any exception is printed, and the callback gets success false.
	     */
	    @Kroll.method
	    public void setWallpaper(final KrollDict args)
	    {
	        final String file = TiConvert.toString(args, "file");
	        final KrollFunction callback = (KrollFunction) args.get("callback");

	        new Thread(new Runnable() {
	            public void run() {
	                boolean success = false;
	                try {
	                    setWallpaper(file);
	                    success = true;
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }

	                KrollDict event = new KrollDict();
	                event.put("success", success);
	                if (callback != null) {
	                    callback.callAsync(getKrollObject(), event);
	                }
	            }
	        }).start();
	    }
	    
	    private void setWallpaper(final String file) throws MalformedURLException, IOException {
	        final WallpaperManager wm = WallpaperManager.getInstance(getActivity());

	        int targetWidth = wm.getDesiredMinimumWidth();
	        int targetHeight = wm.getDesiredMinimumHeight();

	        if (targetWidth <= 0 || targetHeight <= 0) {
	            KrollDict screenSize = getScreenSize();
	            targetWidth = TiConvert.toInt(screenSize, "width") * 2;
	            targetHeight = TiConvert.toInt(screenSize, "height");
	        }

	        final String filePath = file.replace("file:///", "/");
	        final String absoluteFilePath = new File(filePath).getAbsolutePath();

	        final BitmapFactory.Options bfo = new BitmapFactory.Options();
	        bfo.inJustDecodeBounds = true;

	        BitmapFactory.decodeFile(absoluteFilePath, bfo);

	        if (bfo.outWidth > targetWidth && bfo.outHeight > targetHeight) {
	            boolean shouldCenterVertically = false, shouldCenterHorizontally = false;

	            int scaledHeight = targetHeight;
	            // Scales to the target height first. Example: a 3000x2000 image for a 1440x1280
	            // target gives width 1.5*1280 = 1920, which is wider than 1440, so the image is
	            // centered horizontally.
	            int scaledWidth = (int) (((double) bfo.outWidth / (double) bfo.outHeight) * (double) targetHeight);

	            if (scaledWidth > targetWidth) {
	                shouldCenterHorizontally = true;
	            }

	            // Re-scaling by width happens only on landscape, extra-large screens. Elsewhere a
	            // scaled image narrower than the target is set uncropped; for example, 2000x1900
	            // for 1440x1280 becomes 1347x1280.
	            if (scaledWidth < targetWidth && shouldResizeByWidth()) {
	                scaledWidth = targetWidth;
	                scaledHeight = (int) (((double) bfo.outHeight / (double) bfo.outWidth) * (double) targetWidth);

	                shouldCenterHorizontally = false;

	                if (scaledHeight > targetHeight) {
	                    shouldCenterVertically = true;
	                }
	            }

	            bfo.inJustDecodeBounds = false;
	            bfo.inSampleSize = calculateInSampleSize(bfo, scaledWidth, scaledHeight);
	            final Bitmap decoded = BitmapFactory.decodeFile(absoluteFilePath, bfo);
	            // Scales without filtering, whereas resizeBitmap passes true.
	            Bitmap wallpaper = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, false);
	            if (decoded != wallpaper) {
	                decoded.recycle();
	            }

	            if (shouldCenterHorizontally || shouldCenterVertically) {
	                int offsetLeft = 0, offsetTop = 0;

	                if (shouldCenterHorizontally) {
	                    // Half the overflow on the cropped axis. In the example above, this is
	                    // (1920 - 1440) / 2 = 240. Only one axis is ever offset.
	                    offsetLeft = (int) ((double) (scaledWidth - targetWidth) / 2.0);
	                } else if (shouldCenterVertically) {
	                    offsetTop = (int) ((double) (scaledHeight - targetHeight) / 2.0);
	                }

	                final Bitmap scaledBitmap = wallpaper;
	                wallpaper = Bitmap.createBitmap(scaledBitmap, offsetLeft, offsetTop, targetWidth, targetHeight);

	                scaledBitmap.recycle();
	            }

	            wm.setBitmap(wallpaper);

	            wallpaper.recycle();
	        } else {
	            final InputStream is = new URL(file).openStream();
	            try {
	                wm.setStream(is);
	            } finally {
	                is.close();
	            }
	        }
	    }
	    

	    /**
	     * Starts from the default display's metrics. On API 17 and later it calls getRealSize
	     * reflectively, and on API 14 to 16 it calls getRawWidth and getRawHeight; these report
	     * the full panel including system bars. If reflection fails, the metrics values remain.
	     * Unlike getDesiredSize, having no current activity throws here.
	     */
	    @Kroll.method
	    public KrollDict getScreenSize()
	    {
	        WindowManager wm = (WindowManager) TiApplication.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
	        Display d = wm.getDefaultDisplay();

	        DisplayMetrics dm = new DisplayMetrics();
	        d.getMetrics(dm);

	        int width = dm.widthPixels;
	        int height = dm.heightPixels;

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            // new pleasant way to get real metrics

	            try {
	                Point realSize = new Point();
	                Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);

	                width = realSize.x;
	                height = realSize.y;
	            } catch (Exception e) {
	            	//ignore
	            }
	        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            // reflection for this weird in-between time

	            try {
	                width = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
	                height = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
	            } catch (Exception e) {
	            	//ignore
	            }
	        }

	        KrollDict screenSize = new KrollDict();
	        screenSize.put("width", width);
	        screenSize.put("height", height);
	        return screenSize;
	    }

	    /**
	     * True only when the activity is in landscape orientation and its screen layout size is
	     * XLARGE.
	     */
	    private boolean shouldResizeByWidth() {
	        boolean isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	        boolean isXLarge = ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

	        return isLandscape && isXLarge;
	    }

}
