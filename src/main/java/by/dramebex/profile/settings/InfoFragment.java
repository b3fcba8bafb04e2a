/*
 * Fragment for an info screen: it inflates a fixed layout, logs a screen-shown analytics event and
 * wires four text links. Each link opens its URL from AppLinks in WebActivity, and the last one
 * also logs a click event. Views are looked up through getCachedView, which fills the viewsById
 * map on first access. onDestroyView empties that map so a later view hierarchy is not served
 * views from the old one. The static Launcher starts this fragment inside GeneralFragmentActivity
 * with the info string as its title.
 */
package by.dramebex.profile.settings;

import analytics.Analytics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import by.dramebex.activity.GeneralFragmentActivity;
import by.dramebex.activity.WebActivity;
import by.dramebex.app.R;

import common.AppLinks;
import common.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InfoFragment extends Fragment {

	/**
	 * Cache from view id to found view, kept until clearViews empties it in onDestroyView.
	 */
	public Map<Integer, View> viewsById = new LinkedHashMap<>();
	/**
	 * Shared static launcher; its public constructor ignores the marker argument and delegates to
	 * the private one.
	 */
	public static final InfoFragment.Launcher Companion = new InfoFragment.Launcher(null);

	public static final class Launcher {
		private Launcher() {
		}

		public final void launch(Context context) {
			Intrinsics.e(context, "context");
			// Only the context, this fragment class and the info title are given; the remaining
			// arguments are passed as null, false or 0.
			GeneralFragmentActivity.Companion.startWithDefaults(GeneralFragmentActivity.launcher, context, InfoFragment.class, context.getString(R.string.info), null, null, false, false, 0, null, 504, null);
		}

		public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intrinsics.e(inflater, "inflater");
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		Intrinsics.c(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Intrinsics.e(view, "view");
		super.onViewCreated(view, savedInstanceState);
		// Runs on every onViewCreated, so recreating the view, such as after returning from the
		// back stack, logs the event again.
		Analytics.logEventWithDefaults(Analytics.INSTANCE, "Info screen shown", null, 2, null);
		((TextView) getCachedView(ViewIds.infoFirstLink)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View it) {
				WebActivity.WebActivityLauncher webActivityLauncher = WebActivity.launcher;
				// The first link takes its context from the clicked view, while the other three
				// links use the fragment's host activity.
				Context context = it.getContext();
				Intrinsics.d(context, "it.context");
				WebActivity.WebActivityLauncher.openWithDefaults(webActivityLauncher, context, AppLinks.Companion.getInfoFirstUrl(), null, 4, null);
			}
		});
		((TextView) getCachedView(ViewIds.infoSecondLink)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View it) {
				WebActivity.WebActivityLauncher webActivityLauncher = WebActivity.launcher;
				// The host activity is read at click time, so the page opens from whichever
				// activity the fragment is attached to then.
				FragmentActivity activity = InfoFragment.this.getActivity();
				Intrinsics.c(activity);
				WebActivity.WebActivityLauncher.openWithDefaults(webActivityLauncher, activity, AppLinks.Companion.getInfoSecondUrl(), null, 4, null);
			}
		});
		((TextView) getCachedView(ViewIds.infoThirdLink)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View it) {
				WebActivity.WebActivityLauncher webActivityLauncher = WebActivity.launcher;
				FragmentActivity activity = InfoFragment.this.getActivity();
				Intrinsics.c(activity);
				WebActivity.WebActivityLauncher.openWithDefaults(webActivityLauncher, activity, AppLinks.Companion.getInfoThirdUrl(), null, 4, null);
			}
		});
		((TextView) getCachedView(ViewIds.bestPracticesLink)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View it) {
				// This link alone logs an analytics event before opening, so its clicks are
				// counted apart from the other links.
				Analytics.logEventWithDefaults(Analytics.INSTANCE, "BestPracticesClicked", null, 2, null);
				WebActivity.WebActivityLauncher webActivityLauncher = WebActivity.launcher;
				FragmentActivity activity = InfoFragment.this.getActivity();
				Intrinsics.c(activity);
				WebActivity.WebActivityLauncher.openWithDefaults(webActivityLauncher, activity, AppLinks.Companion.getBestPracticesUrl(), null, 4, null);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Emptied after super so that stale views are never returned once a new view is created,
		// since the fragment can outlive its view.
		clearViews();
	}

	public void clearViews() {
		this.viewsById.clear();
	}

	// Finds a view in the fragment's layout and caches it until the view is destroyed.
	public View getCachedView(int viewId) {
		Map<Integer, View> viewsById = this.viewsById;
		View view = viewsById.get(viewId);
		// On a miss the id is searched in the current root view. With no root yet, or an id not in
		// the layout, null is returned and nothing is cached, so a later call searches again.
		if (view == null) {
			View root = getView();
			View foundView = null;
			if (root != null) {
				foundView = root.findViewById(viewId);
				if (foundView != null) {
					viewsById.put(viewId, foundView);
				}
			}
			return foundView;
		}
		// A hit skips findViewById entirely, so repeated lookups of the same id cost one map read.
		return view;
	}
}
