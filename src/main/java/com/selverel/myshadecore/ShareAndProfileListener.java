/*
 * Dispatches the option chosen in the save-and-share dialog. The dialog helper is reset first, and
 * each share option then calls its helper method with empty text. SAVE_PROFILE requests a save
 * image. SAVE_DEVICE asks for write-storage permission with SaveDeviceRunnable and NoOpTaskB as
 * its two callbacks. Both save options need a selected swatch and log its display name. Any other
 * option dismisses the dialog.
 */
package com.selverel.myshadecore;

import android.Manifest;

import com.selverel.myshadecore.dialog.SaveShareDialog;
import com.selverel.myshadecore.helper.AnalyticsTracker;
import com.selverel.myshadecore.async.AsyncPermissionCheck;
import com.selverel.utils.UiUtils;

final class ShareAndProfileListener implements SaveShareDialog.SaveShareListener {

    final MainActivity owner;

    ShareAndProfileListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onOptionSelected(SaveShareDialog.SaveShareOption option) {
        final MainActivity activity = owner;

        // The reset runs for every option, including the default path that only dismisses.
        activity.dialogHelper.reset();

        switch(option) {
            case SHARE_INSTAGRAM:
                activity.dialogHelper.shareTextToApp("");
                break;
            case SHARE_FACEBOOK:
                activity.dialogHelper.shareImageAndText("");
                break;
            case SHARE_MESSAGING:
                activity.dialogHelper.shareToOtherWithText("");
                break;
            case SHARE_OTHER:
                activity.dialogHelper.shareWithText(new CharSequence[0]);
                break;
            case SAVE_PROFILE: {
                // if nothing is selected then show product not selected toast
                if (activity.bottomMenu.shadeIndexer.selectedSwatch == null) {
                    UiUtils.showToast(activity.getString(R.string.error_no_product));
                    // Leaves the switch without logging or saving, and nothing here dismisses the
                    // dialog.
                    break;
                }

                // The look is logged before the save is requested, so the analytics event is
                // recorded whatever the save does.
                AnalyticsTracker.logSavedLook(activity.bottomMenu.shadeIndexer.selectedSwatch.swatchData.displayName);
                activity.requestSaveImage();
                break;
            }
            case SAVE_DEVICE: {
                // if nothing is selected then show product not selected toast
                if (activity.bottomMenu.shadeIndexer.selectedSwatch == null) {
                    UiUtils.showToast(activity.getString(R.string.error_no_product));
                    // Same guard as SAVE_PROFILE, so a device save without a swatch neither logs
                    // nor asks for permission.
                    break;
                }

                AnalyticsTracker.logSavedLook(activity.bottomMenu.shadeIndexer.selectedSwatch.swatchData.displayName);
                AsyncPermissionCheck.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new SaveDeviceRunnable(activity), new NoOpTaskB(activity));
                break;
            }
            default:
                activity.dialog.dismiss();
                break;
        }
    }
}
