package com.base.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment told when the user gets to see it: onVisible runs each time it is shown (first
 * resume, a pager page selected, un-hidden), with isInit true the first time.
 */
public abstract class MyFragment extends Fragment {

	private boolean shownBefore;

	protected abstract void onVisible(boolean isInit);

	/** Whether the fragment restores its saved state when its host is recreated. */
	public boolean isSaveState() {
		return true;
	}

	private void dispatchVisible() {
		if (isResumed() && getUserVisibleHint() && !isHidden()) {
			boolean isInit = !shownBefore;
			shownBefore = true;
			onVisible(isInit);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		dispatchVisible();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			dispatchVisible();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			dispatchVisible();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without isSaveState the child fragments start afresh instead of from the saved state.
		super.onCreate(isSaveState() ? savedInstanceState : null);
	}
}
