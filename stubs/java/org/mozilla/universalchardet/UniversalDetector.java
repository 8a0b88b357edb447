/*
 * Replacement for juniversalchardet's UniversalDetector in the form this app calls it (no
 * served jar has this API): it collects the bytes it is handed and hands them on to ICU4J's
 * CharsetDetector. getCharset is null when there was no data or nothing was detected.
 */
package org.mozilla.universalchardet;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.ByteArrayOutputStream;

public class UniversalDetector {

	public static class DetectorException extends Exception {
		private static final long serialVersionUID = 1L;

		public DetectorException(String message) {
			super(message);
		}
	}

	private ByteArrayOutputStream data = new ByteArrayOutputStream();
	private String charset;

	public void handleData(byte[] buf, int offset, int length) throws DetectorException {
		if (data == null) {
			throw new DetectorException("handleData after destroy");
		}
		if (length > 0) {
			data.write(buf, offset, length);
		}
	}

	public void dataEnd() {
		if (data == null || data.size() == 0) {
			return;
		}
		CharsetDetector detector = new CharsetDetector();
		detector.setText(data.toByteArray());
		CharsetMatch match = detector.detect();
		charset = match == null ? null : match.getName();
	}

	public String getCharset() {
		return charset;
	}

	public void destroy() {
		data = null;
	}
}
