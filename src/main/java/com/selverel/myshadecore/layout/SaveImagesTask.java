package com.selverel.myshadecore.layout;

import android.content.Context;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.myshadecore.data.MakeoverSaveData;

import java.io.File;

/**
 * Saves the reference image, its pre-crop copy and the mask to disk
 */
final class SaveImagesTask implements Runnable {
    final VirtualMakeoverLayout layout;
    SaveImagesTask(VirtualMakeoverLayout aLayout) {
        layout = aLayout;
    }

    @Override
    public final void run() {
    	// Directory and file names come from MakeoverSaveData, built from the layout's current
    	// state.
    	MakeoverSaveData data = new MakeoverSaveData(layout);
    	
    	// getDir with MODE_PRIVATE creates the directory in the app's private storage if
    	// it does not exist yet.
    	File refFile = new File(layout.getContext().getDir(data.dirPrefix, Context.MODE_PRIVATE), data.refImage);
        
        // save our before image (our pre-cropped image)
        File preFile = new File(layout.getContext().getDir(data.dirPrefix, Context.MODE_PRIVATE), data.preCropImage);
        BitmapUtils.saveBitmap(layout.getRefBitmap(), preFile);
        
        // save our "after" image (our cropped ref image)
        refFile.getAbsolutePath();
        BitmapUtils.saveBitmap(layout.getRefBitmap(), new File(layout.getContext().getDir(data.dirPrefix, Context.MODE_PRIVATE), data.refImage));
        // The mask is written through saveMask, while both images go through saveBitmap.
        BitmapUtils.saveMask(layout.getMaskBitmap(), new File(layout.getContext().getDir(data.dirPrefix, Context.MODE_PRIVATE), data.maskImage));
    }
}
