package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map.OverlayOptions): what is put on a BaiduMap. */
public abstract class OverlayOptions {
}
