/*
 * Compresses and decompresses whole byte arrays in memory with the zlib deflate format of
 * java.util.zip. Each call uses its own Deflater or Inflater, ends it before returning and gathers
 * output in 1024-byte chunks.
 */
package com.selverel.libs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.io.IOUtils;

public class Compression
{
   @SuppressWarnings( "unused" )
    private static final String TAG = Compression.class.getSimpleName();

   public static byte[] compress(byte[] bytes) {
      return deflateBytes(bytes);
   }

   /**
    * finish is called before the loop so that deflate flushes all input and finished eventually
    * turns true; null is returned only if closing the stream throws.
    */
   private static byte[] deflateBytes(final byte[] bytes)
   {
      final Deflater deflater = new Deflater();
      deflater.setInput(bytes);
      deflater.finish();
      final ByteArrayOutputStream os = new ByteArrayOutputStream();
      final byte[] buf = new byte[1024];
      while ( !deflater.finished() )
      {
         final int count = deflater.deflate(buf);
         os.write(buf, 0, count);
      }
      // Releases the native zlib state; the Deflater cannot be used after this.
      deflater.end();
      byte[] deflated = null;
      try
      {
         os.close();
         deflated = os.toByteArray();
      }
      catch ( final IOException e )
      {
         e.printStackTrace();
      }
      finally
      {
         IOUtils.closeQuietly( os );
      }
      return deflated;
   }

   public static byte[] decompress(byte[] bytes) {
      return inflateBytes(bytes);
   }

   /**
    * On a DataFormatException the stack trace is printed and the bytes inflated so far are
    * returned instead of an exception being thrown.
    */
   private static byte[] inflateBytes(final byte[] compressedBytes)
   {
      final Inflater inflater = new Inflater();
      inflater.setInput(compressedBytes);
      final ByteArrayOutputStream os = new ByteArrayOutputStream();
      try
      {
         final byte[] buf = new byte[1024];
         while ( !inflater.finished() )
         {
            final int count = inflater.inflate(buf);
            os.write(buf, 0, count);
            // stop on empty or truncated input instead of looping forever
            if ( count == 0 && ( inflater.needsInput() || inflater.needsDictionary() ) )
            {
               break;
            }
         }
      }
      catch ( final DataFormatException e )
      {
         e.printStackTrace();
      }
      // Ends the Inflater on both the normal and the DataFormatException path, since the catch
      // does not return.
      inflater.end();
      byte[] inflated = null;
      try
      {
         os.close();
         inflated = os.toByteArray();
      }
      catch ( final IOException e )
      {
         e.printStackTrace();
      }
      finally
      {
         IOUtils.closeQuietly( os );;
      }
      return inflated;
   }
}
