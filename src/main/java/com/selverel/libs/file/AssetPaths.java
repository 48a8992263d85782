/*
 * Maps a path string to a file location: a path that names an existing file, or starts with
 * "/Users", is returned unchanged, and any other is resolved inside the assets folder of a project
 * directory. That directory comes from findDir, which first reads a path from a fixed file in /tmp
 * and otherwise walks up from the location of this class looking for a file named mainproject.
 * getInstance creates a single shared instance on first use.
 */
package com.selverel.libs.file;

import com.selverel.libs.text.TextTransform;
import com.selverel.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class AssetPaths implements TextTransform {

    static AssetPaths instance;

    public static AssetPaths getInstance() {
        if (instance == null) {
            instance = new AssetPaths();
        }
        return instance;
    }

    /**
     * Returns the trimmed first line of the file, or null after printing the stack trace when the
     * file is missing or unreadable; an empty file makes get(0) throw IndexOutOfBoundsException,
     * which is not caught here.
     */
    private static String readFirstLine(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return ((String) IOUtils.readLines(in).get(0)).trim();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    private static File findDir() {
        // try to auto detect the dir of the currently running android project

        // check if project name is hardcoded
        String mainproject = readFirstLine("/tmp/curandroidproject");
        if (mainproject != null) {
            return new File(mainproject);
        } else {
            // project is not hardcoded, guess from name of this class
            String me = AssetPaths.class.getName();
            int i = me.lastIndexOf(".");
            if (i >= 0) {
                me = me.substring(i + 1);
            }
            // The path part of the resource URL is treated as a file path so that its parent
            // directories can be walked.
            String url = AssetPaths.class.getResource(me + ".class").getPath();
            File cur = new File(url);
            while(true) {
                // Each pass moves one directory up; when the filesystem root has been checked, its
                // parent is null and the loop ends with null.
                cur = cur.getParentFile();
                if (cur == null)
                    break;
                File mainFile = new File(cur, "mainproject");
                if (mainFile.exists()) {
                    try (FileInputStream in = new FileInputStream(mainFile)) {
                        mainproject = (String) IOUtils.readLines(in).get(0);
                        // The name read from mainproject is not trimmed and is taken relative to
                        // the directory holding that file, so a mainproject file in /work whose
                        // first line is "app" yields /work/app.
                        File libsDir = new File(cur.getAbsolutePath() + "/"
                                + mainproject);
                        return libsDir;
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (cur != null)
                    continue;
                else {
                    return null;
                }
            }
            return null;
        }
    }

    @Override
    public final String transform(String uri) {
        File local = new File(uri);
        if (!local.exists() && !uri.startsWith("/Users")) {
            File libsDir = findDir();
            if (libsDir == null) {
                // findDir gives null when neither the /tmp file nor any mainproject file is found,
                // and that is reported here as a NullPointerException.
                throw new NullPointerException("could not findDir");
            }
            File assetsDir = new File(libsDir, "assets");
            File elsewhere = new File(assetsDir, FileUtils
                    .stripUriScheme(uri));
            uri = elsewhere.getAbsolutePath();
        }
        return uri;
    }
}
