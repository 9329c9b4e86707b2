/*
 * Stand-in for Getui's com.igexin.sdk.message.GTTransmitMessage: a pass-through message, whose
 * payload the caller that delivers it sets.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
