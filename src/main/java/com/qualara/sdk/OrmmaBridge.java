package com.qualara.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Window;

import java.util.Locale;

import com.qualara.sdk.display.AdView;
import com.qualara.sdk.util.Util;

/**
 * Interacts with the an Ormma advertisement to facilite various ad operations.
 */
public class OrmmaBridge implements AdBridge {
    final CommandActions commands = ServiceLocator.instance.get(CommandActions.class);

    /**
     * This must stay equal to the function that sendDefaultDimensions calls last, since the ad
     * learns the bridge is ready through that call.
     */
    @Override
    public final String getReadyFunctionName() {
        return "ORMMAReady";
    }

    @Override
    public final void injectBridgeScript(final AdView adView) {
        adView.injectJavascript(
                "var scriptElement = document.createElement(\"script\");" +
                        "scriptElement.setAttribute(\"type\",\"text/javascript\");" +
                        "scriptElement.innerHTML = '" + "(function(){var s=window.ormma={};s.internal=s.internal={};var r=s.STATE={UNKNOWN:\"unknown\",DEFAULT:\"default\",RESIZED:\"resized\",EXPANDED:\"expanded\",HIDDEN:\"hidden\"};var x=s.FEATURE={LEVEL1:\"level-1\",LEVEL2:\"level-2\",LEVEL3:\"level-3\",SCREEN:\"screen\",AUDIO:\"audio\",VIDEO:\"video\",ORIENTATION:\"orientation\",HEADING:\"heading\",LOCATION:\"location\",SHAKE:\"shake\",TILT:\"tilt\",NETWORK:\"network\",SMS:\"sms\",PHONE:\"phone\",EMAIL:\"email\",CALENDAR:\"calendar\",CAMERA:\"camera\"};var g=r.UNKNOWN;var m={width:0,height:0};var e={x:0,y:0,width:0,height:0};var c={width:0,height:0};var d={useBackground:false,backgroundColor:16777215,backgroundOpacity:1,isModal:false};var t={\"level-1\":false,\"level-2\":false,\"level-3\":false,screen:false,orientation:false,heading:false,location:false,shake:false,tilt:false,network:false,sms:false,phone:false,email:false,calendar:false,camera:false};var o=null;var j=function(A,B){for(var z in B){if(B[z]==A){return true}}return false};var w=function(A){var z=function(){};z.prototype=A;return new z()};if(!Array.prototype.indexOf){Array.prototype.indexOf=function(A,B){var z;if(!B){B=0}for(z=B;z<this.length;z++){if(this[z]==A){return z}}return -1}}var v=function(z,A){l.error.handlerFunction(z,A)};var p=function(z){l.info.handlerFunction(z)};var b=function(z){f(\"activate\",{event:z})};var a=function(z){f(\"deactivate\",{event:z})};var h={x:function(z){return !isNaN(z)},y:function(z){return !isNaN(z)},width:function(z){return !isNaN(z)&&z>=0},height:function(z){return !isNaN(z)&&z>=0}};var q={width:function(z){return !isNaN(z)&&z>=0&&z<=c.width},height:function(z){return !isNaN(z)&&z>=0&&z<=c.height}};var i={useBackground:function(z){return(z===true||z===false)},backgroundColor:function(z){return(typeof z==\"string\"&&z.substr(0,1)==\"#\"&&!isNaN(parseInt(z.substr(1),16)))},backgroundOpacity:function(z){return !isNaN(z)&&z>=0&&z<=1},isModal:function(z){return(z===true||z===false)}};var n=function(E,z,D,C){if(C){if(E===undefined){v(\"Required object missing.\",D);return false}else{for(var B in z){if(E[B]===undefined){v(\"Object missing required property \"+B,D);return false}}}}for(var A in E){if(!z[A]){v(\"Invalid property specified - \"+A+\".\",D)}else{if(!z[A](E[A])){v(\"Value of property \"+A+\"<\"+E[A]+\"> is not valid type.\",D);return false}}}return true};var y=[];var u=false;var f=function(){if(arguments.length<1){v(\"No command specified\",\"nativeCall\");return}var C=arguments[0];var E=\"ormma://\"+C;var A=\"?\";for(var B=1;B<arguments.length;B++){var D=arguments[B];if(typeof(D)===\"object\"){for(var z in D){if(D.hasOwnProperty(z)){E+=A+z+\"=\"+encodeURIComponent(D[z]);A=\"&\"}}}}if(u&&typeof console===\"undefined\"){y.push(E)}else{u=true;s.internal.doNativeCall(E)}return false};s.internal.nativeCallComplete=function(){if(y.length===0){u=false}else{var z=y.pop();s.internal.doNativeCall(z)}};s.internal.doNativeCall=function(z){RhythmJSBridge.process(z)};var k=function(A){this.handlerFunction=A;var z=[];this.countListeners=function(){return z.length};this.callListeners=function(B){for(var C=0;C<z.length;C++){z[C].apply({},B)}};this.addListener=function(B){var C=z.indexOf(B);if(C==-1){z.push(B)}};this.removeListener=function(C){var B=z.indexOf(C);if(B!=-1){z.splice(B,1);return true}return false};this.removeAllListeners=function(){z.length=0}};var l={error:new k(function(z,A){this.callListeners([z,A])}),info:new k(function(z){this.callListeners([z])}),stateChange:new k(function(z){g=z;this.callListeners([g])}),sizeChange:new k(function(z){m=z;this.callListeners([m.width,m.height])}),screenChange:new k(function(z){o=z;this.callListeners([o.width,o.height])}),defaultPosition:new k(function(z){e=z}),maxSize:new k(function(z){c=z}),expandProperties:new k(function(A){for(var z in A){if(A.hasOwnProperty(z)){d[z]=A[z]}}}),supports:new k(function(A){t={};for(var z in x){if(x.hasOwnProperty(z)){t[x[z]]=j(x[z],A)}}})};s.internal.getEventHandler=function(z){return l[z]};s.internal.fireEvents=function(z){for(var B in z){if(z.hasOwnProperty(B)){var A=l[B];if(typeof A===\"undefined\"){v(\"Unknown event: \"+B,\"fireEvents\")}else{try{A.handlerFunction(z[B])}catch(C){v(C.name+\":\"+C.message,\"fireEvents\")}}}}};s.addEventListener=function(A,B){if(!A||!B){v(\"Both event and listener are required.\",\"addEventListener\")}else{var z=l[A];if(!z){v(\"Unknown event: \"+A,\"addEventListener\")}else{if(z.countListeners()===0){b(A)}z.addListener(B)}}};s.close=function(){if((g!=r.EXPANDED)&&(g!=r.RESIZED)){v(\"Ad is not in expanded or resized state\",\"close\")}else{f(\"close\")}};s.expand=function(A,z){if((g!=r.DEFAULT)&&(g!=r.RESIZED)){v(\"Ad is not in default or resized state\",\"expand\")}else{if((typeof A===\"undefined\")||(n(A,h,\"expand\",true))){f(\"expand\",A,{url:z},d)}}};s.getDefaultPosition=function(){return w(e)};s.getExpandProperties=function(){return w(d)};s.getMaxSize=function(){return w(c)};s.getResizeProperties=function(){};s.getSize=function(){return w(m)};s.getState=function(){return g};s.hide=function(){if(g!=r.DEFAULT){v(\"Ad is not in default state\",\"hide\")}else{f(\"hide\")}};s.open=function(A,z){f(\"open\",{url:A,controls:z})};s.playAudio=function(z,A){f(\"audio\",{url:z,properties:A})};s.playVideo=function(z,A){f(\"video\",{url:z,properties:A})};s.removeEventListener=function(z,A){if(!z){v(\"Must specify an event.\",\"removeEventListener\")}else{if(A){if(!l[z].removeListener(A)){v(\"Listener not currently registered for event\",\"removeEventListener\")}}else{l[z].removeAllListeners()}if(l[z].countListeners()===0){a(z)}}};s.resize=function(A,z){};s.setExpandProperties=function(z){if(n(z,i,\"setExpandProperties\")){d=z}};s.setResizeProperties=function(z){};s.show=function(){if(g!=r.HIDDEN){v(\"Ad is already visible\",\"show\")}else{f(\"show\")}};s.supports=function(z){if(t[z]){return true}else{return false}};s.getScreenSize=function(){return w(o)}})();".replace("'", "\\'") + "';" +
                        "document.head.appendChild(scriptElement);"
        );
    }

    @Override
    public final void sendDefaultDimensions(final AdView adView) {
        // Position and screen sizes come from these metrics. The ad size comes from the AdView,
        // and the position is later divided by density.
        final DisplayMetrics displayMetrics = adView.getContext().getResources().getDisplayMetrics();
        final int[] location = new int[2];
        adView.getLocationOnScreen(location);

        int screenHeight = displayMetrics.heightPixels;
        // Adjust for the status bar if we are inside an activity
        int statusBarHeight = 0;
        if (adView.getContext() instanceof Activity) {
            final Activity activity = (Activity)adView.getContext();
            final Window window = activity.getWindow();
            // The content view's top offset covers the status bar and anything else drawn above
            // the content. It is used both to shorten the max height and to shift the y position.
            statusBarHeight = window.findViewById(android.R.id.content).getTop();
            screenHeight -= statusBarHeight;
        } else {
            // Figure out the size of the status bar from the density of the screen
            switch (displayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:     // mdpi
                    statusBarHeight = 25;
                    break;
                case DisplayMetrics.DENSITY_HIGH:       // hdpi
                    statusBarHeight = 38;
                    break;
                case DisplayMetrics.DENSITY_LOW:        // ldpi
                    statusBarHeight = 19;
                    break;
                default:
                    Logger.debug("display", "Unknown density");
                    statusBarHeight = 0;
                    break;
            }
            screenHeight -= statusBarHeight;
        }

        // Get the density of this screen
        final float density = displayMetrics.density;

        // getLocationOnScreen counts from the top of the screen. Subtracting the bar makes y
        // relative to the area below it. For example, at y 300 with an hdpi bar of 38 and density
        // 1.5, the ad receives (300 - 38) / 1.5 = 174.67, which is truncated to 174.
        final int statusBarAdjustedYLocation = location[1] - statusBarHeight;

        // Let the ad know about the default state change
        final String defaultDimensions = String.format(Locale.US,
                "ormma.internal.fireEvents({ " +
                        "stateChange: '%s', " +
                        "sizeChange: {width: %d, height: %d}, " +
                        "screenChange: {width: %d, height: %d}, " +
                        "maxSize: {width: %d, height: %d}, " +
                        "defaultPosition: {x: %d, y: %d, width: %d, height: %d}, " +
                        "supports: ['audio', 'video']});",
                AdView.ViewState.DEFAULT.name().toLowerCase(Locale.US),
                adView.getAdWidth(), adView.getAdHeight(),
                displayMetrics.widthPixels, displayMetrics.heightPixels,
                displayMetrics.widthPixels, screenHeight,
                (int)(location[0] / density), (int)(statusBarAdjustedYLocation / density), adView.getAdWidth(), adView.getAdHeight()
        );
        Logger.debug("Default Dimensions **********" + defaultDimensions);
        // The dimensions must be injected before the ready call, so that handlers run by
        // ORMMAReady already see the default state and sizes.
        adView.injectJavascript(defaultDimensions);

        // Tell the ad that the bridge is ready
        adView.injectJavascript("ORMMAReady();");
    }

    @Override
    public final void onAdCreated(final AdView adView) {
        // Nothing to do; the ready call is made after the default dimensions have been sent.
    }

    @Override
    public final void sendStateChange(final AdView adView) {
        // The enum name is lowercased to match the script's state strings, such as "default" or
        // "expanded". The script's stateChange handler stores the value that later gates close,
        // expand, hide and show.
        adView.injectJavascript(String.format("ormma.internal.fireEvents({'stateChange': '%s'});", adView.getState().name().toLowerCase(Locale.US)));
    }

    @Override
    public final CommandResult handleCommand(final Uri uri, final AdView adView, final String convertedContent, final String credoTargetLocationUrl) {
        // Both early returns leave without injecting nativeCallComplete. A null result here means
        // the URI was not handled.
        if (adView == null) {
            Logger.warn("Attempted ORMMA command with null adView");
            return null;
        }

        // Make sure this is an ormma url
        if (!"ormma".equals(uri.getScheme())) {
            return null;
        }

        final String action = uri.getHost();
        final Context context = adView.getContext();
        final CommandResult result = new CommandResult();
        // The script sends activate when the first listener is added for an event and deactivate
        // when the last one is removed. Both are accepted as successes with no native work.
        if ("activate".equals(action)) {
            // Nothing to do when an event is registered
        } else if ("deactivate".equals(action)) {
            // Nothing to do when an event is removed
        } else if ("close".equals(action)) {
            CommandActions.close(result, adView);
        } else if ("expand".equals(action)) {
            AdView.Bounds newBounds = null;
            // Bounds are used only when all four values are present; otherwise null is passed and
            // expand uses its own default. Fractional values, which the script may send, are cut
            // to whole pixels.
            if (uri.getQueryParameter("x") != null
                    && uri.getQueryParameter("y") != null
                    && uri.getQueryParameter("width") != null
                    && uri.getQueryParameter("height") != null) {
                newBounds = new AdView.Bounds();
                // Double.parseDouble throws NumberFormatException on a non-numeric value, and that
                // propagates out of handleCommand. For example, width=320.9 becomes 320.
                newBounds.x = (int) Double.parseDouble(uri.getQueryParameter("x"));
                newBounds.y = (int) Double.parseDouble(uri.getQueryParameter("y"));
                newBounds.width = (int) Double.parseDouble(uri.getQueryParameter("width"));
                newBounds.height = (int) Double.parseDouble(uri.getQueryParameter("height"));
            }
            // The script's expand sends the bounds, a url and its stored expand properties in one
            // query string, so fromUri reads those properties from the same URI.
            CommandActions.expand(result, adView, newBounds, AdView.ExpandProperties.fromUri(uri));

        } else if ("hide".equals(action)) {
            CommandActions.hide(result, adView);
            if (result.success) {
                // Pushing the new state keeps the script's stored state in step, because the
                // script's show is only allowed while it holds hidden.
                sendStateChange(adView);
            }
        } else if ("open".equals(action)) {
            result.setAction(CommandActions.Action.clickUrl);
            // getQueryParameter already decodes the value. The URL is not opened here but returned
            // in the result with the clickUrl action for the caller.
            result.url = uri.getQueryParameter("url");
        } else if ("audio".equals(action)) {
            CommandActions.playAudio(result, context, Util.decode(uri.getQueryParameter("url")));
        } else if ("video".equals(action)) {
            CommandActions.playVideo(result, context, Util.decode(uri.getQueryParameter("url")));
        } else if ("show".equals(action)) {
            CommandActions.show(result, adView);
            if (result.success) {
                sendStateChange(adView);
            }
        } else if ("call".equals(action)) {
            CommandActions.dial(result, context, uri.getQueryParameter("tel"));
        } else if ("mail".equals(action)) {
            CommandActions.sendMail(result, context, Util.decode(uri.getQueryParameter("to")),
                    Util.decode(uri.getQueryParameter("subject")),
                    Util.decode(uri.getQueryParameter("body")));
        } else if ("webcal".equals(action)) {
            Util.decode(uri.getQueryParameter("url"));
            CommandActions.handleCalendarEvent(result);
        } else {
            // Unknown commands still fall through to nativeCallComplete below, so pending script
            // calls are not stalled.
            result.success = false;
            Logger.debug("ORMMA JS call with unknown command: %s", action);
        }

        // Let the script send its next queued native call
        adView.injectJavascript("ormma.internal.nativeCallComplete();");
        return result;
    }

    @Override
    public final boolean canHandleUrl(final String url, final AdView adView) {
        // The URL and adView are not examined. Every URL is reported as one that can be passed on
        // without processing.
        return true;
    }
}
