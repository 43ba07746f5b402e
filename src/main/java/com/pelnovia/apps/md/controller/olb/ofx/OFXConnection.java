package com.pelnovia.apps.md.controller.olb.ofx;

/**
 * Stand-in for the OFX connection to bank servers (an outside service, not part of this
 * program). It holds only the application ID and version the program would identify itself
 * with; Main sets them from the preferences "ofx.app_id" and "ofx.app_version".
 */
public class OFXConnection {

    /** The OFX APPID sent to banks. */
    public static String DEFAULT_APP_ID = "QWIN";

    /** The OFX APPVER sent to banks. */
    public static String DEFAULT_APP_VER = "2700";

}
