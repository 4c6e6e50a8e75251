/** Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map.OverlayOptions): what is put on a BaiduMap. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
