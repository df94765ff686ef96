/*
 * Keeps a separate empty view and this list mutually visible: after a new adapter, a new empty
 * view, or a change reported by the adapter, refreshEmptyState shows only the empty view when the
 * item count is zero and only the list otherwise.
 */
package com.taltario.activitycloud.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
	private View mEmptyView;

	/**
	 * Only full changes, inserts and removes trigger a refresh, since moves and item updates leave
	 * the count unchanged.
	 */
	private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			refreshEmptyState();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			refreshEmptyState();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			refreshEmptyState();
		}
	};

	public EmptyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void refreshEmptyState() {
		// Does nothing until both an empty view and an adapter exist, so the two can be set in
		// either order.
		if (mEmptyView == null || getAdapter() == null) return;
		final boolean showEmptyView = getAdapter().getItemCount() == 0;
		mEmptyView.setVisibility(showEmptyView ? VISIBLE : GONE);
		setVisibility(showEmptyView ? GONE : VISIBLE);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		final Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			// The old adapter is unregistered first so that its changes no longer toggle this
			// view.
			oldAdapter.unregisterAdapterDataObserver(dataObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(dataObserver);
		}

		refreshEmptyState();
	}

	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		refreshEmptyState();
	}
}
