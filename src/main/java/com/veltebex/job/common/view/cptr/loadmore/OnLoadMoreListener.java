package com.veltebex.job.common.view.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
