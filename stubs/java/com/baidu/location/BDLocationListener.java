// Stand-in for the Baidu Location SDK listener.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
