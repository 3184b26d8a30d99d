// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qualara.sdk.display.AdView;

/** The plain effect of each ad command: the view's state, or an intent for the device's apps. */
public class CommandActions {
    public enum Action {
        clickUrl, playAudio, playVideo, dial, sendMail
    }

    public static void close(CommandResult result, AdView adView) {
        result.success = adView.getState() == AdView.ViewState.EXPANDED;
        if (result.success) {
            adView.setState(AdView.ViewState.DEFAULT);
            adView.setBounds(null);
        }
    }

    /** Null bounds expand the ad over the whole screen. */
    public static void expand(CommandResult result, AdView adView, AdView.Bounds bounds,
            AdView.ExpandProperties properties) {
        result.success = adView.getState() == AdView.ViewState.DEFAULT;
        if (result.success) {
            if (bounds == null) {
                bounds = new AdView.Bounds();
                bounds.width = adView.getResources().getDisplayMetrics().widthPixels;
                bounds.height = adView.getResources().getDisplayMetrics().heightPixels;
            }
            adView.setBounds(bounds);
            adView.setExpandProperties(properties);
            adView.setState(AdView.ViewState.EXPANDED);
        }
    }

    public static void hide(CommandResult result, AdView adView) {
        result.success = adView.getState() == AdView.ViewState.DEFAULT;
        if (result.success) {
            adView.setState(AdView.ViewState.HIDDEN);
        }
    }

    public static void show(CommandResult result, AdView adView) {
        result.success = adView.getState() == AdView.ViewState.HIDDEN;
        if (result.success) {
            adView.setState(AdView.ViewState.DEFAULT);
        }
    }

    public static void playAudio(CommandResult result, Context context, String url) {
        start(result, Action.playAudio, context, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(url), "audio/*"));
    }

    public static void playVideo(CommandResult result, Context context, String url) {
        start(result, Action.playVideo, context, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(url), "video/*"));
    }

    public static void dial(CommandResult result, Context context, String tel) {
        start(result, Action.dial, context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    public static void sendMail(CommandResult result, Context context, String to, String subject,
            String body) {
        start(result, Action.sendMail, context, new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + to)).putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body));
    }

    /** Calendar events are not supported. */
    public static void handleCalendarEvent(CommandResult result) {
        result.success = false;
    }

    private static void start(CommandResult result, Action action, Context context, Intent intent) {
        result.setAction(action);
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            result.success = false;
        }
    }
}
