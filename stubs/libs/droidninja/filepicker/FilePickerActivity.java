// Stand-in for droidninja filepicker's picker screen: lists the files of the allowed types on external storage and returns the chosen paths.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilePickerActivity extends Activity {
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_SELECTED = "selected";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TYPES = "types";
    static final String EXTRA_ICONS = "icons";
    static final String EXTRA_THEME = "theme";

    private final List<File> files = new ArrayList<>();
    private ListView list;
    private Button done;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        if (intent.getIntExtra(EXTRA_THEME, 0) != 0) {
            setTheme(intent.getIntExtra(EXTRA_THEME, 0));
        }
        super.onCreate(savedInstanceState);
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        final List<String> types = intent.getStringArrayListExtra(EXTRA_TYPES);
        final int[] icons = intent.getIntArrayExtra(EXTRA_ICONS);
        // Walks every folder of external storage on the main thread and sorts files by path,
        // whereas the library queries MediaStore in the background and shows each file type in its
        // own tab.
        collect(Environment.getExternalStorageDirectory(), types);
        Collections.sort(files);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(EXTRA_TITLE));
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        done = new Button(this);
        bar.addView(done);
        root.addView(bar);
        list = new ListView(this);
        list.setChoiceMode(maxCount == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(this);
        empty.setText("没有找到文件");
        root.addView(empty);
        list.setEmptyView(empty);
        setContentView(root);

        int rowLayout = maxCount == 1 ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice;
        list.setAdapter(new ArrayAdapter<File>(this, rowLayout, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                File file = files.get(position);
                row.setText(file.getName() + "\n" + file.getParent());
                // Built-in document types sit past the custom icons and hold 0, so their rows show
                // no icon, whereas the library draws its own icon for each document type.
                row.setCompoundDrawablesWithIntrinsicBounds(icons[types.indexOf(extension(file))], 0, 0, 0);
                return row;
            }
        });
        List<String> selected = intent.getStringArrayListExtra(EXTRA_SELECTED);
        for (int i = 0; i < files.size() && selected != null; i++) {
            if (selected.contains(files.get(i).getAbsolutePath()) && list.getCheckedItemCount() < maxCount) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > maxCount) {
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
                for (int i = 0; i < files.size(); i++) {
                    if (checked.get(i)) {
                        paths.add(files.get(i).getAbsolutePath());
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, paths));
                finish();
            }
        });
        showCount();
    }

    /** The done button says how many are chosen and works only when at least one is. */
    private void showCount() {
        int count = list.getCheckedItemCount();
        done.setText(maxCount == Integer.MAX_VALUE ? "确定 (" + count + ")" : "确定 (" + count + "/" + maxCount + ")");
        done.setEnabled(count > 0);
    }

    private void collect(File dir, List<String> types) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, types);
            } else if (types.contains(extension(child))) {
                files.add(child);
            }
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }
}
