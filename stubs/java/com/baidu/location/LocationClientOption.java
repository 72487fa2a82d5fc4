// Stand-in for the Baidu Location SDK options; the stand-in client ignores them.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
	}
}
