/** Stand-in for the Baidu search SDK's PoiDetailResult (com.baidu.mapapi.search.poi.PoiDetailResult); no detail search is made. */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
