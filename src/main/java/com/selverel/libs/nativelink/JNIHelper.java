/*
 * Connects native code to Android services for one Activity: it loads shared libraries, reads
 * assets as text, bytes or bitmaps, lists assets, shows a progress dialog, vibrates, and measures
 * and draws text. The instance is tracked only through the weak reference `self`. init(Activity)
 * creates it or rebinds its Activity, and shared() hands it back or throws when none is alive.
 * Native loading tries a C++ runtime once and then an ABI-suffixed library name before the plain
 * name. Loader calls hop onto the UI thread before touching the ProgressDialog.
 */
package com.selverel.libs.nativelink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.DeviceAbi;
import com.selverel.libs.util.ThreadUtil;
import com.selverel.utils.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JNIHelper {

    private static String TAG = "JNIHelper";


    private Activity mContext;
    
    /**
     * Private constructor, so instances come only from init; it throws while `self` still reaches
     * a live instance, then registers this one.
     */
    private JNIHelper(Activity context)
    {
        
        if( JNIHelper.self.get() != null )
            throw new RuntimeException( "Only one instance of JNIHelper is allowed" ) ;
        mContext = context;
        // Only a weak reference is stored, so the caller must keep a strong reference or the
        // garbage collector can clear `self` and shared() will throw.
        JNIHelper.self = new WeakReference<JNIHelper>( this ) ;
    }
    

    
    /**
     * Also throws after init(null) on an existing instance, because init copies that null into
     * mContext.
     */
    public Context getContext()
    {
        if( mContext == null )
            throw new RuntimeException( "You forgot to call JNIHelper.init(Activity)" ) ;
        return mContext ;
    }
    

    
    /**
     * 
     * try to load c++ runtine library jsut in case!
     */
  
    
    
    private static boolean tryLoadLibrary( String libName ) 
    {    boolean loaded = true;
        // Only UnsatisfiedLinkError is turned into false; any other error from loading propagates
        // to the caller.
        try
        {
            JNIHelper.smartLoadLibrary_( libName ) ;
        }
        catch( UnsatisfiedLinkError e )
        {   loaded = false;
        }
        return loaded ;
    }
    
    /**
     * Caches success only: after a failure, every later smartLoadLibrary call tries both runtimes
     * again.
     */
    private static boolean mCppLibLoaded = false;
    private static boolean loadDefaultCPPLib()
    {            
        boolean loaded = mCppLibLoaded;
        if (!mCppLibLoaded){
            // c++_shared is tried only when gnustl_shared fails, and each name goes through the
            // suffixed-then-plain attempts of smartLoadLibrary_.
            loaded = tryLoadLibrary( "gnustl_shared" ) ;
            if( !loaded )
                loaded = tryLoadLibrary( "c++_shared" ) ;
            mCppLibLoaded = loaded;
        } 
        return loaded ;
    }
    
    public static void smartLoadLibrary( String libname )
    {
        // The runtime result is ignored, so the target still loads; if the target needs a runtime
        // that could not be found, its own load throws.
        JNIHelper.loadDefaultCPPLib() ; 
        JNIHelper.smartLoadLibrary_( libname ) ;
    }
    private static void smartLoadLibrary_( String libname )
    {
        // For libname "foo" the first attempt is "foo-" plus DeviceAbi's suffix; if that fails,
        // the plain "foo" is loaded and its UnsatisfiedLinkError is not caught.
        String soname =libname + "-" + com.selverel.libs.util.DeviceAbi.getAbiSuffix() ;
        try 
        {                        
            
            System.loadLibrary( soname ) ;
        }
        catch( UnsatisfiedLinkError e )
        {
            System.loadLibrary( libname ) ;
        }
    }

    /**
     * Returns a constant; init calls it on the freshly built instance and ignores the value.
     */
    public int nop()
    {
        return 42 ;
    }
    
    
    /**
     * Starts out holding null so that get() can be called before any init.
     */
    static WeakReference<JNIHelper> self = new WeakReference<JNIHelper>( null ) ;
    /**
     * BE SURE TO HAVE A REFERENCE OF THIS CLASS FOR THE LIFETIME OF YOUR ACTIVITY
     * (to prevent the garbage collection gremlins from eating her)
     * @param context
     * @return (You probably WANT to ignore this... use JNIHelper.shared() )
     */
    public static JNIHelper init( Activity context )
    {
        // With no live instance and a null context nothing is built and null is returned.
        JNIHelper instance = JNIHelper.self.get() ;
        if(  instance == null && context != null ) 
        {
            (new JNIHelper( context )).nop() ;     
            instance = JNIHelper.self.get() ;
           
        }    
        // Every call on a live instance rebinds mContext, so a recreated Activity replaces the old
        // one, including with null.
        if( instance != null )
              instance.mContext = context ;
        return instance;
    }
    /**
     * inside your activity (android) a reference to the singleton.
     * This can be called any time. It may be simplest to DIRECTLY
     * CALL it eg. (JNIHelper.shared().method());
     * Calling this before JNIHelper.init() throws a RuntimeException.
     * @return
     */
    public static JNIHelper shared()
    {
        if( JNIHelper.self.get() == null )
            throw new RuntimeException( "Forgot to call JNIHelper.init();" +
                " on activity init call JNIHelper.init(Activity); be sure to keep a reference of JNIHelper for activities lifetime" ) ;
        return JNIHelper.self.get() ;
    }
    /**
     * @param resourcePath (string) asset path, optionally prefixed with asset://
     * @return true if the asset can be opened. false otherwise
     */
    public boolean assetExists( String resourcePath )
    {
        boolean doesExist = false ;

        if( resourcePath.startsWith( "asset://" ) )
            resourcePath = resourcePath.substring( 8 ) ;         
            
        try
        {
            // Opening and closing a stream is the existence test; any IOException counts as
            // absent.
            InputStream is = getContext().getAssets().open( resourcePath ) ;
            
            is.close() ;
            doesExist = true ;
        }
        catch ( FileNotFoundException e )
        {
        }
        catch ( IOException e )
        {
        }
        return doesExist ;
    }
    /**
     * @param resourcePath (string) asset path, optionally prefixed with asset://
     * @return a non null string with the file path if available, otherwise null
     */
    public String findAsset( String resourcePath )
    {
        String foundPath = null ;
        if( assetExists( resourcePath ) )
        {
            // Returns the path exactly as passed in, prefix included, not the stripped form.
            foundPath = resourcePath ; 
        }
        else
            new StringBuilder( "asset " ).append( resourcePath ).append( "Not found" ) ;
        return foundPath ;
    }
    
    /**
     * Recursively collects asset file paths below a directory, with null meaning the root. Entries
     * containing a dot are files and all others are explored as directories. Root entries get no
     * prefix. For example, a root holding "a.png" and "fonts/x.ttf" yields {"a.png",
     * "fonts/x.ttf"} in list order. It returns null, not an empty array, when nothing is found.
     */
    public String []allAssets( String directory )    
    {
        AssetManager am = mContext.getAssets();  
        String []assets = null;
        
        ArrayList<String> output = new ArrayList<String>() ;
        try {           
            if( directory == null )
                directory = "";
            // A dotless entry that lists no children contributes nothing, since its recursive call
            // returns null.
            String[] path = am.list(directory );
            
            for (int i = 0 ; i < path.length; i++) 
            {
                assets = null ;
                
                if( path[i].lastIndexOf( (int)'.' ) >= 0 )   // check to see if it's a FILE ... a DIRECTORY will have no dot 
                {
                    
                    if( directory.equals( "" ) )    // if the current directory is asset root we're done
                    {   
                        assets = new String[1];
                        assets[0] = path[i] ;
                    }
                    else
                    {
                        assets = new String[1];
                        assets[0] = directory + '/' + path[i] ;  // add the current file name to the list ....
                    }
                    
                }
                else   // directory
                {
                    if( directory.equals(  "" ) ) // on asset root just set the path 
                        assets = allAssets( path[i] ) ; // now explore a directory    
                    else
                        assets = allAssets( directory + '/' + path[i] ) ; // now explore a directory
                    
                }
                
                for( int ij = 0 ; assets != null && ij < assets.length ; ij++ )
                     if( assets[ij] != null )
                         output.add( assets[ij] ) ;
            }   
            
        } catch (IOException e) {       
            // An IOException stops the scan, but the paths gathered so far are still returned.
            e.printStackTrace();
        }  
        
        // The labelled break skips the array copy so an empty result stays null.
        if2: {
            if( output.size() == 0 )
            {
                assets = null ;

                break if2 ;
            }
            assets = new String[output.size()] ;

            output.toArray( assets ) ;
        }
        return assets;
    }
    
    public Bitmap loadBitmap( String resourcePath )
    {
        return loadBitmap(resourcePath, -1);
    }
    
    /**
     * Sets a memory budget and picks the last argument for decodeBitmap from the share of that
     * budget the full ARGB bitmap would use. Example: memory class 128 MB and max 160 MB gives
     * 160-128=32 < 64, so the budget is 96 MB (100,663,296 bytes). A 4000x3000 image needs
     * 48,000,000 bytes, a share of about 0.48 > .25, so pc is -4.
     */
    public Bitmap loadBitmapSmart( String resourcePath ) 
    {
        Bitmap backgroundBitmap = null;
        // determine bitmap size, determine how much memory is available
        int maxMem = DeviceInfo.getMemoryClassMb();
        int maxM = 0;
        if( (DeviceInfo.getMaxMemoryMb() - maxMem) < (maxMem/2) )
            maxM = (int)(maxMem*0.75); 
        else
            maxM = (int)maxMem;
       
       
        int maxBytes = maxM*1024*1024;
        int pc      =  -1;
        
        //determine the scaling factor from the share of memory the full bitmap would take
        BitmapFactory.Options bg = BitmapUtils.getBitmapOptions( resourcePath );
        double best = (double)(bg.outWidth*bg.outHeight*4) / maxBytes;
         if( best > .25 )
             pc = -4;
         else if( best > .1 )
             pc = -2;
        
        try
        {
            backgroundBitmap = loadBitmap(resourcePath, pc);
        }
        catch( OutOfMemoryError e )
        {
            // The retry after OutOfMemoryError doubles pc, e.g. -4 becomes -8 and -1 becomes -2; a
            // second OutOfMemoryError propagates.
            System.gc();
            backgroundBitmap = loadBitmap( resourcePath, 2*pc );
        }
        
        
        return backgroundBitmap ;
    }
    
    /**
     * Any IOException from decoding becomes a RuntimeException naming the path, so callers see no
     * checked exception.
     */
    private Bitmap loadBitmap( String resourcePath, int pc )
    {
        try {
            Bitmap bitmap = BitmapUtils.decodeBitmap( resourcePath, Bitmap.Config.ARGB_8888, false, pc );

            long sibytes = bitmap.getRowBytes()*bitmap.getHeight();
            return bitmap ;
        } catch (IOException e) {
            
            e.printStackTrace();
            
            throw new RuntimeException( "could not open " + resourcePath, e ) ;
        }
    }
    
    /**
     * Maps "img/bg.png" to "img/bg~ipad.png" and returns null for other extensions. The split is
     * at the first dot, so "a.b.png" gives null, and a name with no dot throws
     * StringIndexOutOfBoundsException.
     */
    public String padString( String orig )
    {
        int dot = orig.indexOf( (int)'.' ) ;
        String base = orig.substring( 0, dot ) ;
        return orig.substring( dot + 1 ).equals( "png" ) ? base + "~ipad.png" : null ;  
    }
    public int largestSide()
    {
        return 12;
    }
    
    /**
     * Tries the ~ipad variant first only when largestSide() exceeds 1000, then falls back to
     * findAsset on the given path, which may return null.
     */
    public String findPNGAsset( String local_path )
    {
        String loadString = null ;
        if( largestSide() > 1000 )
        {
        	String padString = padString( local_path ) ;
            if( padString != null )
            {                
                loadString= findAsset(padString);
                if(loadString != null) {
                    return loadString ;
                }else {
                    new StringBuilder( "NO " ).append( loadString ).append( " found" ) ;
                }
            }
            
        }
        loadString = findAsset(local_path);
        
        return loadString ;
    }

    /**
     * Reads 1 KB chunks until read returns 0 or -1, then decodes the bytes with the platform
     * default charset. An IOException is swallowed and whatever was read is returned. The stream
     * is closed here as well as by callers.
     */
    String readStream( InputStream is )
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
        int rv ; 
        byte []buf = new byte[1024] ;
        try {
            rv = 0 ;
            do
            {
                rv = is.read( buf ) ;
                if( rv > 0 )
                    bos.write( buf, 0, rv ) ;
                else
                    break ;            
            }while( rv > 0 ) ;
            bos.close() ;
            is.close() ;
        } catch (IOException e) { /*whatever happens we're returning something!*/ }
        return bos.toString() ;
    }
    /**
     * Byte-for-byte twin of readStream that returns the raw bytes instead of a decoded string.
     */
    byte[] readStreamBinary( InputStream is )
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
        int rv ; 
        byte []buf = new byte[1024] ;
        try {
            rv = 0 ;
            do
            {
                rv = is.read( buf ) ;
                if( rv > 0 )
                    bos.write( buf, 0, rv ) ;
                else
                    break ;            
            }while( rv > 0 ) ;
            bos.close() ;
            is.close() ;
        } catch (IOException e) { /*whatever happens we're returning something!*/ }
        return bos.toByteArray() ;
    }
    
    public String loadString(String local_path, boolean ok_if_not_found)
    {   
        // Uses mContext directly rather than getContext(), so a missing context fails with
        // NullPointerException instead of the init reminder.
        AssetManager am = mContext.getAssets();
      String loadString = null ;
        try {
            InputStream open = am.open( local_path ) ;
            loadString = this.readStream( open ) ;
            open.close() ;
        } catch (IOException e) {
            // The retry passes false, so at most one retry happens; a null from findAsset
            // skips the retry and null is returned.
            if( ok_if_not_found )
            {
                String foundPath = findAsset( local_path ) ;
                if( foundPath != null )
                    loadString = loadString( foundPath, false ) ;
            }
        } 

      
        return loadString;
    }
    /**
     * Catches any Exception from the lookup, prints it and returns null.
     */
    public String loadString( String local_path )
    {
        String loadString = null;
        try {
            loadString = loadString(local_path, true);
        } catch (Exception e) {
            e.printStackTrace(); 
        }

        return loadString;
    }
    public byte[] loadBinary( String local_path, boolean ok_if_not_found )
    {   
        AssetManager am = mContext.getAssets();
        byte[] loadBinary = null;
        
        // A null path returns null at once, which ends the retry when findAsset finds nothing.
        if (local_path != null){
            try {
                InputStream open = am.open( local_path ) ;
                loadBinary = readStreamBinary( open ) ;
                open.close() ;
            } catch (IOException e) {
                if( ok_if_not_found )
                    loadBinary = loadBinary( findAsset( local_path ), false ) ;
            } 
        } 
        return loadBinary;
    }
    public byte[] loadBinary(String local_path) {
        byte[] loadBinary = null;
        try {
            loadBinary = loadBinary(local_path, true);
        } catch (Exception e) {
            e.printStackTrace(); 
        }

        return loadBinary;
    }
    
    public void vibrate(){
         // Vibrates for 500 milliseconds.
         Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
         v.vibrate(500);
    }
    
    public void clearGC(){           
       System.gc();      
    }
    
    public String getDocumentsDir()
    {
        String dir = mContext.getFilesDir().getAbsolutePath() ;
        // The check runs only when Java assertions are enabled.
        assert (dir != null) : "couldn't get documents dir!!!" ;
        return dir ;
    }
    
    
    /**
     * Shared by loaderShow and loaderDismissOnUI and only changed on the main thread; null means
     * no dialog is showing.
     */
    public ProgressDialog loading = null ;    
    void loaderDismissOnUI()
    {
        // Throws off the main thread; loaderDismiss is the entry point that posts here from other
        // threads.
        if( ThreadUtil.isMainThread() )
        {
            if( loading != null )
                loading.dismiss();
            
            loading = null;
        } 
        else
            throw new RuntimeException(  "loaderDismissOnUI should only be called on UI Thread" ) ;
    }
    public void loaderShow()
    {
        if( ThreadUtil.isMainThread() ){
            // Dismisses any current dialog first so at most one is shown; the new one is
            // indeterminate and not cancelable.
            loaderDismiss();
            if (loading == null) 
                loading = ProgressDialog.show( mContext, "Loading...", "Thank you for your patience :)", true, false ) ;
        }
        else
        {
            // Off the main thread the method re-posts itself, and the posted run takes the
            // main-thread branch.
            Runnable r = new Runnable(){

				public void run() {
					loaderShow();					
				}
            	
            } ;
            mContext.runOnUiThread( r ) ;
        }
    }
    public void loaderDismiss()
    {
        if( ThreadUtil.isMainThread() )
            loaderDismissOnUI() ;
        else
        {
            Runnable r = new Runnable(){

				public void run() {
					loaderDismissOnUI() ;					
				}
            } ;
            
            mContext.runOnUiThread( r ) ;
        }
    }
    
    /**
     * Draws text wrapped to the given width into a new ARGB bitmap, with text size set to 8% of
     * the DPI, e.g. 320 dpi gives (int)25.6 = 25 px. Lines past the given height fall outside the
     * bitmap.
     */
    public Bitmap drawText(String text, int width, int height) {
        Bitmap originalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);        
        Canvas c = new Canvas(originalBitmap);

        TextPaint tp = new TextPaint();
        int targetSize = (int) (0.08 * DeviceInfo.getDpi( mContext ));
        tp.setTextSize(targetSize);
       
        StaticLayout textLayout = new StaticLayout(text,tp, width,Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        textLayout.draw(c);
            
        return originalBitmap;
    }
    
    /**
     * Builds the same paint and layout as drawText, so both must change together for heights to
     * match what gets drawn.
     */
    public int getTextHeight(String text, int width) {
        
        TextPaint tp = new TextPaint();
        int targetSize = (int) (0.08 * DeviceInfo.getDpi( mContext ));
        tp.setTextSize(targetSize);
       
        StaticLayout textLayout = new StaticLayout(text,tp, width,Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        
        return textLayout.getHeight();
    }
    
    public double getDPI() {
        return DeviceInfo.getDpi( mContext );
    }
}
