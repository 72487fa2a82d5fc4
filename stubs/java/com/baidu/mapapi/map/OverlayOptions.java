// Stand-in for the Baidu Map SDK overlay options base type.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
