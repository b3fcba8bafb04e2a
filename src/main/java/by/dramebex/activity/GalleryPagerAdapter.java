/*
 * ViewPager adapter with one zoomable PhotoView page per URL; each inflated page serves as its own
 * key object and is removed from the container when ViewPager discards it.
 */
package by.dramebex.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import by.dramebex.ViewIds;
import by.dramebex.app.R;
import by.dramebex.analytics.ViewExtensionsKt;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

final class GalleryPagerAdapter extends PagerAdapter {
	private List<String> urls;
	
	public GalleryPagerAdapter(List<String> urls) {
		super();
		this.urls = urls;
	}
	
	@Override
	public int getCount() {
		return urls.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater
			.from(container.getContext())
			.inflate(R.layout.fragment_gallery_child, container, false);
		container.addView(page);
		
		PhotoView photoView = page.findViewById(ViewIds.photoView);
		// 22 is the mask of the parameters left at their defaults
		ViewExtensionsKt.loadImage(
			photoView,
			urls.get(position),
			null, null, null, null,
			Integer.valueOf(R.drawable.no_image),
			new PageLoadCallback(page),
			22, null
		);
		
		return page;
	}
}
