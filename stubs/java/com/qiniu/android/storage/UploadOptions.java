// Stand-in for the Qiniu SDK upload options: the x: params and the file's mime type.
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {
	final Map<String, String> params;
	final String mimeType;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.params = params;
		this.mimeType = mimeType;
	}
}
