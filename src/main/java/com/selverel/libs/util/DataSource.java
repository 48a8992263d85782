package com.selverel.libs.util;

import android.content.res.AssetManager;

import com.selverel.libs.file.AssetPaths;
import com.selverel.libs.text.SwappableTextTransform;
import com.selverel.utils.AppContext;
import com.selverel.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * wrapper class for dealing with data streams from an asset or a file, so that callers don't need to care where
 * they are coming from.
 * 
 */
public abstract class DataSource
{

   public static DataSource create( final String uri )
   {
      final AssetManager assetManager = AppContext.getContext().getAssets();

      AssetSource assetSource = null;
      FileSource fileSource = null;

      DataSource dataSource = null;
      if ( uri.startsWith( "asset://" ) )
      {
         assetSource = new AssetSource( assetManager, uri );
         dataSource = assetSource;
      }
      else
      {
         String resultingFilePath = uri;
         if ( uri.startsWith( "file://" ) )
         {
            // strip the file:// off of it to ensure only raw file path
            resultingFilePath = resultingFilePath.substring( "file://".length() );
         }
         fileSource = new FileSource( resultingFilePath );
         dataSource = fileSource;
      }

      return dataSource;
   }

   abstract public InputStream openStream() throws IOException;

   abstract public String getLocation();

   public final static class FileSource extends DataSource
   {
      File file = null;

      public FileSource( final File file )
      {
         super();

         String filePath = "file://" + file.getAbsolutePath();
         filePath = SwappableTextTransform.getInstance().transform( filePath );
         filePath = FileUtils.stripUriScheme( filePath );
         this.file = new File( filePath );
      }

      public FileSource( final String filePath )
      {
         this( new File( filePath ) );
      }

      @Override
      public final InputStream openStream() throws IOException
      {
         if ( null == file )
         {
            throw new NullPointerException( "file is null" );
         }

         return new FileInputStream( file );
      }

      @Override
      public final String getLocation()
      {
         return file.getAbsolutePath();
      }
   }

   public final static class AssetSource extends DataSource
   {
      AssetManager assetManager = null;
      String assetPath = null;

      /**
       * Leaves assetPath null, so openStream on such an instance throws NullPointerException.
       */
      public AssetSource()
      {

      }

      public AssetSource( final AssetManager am, final String assetPath )
      {
         assetManager = am;
         String asset;
         if ( assetPath.startsWith( "asset://" ) )
         {
            asset = assetPath.substring( "asset://".length() );
         }
         else
         {
            asset = assetPath;
         }

         if ( null == asset )
         {
            throw new NullPointerException( "asset is null" );
         }
         else if ( "".equals( asset ) )
         {
            throw new IllegalArgumentException( "asset is empty string" );
         }

         String uri = asset;
         if ( !uri.startsWith( "asset://" ) )
         {
            uri = "asset://" + asset;
         }

         uri = SwappableTextTransform.getInstance().transform( uri );

         if ( null == uri )
         {
            throw new RuntimeException( "resolving asset returns null: " + asset );
         }

         // strip off the uri scheme prefixes
         uri = FileUtils.stripUriScheme( uri );
         this.assetPath = uri;
      }

      /**
       * With no asset manager, or once AppContext reports initialized, the asset is read as a
       * plain file at the path AssetPaths maps it to. A failure to open it surfaces as
       * NullPointerException naming both paths. Otherwise the asset is opened through the
       * AssetManager.
       */
      @Override
      public final InputStream openStream() throws IOException
      {
         InputStream result = null;
         if ( null == assetPath )
         {
            throw new NullPointerException( "asset file is null" );
         }
         else if ( assetManager == null || AppContext.isInitialized() )
         {

            final String filePath = AssetPaths.getInstance().transform( assetPath );

            try
            {

               result = new FileInputStream( filePath );
            }
            catch ( final IOException e )
            {
               throw new NullPointerException( "You must have assets: " + filePath + " || " + assetPath );
            }
         }
         else
         {
            result = assetManager.open( assetPath );
         }

         return result;
      }

      /**
       * Re-adds the scheme that the constructor stripped.
       */
      @Override
      public final String getLocation()
      {
         return "asset://" + assetPath;
      }
   }
}
