/*
 * Six connection stages with no attached values or transition logic.
 */
package com.dortano.handler;

enum ConnectionState {
	STATE_NON,
	STATE_SEARCHING,
	STATE_PAIRING,
	STATE_CONNECTING,
	STATE_CONNECTED,
	STATE_DISCONNECTING
}
