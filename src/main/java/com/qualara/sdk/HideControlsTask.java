/*
 * Runnable that fades out the given controls and leaves them invisible rather than removed from
 * layout.
 */
package com.qualara.sdk;

final class HideControlsTask implements Runnable {
    final PlayerControls controls;

    HideControlsTask(PlayerControls controls) {
        this.controls = controls;
    }

    @Override
    public final void run() {
        controls.hideControls(false);
    }
}
