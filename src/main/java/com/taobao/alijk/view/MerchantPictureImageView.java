/*
 * Displays one merchant picture tile with a rounded image, a delete button, a progress overlay and
 * a re-upload overlay. Delete and re-upload taps are reported to the optional listeners, together
 * with the tile's url field and the tile itself. The owner drives the upload state by showing or
 * hiding the overlays, and it sets and reads the public fields.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.diandian.util.TaoLog;

public class MerchantPictureImageView extends RelativeLayout{

	private JKUrlImageView alijkB2bSettleMerchantPictureImageview;
	private JKUrlImageView alijkB2bSettleMerchantDeleteImageview;
	private FrameLayout alijkB2bSettleMerchantPictureProgressbar;
	private FrameLayout alijkB2bSettleMerchantPictureReupload;

	/**
	 * Public state shared with the owner. url is the value passed to both tap listeners, so the
	 * owner must keep it current for each tile.
	 */
	public boolean uploadComplete;
	public String locationUrl;
	public boolean addView;
	public String url;

	private OnMerchantPictureImageViewDeleteListener onMerchantPictureImageViewDeleteListener;
	private OnMerchantPictureImageViewReUploadListener onMerchantPictureImageViewReUploadListener;

	/**
	 * Used with the instance hash code in logd, so log lines from different tiles can be told
	 * apart.
	 */
	private String TAG = "MerchantPictureImageView";

	public void setOnMerchantPictureImageViewDeleteListener(OnMerchantPictureImageViewDeleteListener onMerchantPictureImageViewDeleteListener) {
		this.onMerchantPictureImageViewDeleteListener = onMerchantPictureImageViewDeleteListener;
	}

	public void setOnMerchantPictureImageViewReUploadListener(OnMerchantPictureImageViewReUploadListener onMerchantPictureImageViewReUploadListener) {
		this.onMerchantPictureImageViewReUploadListener = onMerchantPictureImageViewReUploadListener;
	}

	interface OnMerchantPictureImageViewDeleteListener {
		void deleteView(String url, MerchantPictureImageView view);
	}

	interface OnMerchantPictureImageViewReUploadListener {
		void reupload(String url, MerchantPictureImageView view);
	}

	public MerchantPictureImageView(Context context) {
		super(context);
		init(context);
	}

	public MerchantPictureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MerchantPictureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflates straight into this view through the system inflater, then wires both taps. The
	 * listeners are looked up at tap time, so they may be set or changed after construction, and a
	 * tap with no listener does nothing.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.alijk_b2b_settle_merchant_picture_imageview, this);
		alijkB2bSettleMerchantPictureImageview = findViewById(R.id.alijk_b2b_settle_merchant_picture_imageview);
		alijkB2bSettleMerchantPictureImageview.setRoundCornerViewFeature(8.0f);
		alijkB2bSettleMerchantDeleteImageview = findViewById(R.id.alijk_b2b_settle_merchant_delete_imageview);
		alijkB2bSettleMerchantPictureProgressbar = findViewById(R.id.alijk_b2b_settle_merchant_picture_progressbar);
		alijkB2bSettleMerchantPictureReupload = findViewById(R.id.alijk_b2b_settle_merchant_picture_reupload);


		alijkB2bSettleMerchantDeleteImageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMerchantPictureImageViewDeleteListener != null) {
					onMerchantPictureImageViewDeleteListener.deleteView(url, MerchantPictureImageView.this);
				}
			}
		});

		alijkB2bSettleMerchantPictureReupload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMerchantPictureImageViewReUploadListener != null) {
					onMerchantPictureImageViewReUploadListener.reupload(url,MerchantPictureImageView.this);
				}
			}
		});
	}

	public void setScaleType(ImageView.ScaleType type) {
		alijkB2bSettleMerchantPictureImageview.setScaleType(type);
	}

	/**
	 * Only logs and forwards to the image view. It does not change the url field that the delete
	 * and re-upload callbacks report.
	 */
	public void setImageUrl(String url, String cacheKey4PlaceHolder) {
		logd("setImageUrl url:"+url);
		alijkB2bSettleMerchantPictureImageview.setImageUrl(url, cacheKey4PlaceHolder);
	}

	/**
	 * Also removes the image view's background drawable, so only the resource image is drawn.
	 */
	public void setImageResource(int resId) {
		alijkB2bSettleMerchantPictureImageview.setImageResource(resId);
		alijkB2bSettleMerchantPictureImageview.setBackgroundDrawable(null);
	}

	public void hideDeleteButton() {
		alijkB2bSettleMerchantDeleteImageview.setVisibility(GONE);
	}

	public void displayDeleteButton() {
		alijkB2bSettleMerchantDeleteImageview.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		alijkB2bSettleMerchantPictureProgressbar.setVisibility(View.GONE);
	}

	public void displayProgressBar() {
		alijkB2bSettleMerchantPictureProgressbar.setVisibility(View.VISIBLE);
	}

	public void displayReuploadButton() {
		alijkB2bSettleMerchantPictureReupload.setVisibility(View.VISIBLE);
	}

	public void hideReuploadButton() {
		alijkB2bSettleMerchantPictureReupload.setVisibility(View.GONE);
	}

	/**
	 * Prefixes each message with this tile's hashCode before logging it under TAG.
	 */
	private void logd(String log){
		TaoLog.Logd(TAG, hashCode() + ", " + log);
	}

}
