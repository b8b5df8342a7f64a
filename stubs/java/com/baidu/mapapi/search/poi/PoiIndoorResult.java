// Stand-in for the Baidu Map search SDK (not served): detail searches are never made, so this only
// names the type the listeners take.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
