package com.evvenor.flyingAirliner;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

/** A dialog without title that shows a level's whole picture; back closes it. */
public class PicPreview extends Dialog {
	private ImageView image;

	public PicPreview(Context context) {
		super(context);
		// Android requires window features to be requested before setContentView, and throws
		// otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		image = new ImageView(context);
		image.setAdjustViewBounds(true);
		setContentView(image);
	}

	public void setImageResource(int resId) {
		image.setImageResource(resId);
	}
}
