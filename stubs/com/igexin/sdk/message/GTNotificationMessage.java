/*
 * Stand-in for Getui's com.igexin.sdk.message.GTNotificationMessage (a notification message).
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
