/*
 * Lets the player's runDelayedTask call be handed around as a Runnable.
 */
package com.qualara.sdk;

final class DelayedInvoker implements Runnable {

    final VideoPlayer target;

    DelayedInvoker(VideoPlayer target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.runDelayedTask();
    }
}
