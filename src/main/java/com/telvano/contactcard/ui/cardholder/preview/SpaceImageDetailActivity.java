package com.telvano.contactcard.ui.cardholder.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.ImageUtils;

/**
 * 备注图片的全屏查看. The caller passes the image uri as "data" and the thumbnail's screen position
 * and size as "locationX", "locationY", "width" and "height"; the picture grows out of the
 * thumbnail and shrinks back into it when tapped or when back is pressed.
 */
public class SpaceImageDetailActivity extends Activity {

	private static final long DURATION = 300;

	private FrameLayout fl_space_image;
	private ImageView iv_space_image;
	private int locationX;
	private int locationY;
	private int width;
	private int height;
	private boolean isClosing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_image_detail);
		fl_space_image = (FrameLayout) findViewById(R.id.fl_space_image);
		iv_space_image = (ImageView) findViewById(R.id.iv_space_image);

		Intent intent = getIntent();
		String data = intent.getStringExtra("data");
		locationX = intent.getIntExtra("locationX", 0);
		locationY = intent.getIntExtra("locationY", 0);
		width = intent.getIntExtra("width", 0);
		height = intent.getIntExtra("height", 0);

		ImageUtils.displayImage(data, iv_space_image, ImageUtils.optionsInfo());

		iv_space_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		fl_space_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		// The start values need the laid-out size of the full-screen view.
		iv_space_image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				iv_space_image.getViewTreeObserver().removeOnPreDrawListener(this);
				enter();
				return true;
			}
		});
	}

	/**
	 * Moves and scales the view so that it covers the thumbnail. Returns false when the thumbnail
	 * size is unknown, in which case no animation is run.
	 */
	private boolean placeOnThumbnail() {
		int viewWidth = iv_space_image.getWidth();
		int viewHeight = iv_space_image.getHeight();
		if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return false;
		}
		int[] screen = new int[2];
		iv_space_image.getLocationOnScreen(screen);
		iv_space_image.setPivotX(0);
		iv_space_image.setPivotY(0);
		iv_space_image.setScaleX((float) width / viewWidth);
		iv_space_image.setScaleY((float) height / viewHeight);
		iv_space_image.setTranslationX(locationX - screen[0]);
		iv_space_image.setTranslationY(locationY - screen[1]);
		return true;
	}

	private void enter() {
		if (placeOnThumbnail()) {
			iv_space_image.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0)
					.setDuration(DURATION).start();
		}
		fl_space_image.setAlpha(0f);
		fl_space_image.animate().alpha(1f).setDuration(DURATION).start();
	}

	private void close() {
		if (isClosing) {
			return;
		}
		isClosing = true;
		int viewWidth = iv_space_image.getWidth();
		int viewHeight = iv_space_image.getHeight();
		if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			finishWithoutAnimation();
			return;
		}
		int[] screen = new int[2];
		iv_space_image.getLocationOnScreen(screen);
		iv_space_image.setPivotX(0);
		iv_space_image.setPivotY(0);
		iv_space_image.animate().scaleX((float) width / viewWidth).scaleY((float) height / viewHeight)
				.translationX(locationX - screen[0]).translationY(locationY - screen[1])
				.setDuration(DURATION).start();
		fl_space_image.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				finishWithoutAnimation();
			}
		}).start();
	}

	private void finishWithoutAnimation() {
		finish();
		// The zoom replaces the window transition, as when the screen was opened.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		close();
	}
}
