/*
 * Handles the share dialog's options like ShareAndProfileListener, but has no SAVE_PROFILE case,
 * so that option falls to the default branch and only dismisses the dialog. SAVE_DEVICE needs a
 * selected swatch, logs it, and requests write-storage permission with SaveImageRunnable and
 * NoOpTaskC as its callbacks.
 */
package com.selverel.myshadecore;

import android.Manifest;

import com.selverel.myshadecore.dialog.SaveShareDialog;
import com.selverel.myshadecore.helper.AnalyticsTracker;
import com.selverel.myshadecore.async.AsyncPermissionCheck;
import com.selverel.utils.UiUtils;

final class ShareOptionListener implements SaveShareDialog.SaveShareListener {

    final MainActivity owner;

    ShareOptionListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onOptionSelected(SaveShareDialog.SaveShareOption option) {
        final MainActivity activity = owner;

        // The reset happens before the switch, so even the dismiss-only path resets the helper.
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
                // No text: shareFile reads its extras as key-value pairs.
                activity.dialogHelper.shareWithText(new CharSequence[0]);
                break;
            case SAVE_DEVICE: {
                // if nothing is selected then show product not selected toast
                if (activity.bottomMenu.shadeIndexer.selectedSwatch == null) {
                    UiUtils.showToast(activity.getString(R.string.error_no_product));
                    break;
                }
                // The look is logged before the permission request, whatever its outcome.
                AnalyticsTracker.logSavedLook(activity.bottomMenu.shadeIndexer.selectedSwatch.swatchData.displayName);
                AsyncPermissionCheck.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new SaveImageRunnable(activity), new NoOpTaskC(activity));
                break;
            }
            default:
                activity.dialog.dismiss();
                break;
        }
    }
}
