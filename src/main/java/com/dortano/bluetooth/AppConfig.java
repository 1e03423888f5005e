/*
 * SDK-wide settings read by the handler, the commands, the DAO and the upload: the protocol in use,
 * how the transport is chosen, whether readings are saved and uploaded, how the cloud authorisation
 * is judged, and the AccessKey/SecretKey that initSDK reads from the manifest.
 */
package com.dortano.bluetooth;

import com.dortano.protocols.ProtocolVersion;

public class AppConfig {
	public static ProtocolVersion protocolVersion = ProtocolVersion.WL_WEIXIN;
	/** 1 or 2: both transports are opened and the protocol is taken from the device MAC. */
	public static int connectionMode = 0;
	/** 0 or 3: readings are saved to the local store and uploaded. */
	public static int workMode = 0;
	/** 1: always authorised; 3: authorised once any auth row is stored; else the token expiry decides. */
	public static int authMode = 0;
	public static String accessKey = null;
	public static String secretKey = null;
}
