/*
 * Replacement for the image-picker library's screen (not served): lists the pictures on the
 * device (the jpg/png files under the public DCIM and Pictures folders), lets the user tick up to
 * the maximum, and returns their paths as the ArrayList<String> extra "outputList" to the
 * caller's request code 66. The other options of start() are taken and ignored.
 */
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
	public static final int REQUEST_IMAGE = 66;
	public static final String REQUEST_OUTPUT = "outputList";
	private static final String EXTRA_MAX = "MaxSelectNum";

	private final ArrayList<String> images = new ArrayList<String>();
	private ListView listView;
	private int max;

	public static void start(Activity activity, int maxSelectNum, int mode, boolean showCamera, boolean enablePreview, boolean enableCrop) {
		Intent intent = new Intent(activity, ImageSelectorActivity.class);
		intent.putExtra(EXTRA_MAX, maxSelectNum);
		activity.startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra(EXTRA_MAX, 9);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText("完成");
		root.addView(done);
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, images));
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.getCheckedItemCount() > max) {
					listView.setItemChecked(position, false);
					Toast.makeText(ImageSelectorActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
				}
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> selected = new ArrayList<String>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < images.size(); i++) {
					if (checked.get(i)) {
						selected.add(images.get(i));
					}
				}
				setResult(RESULT_OK, new Intent().putExtra(REQUEST_OUTPUT, selected));
				finish();
			}
		});
	}

	private void collect(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				collect(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(f.getAbsolutePath());
			}
		}
	}
}
