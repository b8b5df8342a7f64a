// Stand-in for the Baidu Map search SDK (not served): only driving routes are planned, so this only
// names the type the listeners take.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
