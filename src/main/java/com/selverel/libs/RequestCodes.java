/*
 * Keeps one map from string keys to int codes for the whole process. Keys are built by
 * concatenating the caller's objects, and new codes come from a counter that starts at 0x1313. The
 * first call to any entry point creates the singleton and loads the saved map, moving the counter
 * past its largest code. Adding a code marks the singleton dirty, and once saveOnPause connects it
 * to a SignalBus, an onPause signal writes the map back. Map lookups, allocation, loading and
 * saving synchronize on the singleton.
 */
package com.selverel.libs;

import android.content.Context;

import com.selverel.libs.signal.SignalBus;
import com.selverel.utils.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * RequestCodes class is used to manage and generate consistent request codes for activity results. Activity results requires static request code integers.
 * Unique integers are generated and saved in a file when needed. Creates files in application directory.
 */
public final class RequestCodes implements SignalBus.SignalListener
{

    /**
     * Next code to hand out; it starts at 0x1313 and, after a load, sits one past the largest
     * saved code.
     */
    private static int						nextCode;
    private static HashMap<String, Integer>	codeMap;

    private static RequestCodes				instance	= null;
    private transient boolean				dirty;

    static
    {
        instance = null;
        nextCode = 0x1313;
        codeMap = new HashMap<String, Integer>();
    }

    private RequestCodes()
    {
        this.dirty = true;

    }

    private static synchronized void ensureLoaded()
    {
        if (instance == null)
        {
            // instance is assigned before loadCodeMap runs, so the ensureLoaded call inside it
            // sees instance set and returns instead of recursing; the class lock is reentrant for
            // this thread.
            instance = new RequestCodes();
            loadCodeMap();
        }
    }

    /**
     * Saves the codes added since the last save whenever the activity that owns signals pauses.
     */
    public static void saveOnPause(final SignalBus signals)
    {
        ensureLoaded();
        signals.connect("onPause", instance);
    }

    /**
     * Returns the counter and advances it past 0xFACE, 0x2BAD and 0x1313, so after 0xFACD the next
     * code is 0xFACF. Skipping 0x1313 keeps the counter off its start value, which loadCodeMap
     * reads as no code handed out yet.
     */
    private static int allocateCode()
    {
        ensureLoaded();
        synchronized (instance)
        {
            final int code = nextCode;
            ++nextCode;

            if (nextCode == 0xFACE)
            {
                ++nextCode;
            }
            else if (nextCode == 0x1313)
            {
                ++nextCode;
            }
            else if (nextCode == 0x2BAD)
            {
                ++nextCode;
            }
            return code;
        }
    }

    /**
     * The same argument list always maps to the same code. Lists that concatenate alike share a
     * code, e.g. ("ab") and ("a", "b").
     */
    public static int getCode(final Object... objects)
    {
        if (objects.length == 0)
        {
            throw new RuntimeException("Input object array cannot be null or empty");
        }

        final String name = buildKey(objects);
        return getCodeForName(name);
    }
    
    /**
     * A known name returns its stored code. A new name gets the next code, which is recorded and
     * marks the map dirty so the next onPause saves it; allocateCode re-enters the same lock.
     */
    public static int getCodeForName(final String name)
    {
        if (name == null || name.length() == 0)
        {
            throw new NullPointerException("name must be supplied");
        }
        ensureLoaded();
        synchronized (instance)
        {
            int code;
            if (codeMap.containsKey(name))
            {
                code = codeMap.get(name);
            }
            else
            {
                code = allocateCode();
                codeMap.put(name, code);
                instance.dirty = true;
            }

            return code;
        }
    }

    /**
     * Text, Integer and Long values are appended as written, a Class by its name, and any other
     * object by its class name only, so two instances of one class give the same key. A null
     * element throws NullPointerException. Example: (ImageCapture.class, 3) gives
     * com.selverel.libs.ImageCapture3.
     */
    private static String buildKey(final Object... objects)
    {
        String name = null;
        if (objects != null && objects.length != 0)
        {
            final StringBuilder nameBuilder = new StringBuilder();
            for (final Object obj : objects)
            {
                if (obj instanceof CharSequence)
                {
                    nameBuilder.append(obj);
                }
                else if (obj instanceof String)
                {
                    nameBuilder.append(obj);
                }
                else if (obj instanceof Integer)
                {
                    nameBuilder.append((int) obj);
                }
                else if (obj instanceof Long)
                {
                    nameBuilder.append((long) obj);
                }
                else if (obj instanceof Class)
                {
                    final Class c = (Class) obj;
                    nameBuilder.append(c.getName());
                }
                else
                {
                    nameBuilder.append(obj.getClass().getName());
                }
            }
            name = nameBuilder.toString();
        }
        return name;
    }

    /**
     * Serializes the whole map to request_codes/code_map.dat in the app's files directory,
     * creating the directory and replacing any old file. Returns false when a path has the wrong
     * kind or writing fails. dirty is cleared only after a complete write, and both streams are
     * closed quietly either way.
     */
    private static boolean saveCodeMap()
    {
        ensureLoaded();
        synchronized (instance)
        {
            final Context context = AppContext.getContext();
            boolean okay = true;
            try
            {
                final File saveDir = new File(context.getFilesDir(), "request_codes");
                if (!saveDir.exists())
                {
                    saveDir.mkdir();
                }

                if (!saveDir.isDirectory())
                {
                    throw new IOException("File path: " + saveDir.getPath() + " must be a directory.");
                }

                final File outputFile = new File(saveDir, "code_map.dat");
                if (outputFile.exists())
                {
                    if (outputFile.isFile())
                    {
                        outputFile.delete();
                    }
                    else
                    {
                        throw new IOException("File path: " + outputFile.getPath() + " must be a data file.");
                    }
                }

                FileOutputStream fileOutputStream = null;
                ObjectOutputStream outputStream = null;
                try
                {
                    fileOutputStream = new FileOutputStream(outputFile);
                    outputStream = new ObjectOutputStream(fileOutputStream);
                    outputStream.writeObject(codeMap);
                    outputStream.close();
                    instance.dirty = false;
                }
                catch (final FileNotFoundException e)
                {
                    e.printStackTrace();
                    okay = false;
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                    okay = false;
                }
                finally
                {
                    org.apache.commons.io.IOUtils.closeQuietly(outputStream);
                    org.apache.commons.io.IOUtils.closeQuietly(fileOutputStream);
                }
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                okay = false;
            }

            return okay;
        }
    }

    /**
     * Reads only while the counter is still at its start and code_map.dat exists as a file; a
     * failed read keeps the current map and returns false.
     */
    private static boolean loadCodeMap()
    {
        ensureLoaded();
        synchronized (instance)
        {
            final Context context = AppContext.getContext();
            boolean canLoad = true;

            // only load while no code has been handed out yet
            canLoad = canLoad && nextCode == 0x1313;

            File codeDir = null;
            File codeFile = null;

            codeDir = new File(context.getFilesDir(), "request_codes");
            if (codeDir.isDirectory())
            {
                codeFile = new File(codeDir, "code_map.dat");
                if (codeFile.exists() && codeFile.isFile())
                {
                    // directory is there and so is the file, so you can load
                    // now
                }
                else
                {
                    canLoad = false; // did not load
                }
            }
            else
            {
                canLoad = false;
            }

            if (canLoad)
            {
                FileInputStream fileInputStream = null;
                ObjectInputStream inputStream = null;
                try
                {
                    fileInputStream = new FileInputStream(codeFile);
                    inputStream = new ObjectInputStream(fileInputStream);
                    codeMap = (HashMap<String, Integer>) inputStream.readObject();
                    inputStream.close();
                }
                catch (final FileNotFoundException e)
                {
                    e.printStackTrace();
                    canLoad = false;
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                    canLoad = false;
                }
                catch (final ClassNotFoundException e)
                {
                    e.printStackTrace();
                    canLoad = false;
                }
                finally
                {
                    org.apache.commons.io.IOUtils.closeQuietly(inputStream);
                    org.apache.commons.io.IOUtils.closeQuietly(fileInputStream);
                }
            }

            if (canLoad)
            {
                // The counter resumes one past the largest saved code and never below 0x1314:
                // saved codes 0x1313 and 0x1314 give 0x1315, and an empty map gives 0x1314.
                int maxCode = 0x1313;

                for (final String key : codeMap.keySet())
                {
                    final int value = codeMap.get(key);
                    if (value > maxCode)
                    {
                        maxCode = value;
                    }
                }

                nextCode = maxCode + 1;
            }

            // Cleared whether or not anything loaded, so the map counts as clean until
            // getCodeForName adds a code.
            instance.dirty = false;

            return canLoad;
        }
    }

    /**
     * Only the onPause signal is handled, and only while the dirty flag is set.
     */
    @Override
    public final void onSignal(final Object obj, final Comparable<?> signal, final Object[] args)
    {
        if (signal.equals("onPause"))
        {
            if (this.dirty)
            {
                saveCodeMap();
            }
        }
    }
}
