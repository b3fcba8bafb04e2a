/*
 * Stands between a caller and the Matisse image picker. On first creation it makes sure
 * WRITE_EXTERNAL_STORAGE is granted, asking with request code 11 if needed, then opens Matisse
 * with request code 13, sized by the launching Intent's "extra_count". A non-empty selection is
 * packed into a result Intent returned with RESULT_OK. Denial, cancellation or an empty selection
 * finish the activity without a result.
 */
package bz.cyleria.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import by.dramebex.app.R;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ImagePickerMediatorActivity extends Activity {

	/**
	 * The list must not be empty, because get(0) runs first; onActivityResult ensures this. The
	 * first Uri always goes in the data field, and only a selection of several images also gets a
	 * ClipData holding every Uri, the first included.
	 */
	private void returnSelectedImages(List<? extends Uri> selected) {
		Intent intent = new Intent();
		intent.setData(selected.get(0));
		if (selected.size() > 1) {
			int index = 0;
			Iterable<? extends Uri> uris = selected;
			ClipDescription clipDescription = new ClipDescription("Images", new String[]{"image/*"});
			ArrayList<ClipData.Item> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(uris, 10));
			for (Uri item : uris) {
				ClipData.Item item2 = new ClipData.Item(item);
				list.add(item2);
			}
			// A ClipData starts with one item, so item 0 seeds it and the loop appends the rest;
			// with three Uris, lastIndex is 2 and the loop adds indexes 1 and 2.
			ClipData clipData = new ClipData(clipDescription, list.get(0));
			int lastIndex = list.size() - 1;
			if (lastIndex != 0) {
				for (; ; ) {
					index++;
					ClipData.Item item = list.get(index);
					ClipData clip = clipData;
					clip.addItem(item);
					if (index == lastIndex) {
						break;
					}
				}
			}
			intent.setClipData(clipData);
		}
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 13) {
			if (data != null && resultCode == Activity.RESULT_OK) {
				List<Uri> selected = Matisse.obtainResult(data);
				// Finishing without setResult hands the caller RESULT_CANCELED, the same as a
				// cancelled picker.
				if (selected.isEmpty()) {
					this.finish();
				} else {
					Intrinsics.checkNotNullExpressionValue(selected, "selected");
					this.returnSelectedImages(selected);
				}
			} else {
				this.finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null state means an earlier instance already started the permission request or
		// picker, so nothing is launched again.
		if (savedInstanceState == null) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				this.launchPicker();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Intrinsics.checkNotNullParameter(permissions, "permissions");
		Intrinsics.checkNotNullParameter(grantResults, "grantResults");
		if (requestCode != 11) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			boolean all = true;
			// An empty grantResults array leaves all true, so the picker opens in that case too.
			for (int item : grantResults) {
				if (item != PackageManager.PERMISSION_GRANTED) {
					all = false;
					break;
				}
			}
			if (all) {
				this.launchPicker();
			} else {
				this.finish();
			}
		}
	}

	private void launchPicker() {
		// The count defaults to 1; above 1 it turns on numbered selection, and it also caps the
		// picks, so 3 allows up to three numbered images.
		int count = this.getIntent().getIntExtra("extra_count", 1);
		SelectionCreator builder = Matisse.from(this).choose(MimeType.ofImage());
		builder.countable(count > 1);
		builder.maxSelectable(count);
		builder.imageEngine(new PicassoEngine());
		builder.gridExpectedSize(this.getResources().getDimensionPixelSize(R.dimen.image_picker_grid_size));
		builder.capture(true);
		builder.captureStrategy(new CaptureStrategy(true, this.getPackageName() + ".fileprovider", this.getApplicationInfo().loadLabel(this.getPackageManager()).toString()));
		builder.showSingleMediaType(true);
		builder.forResult(13);
	}
}
