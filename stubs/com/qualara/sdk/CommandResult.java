// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

/** What a bridge command did: whether it succeeded, and what is left for the caller to do. */
public class CommandResult {
    public boolean success = true;
    public String url;
    public CommandActions.Action action;

    public void setAction(CommandActions.Action action) {
        this.action = action;
    }
}
