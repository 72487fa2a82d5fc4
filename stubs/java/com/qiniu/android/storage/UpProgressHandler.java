// Stand-in for the Qiniu SDK upload progress callback; the stand-in upload does not report progress.
package com.qiniu.android.storage;

public interface UpProgressHandler {
	void progress(String key, double percent);
}
