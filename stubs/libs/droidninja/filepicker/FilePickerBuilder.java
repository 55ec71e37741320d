// Stand-in for droidninja filepicker's FilePickerBuilder: collects the picker's settings and starts FilePickerActivity for a result.
package droidninja.filepicker;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;

public class FilePickerBuilder {
    private static final String[] DOC_TYPES = {"pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt"};

    private int maxCount = Integer.MAX_VALUE;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private boolean docSupport = true;
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<String> extensions = new ArrayList<>();
    private final ArrayList<Integer> icons = new ArrayList<>();
    private int theme;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Paths shown as already chosen when the picker opens. */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles == null ? new ArrayList<String>() : selectedFiles;
        return this;
    }

    /** Whether the common document types (pdf, Word, PowerPoint, Excel, txt) are offered too. */
    public FilePickerBuilder enableDocSupport(boolean docSupport) {
        this.docSupport = docSupport;
        return this;
    }

    public FilePickerBuilder addFileSupport(String title, String[] extensions, int icon) {
        titles.add(title);
        for (String extension : extensions) {
            this.extensions.add(extension);
            icons.add(icon);
        }
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public void pickFile(Fragment fragment, int requestCode) {
        ArrayList<String> types = new ArrayList<>(extensions);
        // Each built-in document type keeps icon 0, the array's default, unlike the library, which
        // shows its own icon for each of those types.
        int[] typeIcons = new int[types.size() + (docSupport ? DOC_TYPES.length : 0)];
        for (int i = 0; i < icons.size(); i++) {
            typeIcons[i] = icons.get(i);
        }
        if (docSupport) {
            for (String type : DOC_TYPES) {
                types.add(type);
            }
        }
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selectedFiles)
                .putExtra(FilePickerActivity.EXTRA_TITLE, titles.isEmpty() ? "选择文件" : TextUtils.join(" / ", titles))
                .putStringArrayListExtra(FilePickerActivity.EXTRA_TYPES, types)
                .putExtra(FilePickerActivity.EXTRA_ICONS, typeIcons)
                .putExtra(FilePickerActivity.EXTRA_THEME, theme);
        fragment.startActivityForResult(intent, requestCode);
    }
}
