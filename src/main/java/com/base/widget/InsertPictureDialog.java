/*
 * The dialog builds its rows in code; each action launches an activity for a result.
 * onActivityResult turns the camera file or the gallery Uris into a list of file paths. onPicked
 * then branches: type 2 delivers the list trimmed to the limit; with a clip it takes a round trip
 * through BaseClipImageActivity that returns as REQUEST_CLIP; otherwise it delivers directly.
 * targetFile is shared by the camera, clip and result steps and is kept across recreation through
 * the saved state, while listeners are plain fields the caller sets after creation.
 */
package com.base.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.ui.BaseClipImageActivity;
import com.base.util.image.ImageFileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user take a photo or pick pictures from the gallery. Type 2 picks up to the number
 * asked and hands the paths to the OnAddImageFinishListener; the other types pick one picture and
 * hand its path and bitmap to the ImageAddListener, after cropping it in BaseClipImageActivity
 * when a clip is asked.
 */
public class InsertPictureDialog extends DialogFragment {

	public interface ImageAddListener {
		void onAddImageFinish(String imagePath, Bitmap bitmap);
	}

	public interface OnAddImageFinishListener {
		void onAddImageFinish(ArrayList<String> paths);
	}

	/** Set by screens that pick a single picture; no callback of its own is made. */
	public interface OnSinglePictureListener {
	}

	/**
	 * The only type value with its own behaviour; every other type picks a single picture.
	 */
	public static final int TYPE_MULTIPLE = 2;

	/**
	 * Request codes that tell onActivityResult which launch is answering.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CLIP = 3;
	/** Longest side of the bitmap handed with a single picture. */
	private static final int BITMAP_SIZE = 1080;

	/**
	 * Argument keys; the factory values travel in the arguments bundle, so they are still there
	 * after recreation.
	 */
	private static final String ARG_TYPE = "type";
	private static final String ARG_TOTAL = "totalNum";
	private static final String ARG_CLIP = "needClip";
	private static final String ARG_MESSAGE = "purchaseMsg";
	/**
	 * Saved-state key for targetFile's path.
	 */
	private static final String STATE_FILE = "file";

	private ImageAddListener imageAddListener;
	private OnAddImageFinishListener onAddImageFinishListener;
	private OnSinglePictureListener onSinglePictureListener;
	/** The file the camera or the clip writes. */
	private File targetFile;

	/**
	 * Every factory ends here; single-picture factories pass totalNum 1.
	 */
	private static InsertPictureDialog create(int type, int totalNum, boolean needClip, String message) {
		InsertPictureDialog dialog = new InsertPictureDialog();
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, type);
		args.putInt(ARG_TOTAL, totalNum);
		args.putBoolean(ARG_CLIP, needClip);
		args.putString(ARG_MESSAGE, message);
		dialog.setArguments(args);
		return dialog;
	}

	public static InsertPictureDialog newInstance(int type) {
		return create(type, 1, false, null);
	}

	public static InsertPictureDialog newInstance(int type, String purchaseMsg) {
		return create(type, 1, false, purchaseMsg);
	}

	public static InsertPictureDialog newInstance(int type, boolean needClip) {
		return create(type, 1, needClip, null);
	}

	/** Up to totalNum pictures (type 2). */
	public static InsertPictureDialog newInstance(int totalNum, int type) {
		return create(type, totalNum, false, null);
	}

	public void setImageAddListener(ImageAddListener imageAddListener) {
		this.imageAddListener = imageAddListener;
	}

	public void setOnAddImageFinishListener(OnAddImageFinishListener listener) {
		this.onAddImageFinishListener = listener;
	}

	public void setOnSinglePictureListener(OnSinglePictureListener listener) {
		this.onSinglePictureListener = listener;
	}

	private boolean isMultiple() {
		return getArguments().getInt(ARG_TYPE) == TYPE_MULTIPLE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// Restores targetFile so a camera result can find its file when the fragment was recreated
		// while the camera was open.
		if (savedInstanceState != null && savedInstanceState.getString(STATE_FILE) != null) {
			targetFile = new File(savedInstanceState.getString(STATE_FILE));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (targetFile != null) {
			outState.putString(STATE_FILE, targetFile.getAbsolutePath());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		String message = getArguments().getString(ARG_MESSAGE);
		if (message != null && message.length() > 0) {
			// The message row is grey with no click listener, so it only informs.
			addRow(root, message, 0xFF888888, null);
		}
		addRow(root, "拍照", Color.BLACK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		addRow(root, "从相册选择", Color.BLACK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromGallery();
			}
		});
		addRow(root, "取消", 0xFF888888, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		return root;
	}

	private void addRow(LinearLayout root, String text, int color, View.OnClickListener listener) {
		TextView row = new TextView(getActivity());
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setGravity(Gravity.CENTER);
		row.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		row.setMinWidth((int) (260 * getResources().getDisplayMetrics().density));
		row.setOnClickListener(listener);
		root.addView(row);
	}

	/** A new file in the app's picture cache folder. */
	private File newPictureFile(String prefix) {
		// Uses the external cache folder when there is one, else the internal cache.
		File dir = getActivity().getExternalCacheDir() != null ? getActivity().getExternalCacheDir()
				: getActivity().getCacheDir();
		File pictures = new File(dir, "pictures");
		pictures.mkdirs();
		return new File(pictures, prefix + System.currentTimeMillis() + ".jpg");
	}

	private void takePhoto() {
		targetFile = newPictureFile("camera_");
		// getUriForFile throws IllegalArgumentException when no provider with this authority
		// covers the file.
		Uri output = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", targetFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// The grants let the camera app write to the content Uri.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		start(intent, REQUEST_CAMERA, "没有可用的相机");
	}

	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Multiple selection is only requested for type 2 with a limit above 1; a gallery may
		// ignore the limit, so onPicked enforces it.
		if (isMultiple() && getArguments().getInt(ARG_TOTAL) > 1) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		start(intent, REQUEST_GALLERY, "没有可用的相册");
	}

	private void start(Intent intent, int requestCode, String missing) {
		// With no app to handle the intent, a toast is shown instead of launching, which would
		// throw ActivityNotFoundException.
		if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
			Toast.makeText(getActivity(), missing, Toast.LENGTH_SHORT).show();
			return;
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored and the dialog stays open.
		if (resultCode != Activity.RESULT_OK || getActivity() == null) {
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		if (requestCode == REQUEST_CAMERA) {
			// A file of length 0 (or one not created) means the camera wrote nothing, so no path
			// is added.
			if (targetFile != null && targetFile.length() > 0) {
				paths.add(targetFile.getAbsolutePath());
			}
		} else if (requestCode == REQUEST_GALLERY && data != null) {
			// Several picks arrive as ClipData, one pick as getData.
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					addPath(paths, clip.getItemAt(i).getUri());
				}
			} else {
				addPath(paths, data.getData());
			}
		} else if (requestCode == REQUEST_CLIP) {
			// The clip activity wrote into the targetFile chosen in onPicked, so that file is what
			// gets delivered.
			deliverSingle(targetFile.getAbsolutePath());
			return;
		}
		// When no Uri resolved to a path, nothing is delivered and the dialog stays open.
		if (!paths.isEmpty()) {
			onPicked(paths);
		}
	}

	private void addPath(ArrayList<String> paths, Uri uri) {
		// getFilePath may copy the content into the cache folder and return the copy.
		String path = ImageFileUtil.getFilePath(uri, getActivity());
		if (path != null) {
			paths.add(path);
		}
	}

	private void onPicked(ArrayList<String> paths) {
		if (isMultiple()) {
			int total = getArguments().getInt(ARG_TOTAL);
			// E.g. a limit of 3 with 5 picked: a toast, then only the first 3 paths are delivered.
			if (paths.size() > total) {
				Toast.makeText(getActivity(), "最多选择" + total + "张图片", Toast.LENGTH_SHORT).show();
				paths = new ArrayList<String>(paths.subList(0, total));
			}
			if (onAddImageFinishListener != null) {
				onAddImageFinishListener.onAddImageFinish(paths);
			}
			dismissAllowingStateLoss();
		} else if (getArguments().getBoolean(ARG_CLIP)) {
			// A fresh file for the clip output replaces any camera file; the REQUEST_CLIP branch
			// reads it.
			targetFile = newPictureFile("clip_");
			Intent intent = new Intent(getActivity(), BaseClipImageActivity.class);
			// Both extras are file Uris under the keys imagePath and imageOutput.
			intent.putExtra("imagePath", Uri.fromFile(new File(paths.get(0))));
			intent.putExtra("imageOutput", Uri.fromFile(targetFile));
			startActivityForResult(intent, REQUEST_CLIP);
		} else {
			// Only the first path is used when a gallery returned several.
			deliverSingle(paths.get(0));
		}
	}

	private void deliverSingle(String path) {
		if (imageAddListener != null) {
			// Halving stops before either side drops below 1080: a 4000x3000 photo is sampled by 2
			// to 2000x1500, then turned upright per EXIF.
			Bitmap bitmap = ImageFileUtil.rotateBitmap(ImageFileUtil.loadScaledBitmap(path, BITMAP_SIZE, BITMAP_SIZE),
					ImageFileUtil.readPictureDegree(path), true);
			imageAddListener.onAddImageFinish(path, bitmap);
		}
		// Dismisses whether or not a listener was set.
		dismissAllowingStateLoss();
	}
}
