/*
 * Base scroll listener whose subclasses load the next page and report whether loading is in
 * progress or the last page is reached.
 */
package com.solsarel.apps.storeappob.controller.extension;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginationListener extends RecyclerView.OnScrollListener {

    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

}
