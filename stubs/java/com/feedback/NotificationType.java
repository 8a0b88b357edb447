/*
 * Plain stand-in for Umeng feedback's NotificationType: how a new reply would be announced.
 */
package com.feedback;

public enum NotificationType {
	AlertDialog, NotificationBar
}
