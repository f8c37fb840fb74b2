// Stand-in for chanven CommonPullToRefresh (com.chanven.lib.cptr): called when the list end is reached.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
