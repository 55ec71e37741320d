// Stand-in for imgsel's picker screen: lists the images on external storage and returns the chosen paths under "result".
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImgSelActivity extends Activity {
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    /** The config of the pending pick; its loader holds the caller, so it does not go through the Intent. */
    private static ImgSelConfig pending;

    private final List<File> images = new ArrayList<>();
    private ImgSelConfig config;
    private ListView list;
    private Button done;

    public static void startActivity(Activity activity, ImgSelConfig config, int requestCode) {
        // The config is kept in a static field rather than put in the Intent as the library does,
        // so a picker recreated after its process was killed finds null and finishes with no
        // result.
        pending = config;
        activity.startActivityForResult(new Intent(activity, ImgSelActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = pending;
        if (config == null) {
            finish();
            return;
        }
        // Walks every folder of external storage on the main thread and judges images by file
        // extension, whereas the library queries MediaStore in the background.
        collect(Environment.getExternalStorageDirectory());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(config.statusBarColor);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(config.titleBgColor);
        ImageView back = new ImageView(this);
        back.setImageResource(config.backResId);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText(config.title);
        title.setTextColor(config.titleColor);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        done = new Button(this);
        done.setBackgroundColor(config.btnBgColor);
        done.setTextColor(config.btnTextColor);
        done.setVisibility(config.multiSelect ? View.VISIBLE : View.GONE);
        bar.addView(done);
        root.addView(bar);
        // A single-column list of rows, not the library's thumbnail grid with folder switching.
        list = new ListView(this);
        list.setChoiceMode(config.multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        root.addView(empty);
        list.setEmptyView(empty);
        setContentView(root);

        list.setAdapter(new ImageAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!config.multiSelect) {
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(images.get(position).getAbsolutePath());
                    deliver(paths);
                } else if (list.getCheckedItemCount() > config.maxNum) {
                    // The extra pick is silently unchecked here, while the library refuses it with
                    // a toast naming the limit.
                    list.setItemChecked(position, false);
                }
                showCount();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) {
                        paths.add(images.get(i).getAbsolutePath());
                    }
                }
                deliver(paths);
            }
        });
        showCount();
    }

    private void deliver(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
        finish();
    }

    /** The done button says how many are chosen and works only when at least one is. */
    private void showCount() {
        int count = list.getCheckedItemCount();
        done.setText("确定(" + count + "/" + config.maxNum + ")");
        done.setEnabled(count > 0);
    }

    private void collect(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child);
            } else if (IMAGE_TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                images.add(child);
            }
        }
    }

    /** One row per image: a thumbnail drawn by the caller's loader and the file name; a chosen row is tinted. */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ImgSelActivity.this);
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(0xFF90CAF9));
                row.setBackground(background);
                int size = Math.round(72 * getResources().getDisplayMetrics().density);
                row.addView(new ImageView(ImgSelActivity.this), new LinearLayout.LayoutParams(size, size));
                row.addView(new TextView(ImgSelActivity.this));
            }
            File image = images.get(position);
            ImageView thumb = (ImageView) row.getChildAt(0);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            config.loader.displayImage(ImgSelActivity.this, image.getAbsolutePath(), thumb);
            ((TextView) row.getChildAt(1)).setText(image.getName());
            return row;
        }
    }
}
