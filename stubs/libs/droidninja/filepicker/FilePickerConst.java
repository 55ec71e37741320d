// Stand-in for droidninja filepicker's FilePickerConst: the request code and the result key the callers read.
package droidninja.filepicker;

public class FilePickerConst {
    public static final int REQUEST_CODE_DOC = 234;
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";
}
