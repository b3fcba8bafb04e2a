package bz.cyleria.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.b;

import i.g.a.i_2;

import java.util.ArrayList;
import java.util.List;

import kotlin.t.j_2;

public final class ImagePickerMediatorActivity extends Activity {

	private void returnSelectedImages(List<? extends Uri> selected) {
		Intent intent = new Intent();
		intent.setData(selected.get(0));
		if (selected.size() > 1) {
			int index = 0;
			Iterable<? extends Uri> uris = selected;
			ClipDescription clipDescription = new ClipDescription("Images", new String[]{"image/*"});
			ArrayList<ClipData.Item> list = new ArrayList<>(j_2.a(uris, 10));
			for (Uri item : uris) {
				ClipData.Item item2 = new ClipData.Item(item);
				list.add(item2);
			}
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
				List<Uri> selected = i.g.a.a.a(data);
				if (selected.isEmpty()) {
					this.finish();
				} else {
					kotlin.x.d.j_2.a(selected, "selected");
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
		if (savedInstanceState == null) {
			if (b.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				this.launchPicker();
			} else {
				androidx.core.app.a.a(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		kotlin.x.d.j_2.b(permissions, "permissions");
		kotlin.x.d.j_2.b(grantResults, "grantResults");
		if (requestCode != 11) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			boolean all = true;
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
		int count = this.getIntent().getIntExtra("extra_count", 1);
		i_2 builder = i.g.a.a.a(this).a(i.g.a.b.b());
		builder.b(count > 1);
		builder.c(count);
		builder.a(new i.g.a.j.b.b());
		builder.b(this.getResources().getDimensionPixelSize(R.dimen.image_picker_grid_size));
		builder.a(true);
		builder.a(new i.g.a.l.a.b(true, this.getPackageName() + ".fileprovider", this.getApplicationInfo().loadLabel(this.getPackageManager()).toString()));
		builder.c(true);
		builder.a(13);
	}
}
