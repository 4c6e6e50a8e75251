package com.baidu.mapapi.search.poi;

/** Stand-in for the Baidu search SDK's PoiDetailResult (com.baidu.mapapi.search.poi.PoiDetailResult); no detail search is made. */
public class PoiDetailResult {
}
