/*
 * Handles taps on SaveShareDialog's option buttons, where each view's tag names a SaveShareOption.
 * Each option is tracked through AnalyticsTracker, and then the dialog's listener is told of the
 * choice. The save options disable their own button first. The share options first check that the
 * target app is installed; if it is not, they show a toast and withhold the callback.
 */
package com.selverel.myshadecore.dialog;

import android.view.View;

import com.selverel.libs.ShareHelper;
import com.selverel.myshadecore.helper.AnalyticsTracker;
import com.selverel.utils.UiUtils;

final class ShareClickListener implements View.OnClickListener {
    final SaveShareDialog owner;

    ShareClickListener(SaveShareDialog dialog) 
    {
        owner = dialog;
    }

    @Override
    public final void onClick(View view) 
    {
    	// do analytics tracking and check apps are installed for share options
		boolean isValid = true;
        // The tag must hold a SaveShareOption: a null tag makes the switch throw
        // NullPointerException, and any other type fails the cast.
        SaveShareDialog.SaveShareOption option = (SaveShareDialog.SaveShareOption)view.getTag();
        switch (option) {
            case SAVE_PROFILE:
                // track
                AnalyticsTracker.trackTryOn("Share to MyShade", "Share to MyShade");
                // disable the button
                owner.saveProfileButton.setDisabled(true);
                break;
            case SAVE_DEVICE:
                // track
                AnalyticsTracker.trackTryOn("Save to Phone", "Share to Phone");
                // disable the button
                owner.saveDeviceButton.setDisabled(true);
                break;
            case SHARE_FACEBOOK:
                // track
                AnalyticsTracker.trackTryOn("Share to Facebook", "Share to Facebook");
                // check app is installed
                if (!ShareHelper.hasFacebookTarget()) {
                	UiUtils.showToast("cannot find facebook app");
                    // Clearing isValid only stops the callback; the tracking above has already
                    // been sent.
                    isValid = false;
                }
                break;
            case SHARE_INSTAGRAM :
            	// track
            	AnalyticsTracker.trackTryOn("Share to Instagram", "Share to Instagram");
            	// check app is installed
            	if (!ShareHelper.hasInstagramTarget()) {
            		UiUtils.showToast("cannot find instagram app");
                    isValid = false;
            	}
            	break;
          case SHARE_MESSAGING :
          	// track
          	AnalyticsTracker.trackTryOn("Share to SMS", "Share to SMS");
          	// check app is installed
          	if (!ShareHelper.hasMmsTarget()) {
          		UiUtils.showToast("cannot find text messaging app");
                isValid = false;
          	}
          	break;
            // Other options are neither tracked nor checked, and they reach the listener whenever
            // one is set.
            default:
                break;
        }       
        // The tag is read and cast again here; with a null listener, clicks are only tracked.
        if (owner.listener != null && isValid) {
            owner.listener.onOptionSelected((SaveShareDialog.SaveShareOption)view.getTag());
        }
    }
}
