// Stand-in for the Qiniu SDK upload cancellation signal; the stand-in upload does not cancel.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
	boolean isCancelled();
}
