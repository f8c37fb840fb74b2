/*
 * Route detail with a name, cover string, type code and a nested list of BranchsInfo groups.
 * Values are stored and returned as given, with no checks.
 */
package com.caldadex.tools.infos;

import java.util.ArrayList;

public class RouteDetail_Info {

    private String routeName;
    private String cover;
    private int routeType;

    /**
     * A list of lists; each inner list is a separate group, and either level may be empty or null.
     */
    private ArrayList<ArrayList<BranchsInfo>> branchs;

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public ArrayList<ArrayList<BranchsInfo>> getBranchs() {
        return branchs;
    }

    public void setBranchs(ArrayList<ArrayList<BranchsInfo>> branchs) {
        this.branchs = branchs;
    }
}
