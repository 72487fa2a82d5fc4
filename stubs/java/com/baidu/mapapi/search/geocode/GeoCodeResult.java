// Stand-in for the Baidu Search SDK geocode result; the stand-in GeoCoder never gives one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
