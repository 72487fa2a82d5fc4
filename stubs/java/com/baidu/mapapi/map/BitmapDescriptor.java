// Stand-in for the Baidu Map SDK marker icon; the stand-in map draws markers as dots.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
