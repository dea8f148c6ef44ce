/*
 * Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb, not served): only the
 * OpenOtherPageWays constants the app passes to the builder.
 */
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays { DERECT, ASK, DISALLOW }
}
