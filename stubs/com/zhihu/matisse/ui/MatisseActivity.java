// Stand-in for Matisse's picker activity (see ../Matisse.java): shows nothing and returns at once the
// images set with setImages, up to the selection limit; with none it is cancelled.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    private static final List<Uri> images = new ArrayList<>();

    /** Replaces the images that the picker returns. */
    public static void setImages(List<Uri> list) {
        images.clear();
        images.addAll(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int count = Math.min(images.size(), getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1));
        if (count > 0) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, new ArrayList<>(images.subList(0, count)));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
