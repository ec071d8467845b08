/*
 * Stand-in for the Getui push SDK (not served): a pushed message as the SDK hands it to the
 * app's intent service, with its payload bytes.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
