/*
 * Pages through the children of a MyScrollLayout and marks the page shown with a row of dots,
 * where the dot of the current page is disabled and all others enabled. initViews pairs each page
 * with the dot at the same child index and registers this activity for page changes, so
 * onPageChanged moves the disabled dot through setCurrentPage. The back key finishes the screen,
 * unless the intent carries a non-empty "shot" extra; then it opens the system camera or
 * CameraActivity, depending on the usesyscamera preference.
 */
package com.selrevio.app;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrevio.camera.CameraActivity;

public class PaisheActivity extends UleAppBaseActivity implements
		PageChangeListener {

	private MyScrollLayout scrollLayout; // 自定义的可滚动视图对象

	/**
	 * Number of pages, read once from scrollLayout in initViews.
	 */
	private int pageCount; // 页面总数
	/**
	 * Index of the page whose dot is disabled.
	 */
	private int currentPage; // 当前页id
	private ImageView[] pageDots; // 显示页面导航
	private LinearLayout dotsLayout;
	private RelativeLayout rootLayout;

	// 初始化控件
	private void initViews() {
		scrollLayout = findViewById(R.id.scrlLayout);
		dotsLayout = findViewById(R.id.layout_image);
		rootLayout = findViewById(R.id.rootLayout);
		// dotsLayout needs at least pageCount children, each an ImageView, and there must be at
		// least one page, since dot 0 is disabled right after the loop.
		pageCount = scrollLayout.getChildCount(); // 页面总数
		pageDots = new ImageView[pageCount]; // 实例化pageDots的大小
		for (int i = 0; i < pageCount; i++) // 将pageDots和滚动的页面关联起来
		{
			pageDots[i] = (ImageView) dotsLayout.getChildAt(i);
			pageDots[i].setEnabled(true);
			// Each dot's tag holds its page index.
			pageDots[i].setTag(i);
		}
		currentPage = 0;
		pageDots[currentPage].setEnabled(false); // 当前页的导航点不可用

		// 设置监听器
		scrollLayout.setPageChangeListener(this);

	}

	/**
	 * 
	 * @param position
	 *            表示当前将要移动到的页
	 */
	private void setCurrentPage(int position) {
		// Out-of-range or unchanged positions are ignored; with 3 pages, position 3 or -1 changes
		// nothing.
		if (position < 0 || position > pageCount - 1 || currentPage == position)
			return;

		pageDots[currentPage].setEnabled(true);
		pageDots[position].setEnabled(false);
		currentPage = position;

	}

	@Override
	public void onPageChanged(int currentPage) {
		setCurrentPage(currentPage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paishe);
		initViews();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Bundle extras = getIntent().getExtras();
			// A missing extras bundle is treated like a missing shot.
			String shot = extras != null ? extras.getString("shot") : null;
			if (!TextUtils.isEmpty(shot)) {
				if (UleApplication.preferences
						.getBoolean("usesyscamera", false)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// This branch leaves the activity open with request code 2, while the
					// CameraActivity branch finishes it.
					startActivityForResult(intent, 2);
				} else {
					Intent intent = new Intent(this, CameraActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				finish();
			}
			// The back key counts as handled in every branch, so the default back behaviour never
			// runs.
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
