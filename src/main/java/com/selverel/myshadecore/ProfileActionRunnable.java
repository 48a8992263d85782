/*
 * Runs a profile image action selected by a text code. One fixed code launches the camera, another
 * launches the gallery, and any other text launches nothing.
 */
package com.selverel.myshadecore;

final class ProfileActionRunnable implements Runnable {

    final MainActivity owner;
    final String text;

    ProfileActionRunnable(MainActivity activity, String text) {
        owner = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        final MainActivity activity = owner;

        if (text.equals("sddfadvsdfsadzx")) {
            activity.virtualMakeover.launchCamera();
        } else if (text.equals("JAsgucLqw")) {
            activity.virtualMakeover.launchGallery();
        }

        // Set in every case, including when no code matched.
        activity.profileView.profileImageDirty = true;
    }
}
