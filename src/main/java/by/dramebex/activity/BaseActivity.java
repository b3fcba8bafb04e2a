/*
 * Common activity base that passes an optional layout id to AppCompatActivity; the no-argument
 * constructor passes 0, so no layout is inflated automatically.
 */
package by.dramebex.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class for {@link AppCompatActivity}.
 */
public class BaseActivity extends AppCompatActivity {

	public BaseActivity(int contentLayoutId) {
		super(contentLayoutId);
	}

	public BaseActivity() {
		this(0);
	}

	public final AppCompatActivity getActivity() {
		return this;
	}

	public final BaseActivity asActivityBase() {
		return this;
	}
}
