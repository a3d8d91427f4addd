/* Stand-in for AgentWeb (com.just.agentweb), which no registry serves: how links to other apps are opened. */
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        /** Opens the other app at once. */
        DERECT,
        /** Asks the user first. */
        ASK,
        /** Never opens another app. */
        DISALLOW
    }
}
