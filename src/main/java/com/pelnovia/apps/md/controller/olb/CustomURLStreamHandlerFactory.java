package com.pelnovia.apps.md.controller.olb;

/**
 * Stand-in for the program's custom HTTP handling (an outside HTTPS stack): it holds the
 * User-Agent that the program's own HTTP connections (HTTPURLConnectionHelper) send.
 */
public class CustomURLStreamHandlerFactory {

    /**
     * Volatile, so an agent set on one thread is seen by connections made on others. It is sent
     * only when a request sets no User-Agent.
     */
    private static volatile String defaultAgent = "Pelnovia";

    public static void setDefaultAgent(String agent) {
        defaultAgent = agent;
    }

    public static String getDefaultAgent() {
        return defaultAgent;
    }
}
