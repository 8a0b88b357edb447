/*
 * Checked exception that adds nothing to Exception; only its no-argument constructor exists.
 */
package com.pelvaza.mobile.android.codeviewer.exception;

public class InvalidHtmlException extends Exception {
	private static final long serialVersionUID = 7025019227288682730L;
}
