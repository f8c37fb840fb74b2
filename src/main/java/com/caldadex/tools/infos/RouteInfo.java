package com.caldadex.tools.infos;

/**
 * Route title, filled by Gson from getGuideDetail.do result.routes[]; routeId keys result.branchs.
 */
public class RouteInfo {
    private int routeId;
    private String routeName;

    public int getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }
}
