/*
 * Stand-in for Getui's com.igexin.sdk.message.GTCmdMessage (the result of a command).
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
