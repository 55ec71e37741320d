/*
 * Runs library features the app itself never calls, with an AboutActivity that TestSupport
 * launches as the host screen. The features are the screen frame and toasts, DFPermission checks,
 * the Chooser media picker over a DeviceMedia store, L's log tag, DFImage loading through Glide,
 * DFJson, and DFHttp.downFile. The helpers act as a user would: answer replies to the permission
 * request that is waiting, check lays the grid out before tapping a cell, and folder opens the
 * album popup and picks a row. The permission and chooser tests depend on call order: a request
 * must be waiting before answer is called, and a grant must come before the chooser call it should
 * affect.
 */
package com.callenix.library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.callenix.library.base.ibase.IBaseModel;
import com.callenix.library.chooser.Chooser;
import com.callenix.library.chooser.ChooserConfig;
import com.callenix.library.chooser.bean.Media;
import com.callenix.library.chooser.comm.MediaLoader;
import com.callenix.library.chooser.view.ChooserActivity;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.callenix.library.permission.PCallBack;
import com.callenix.library.permission.Permissions;
import com.callenix.library.utils.L;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.ralrobex.automaticdial.TestSupport;
import com.ralrobex.automaticdial.ui.mine.view.AboutActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.DeviceMedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's jobs the app never calls, each done as a caller would do it, on an app screen as host. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /**
     * The Robolectric application, where the tests record permission grants and look up popup
     * windows.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Launches a new AboutActivity on every call, so a test that needs several steps on one screen
     * keeps the instance it gets back.
     */
    private static AboutActivity host() {
        return TestSupport.launch(AboutActivity.class);
    }

    /** Answers the host's pending permission request, as the user would on the system's permission screen. */
    private static void answer(Activity host, int result) {
        // getNextStartedActivityForResult uses up the waiting start, so each call answers exactly
        // one request. If nothing is waiting it returns null, and reading intent throws a
        // NullPointerException.
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every requested name gets the same result: two names answered with PERMISSION_DENIED
        // give the array {-1, -1}.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // The reply carries the names and results under the same extras the system permission
        // screen uses. Idling afterwards lets the host's callbacks run before the test checks
        // them.
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        TestSupport.idle();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text. Partial matches
     * don't count, so a dialog message must be given in full, line break included.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first view of that type in depth-first order, the root itself included, or null
     * when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Records a permission check's answers in order. */
    private static class Answers implements PCallBack {
        final List<String> events = new ArrayList<>();

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }

        @Override
        public void onDeny(String permission, int position) {
            events.add("deny " + permission + " " + position);
        }

        @Override
        public void onGuarantee(String permission, int position) {
            events.add("guarantee " + permission + " " + position);
        }
    }

    @Test
    public void screenFrameShowsItsTitleBackFinishesItAndToastsShow() {
        AboutActivity about = host();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title_bar_title)).getText().toString());
        about.showToastMsg("已复制");
        // showToastMsg uses a custom toast layout, so the check names the toast_msg view that
        // holds the text.
        assertTrue(ShadowToast.showedCustomToast("已复制", R.id.toast_msg));
        TestSupport.click(about, R.id.img_title_bar_left);
        // Tapping the left title-bar image finishes the host screen.
        assertTrue(about.isFinishing());
    }

    @Test
    public void grantedPermissionsAnswerAtOnceMissingOnesAreAskedAndAnswered() {
        AboutActivity host = host();
        // The permission is granted beforehand, so the check answers at once with guarantee at
        // position 0 and starts no request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Answers granted = new Answers();
        DFPermission.getInstance().checkSinglePermission(host, Manifest.permission.CAMERA, granted);
        assertEquals("[guarantee android.permission.CAMERA 0]", granted.events.toString());

        Answers single = new Answers();
        DFPermission.getInstance().checkSinglePermission(host, Manifest.permission.READ_CONTACTS, single);
        // A missing permission starts a request, and nothing is reported until answer replies to
        // it.
        assertEquals("[]", single.events.toString());
        answer(host, PackageManager.PERMISSION_GRANTED);
        assertEquals("[guarantee android.permission.READ_CONTACTS 0]", single.events.toString());

        Answers all = new Answers();
        // When every permission in the list is already granted, checkPermission reports only
        // complete, with no event for each permission.
        DFPermission.getInstance().checkPermission(host, Permissions.init().add(Manifest.permission.CAMERA, "相机", R.drawable.ic_take_photo), all);
        assertEquals("[complete]", all.events.toString());

        Answers list = new Answers();
        DFPermission.getInstance().checkPermission(host, Permissions.init()
                .add(Manifest.permission.CAMERA, "相机", R.drawable.ic_take_photo).add(Manifest.permission.READ_SMS, "短信", R.drawable.ic_default_image), list);
        // Only READ_SMS is missing, so the explanation dialog lists just its label 短信 and leaves
        // out the camera, which is already granted.
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(explain.getWindow().getDecorView(), "为了您能正常使用，需要以下权限\n短信"));
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // After the positive button is tapped, only the missing permission is requested.
        assertEquals(Arrays.asList(Manifest.permission.READ_SMS),
                Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions));
        answer(host, PackageManager.PERMISSION_GRANTED);
        // The position is 0 even though READ_SMS was the second permission added, so position
        // counts within the permissions actually requested. The list check ends with complete.
        assertEquals("[guarantee android.permission.READ_SMS 0, complete]", list.events.toString());
    }

    /**
     * Creates a real file under external storage whose content is its own path. Each file
     * therefore exists and has different bytes.
     */
    private static File media(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Lays the grid out and taps the check mark of the cell at that position. */
    private static void check(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for cells that have not been laid out, so
        // the grid is measured and laid out at a fixed 900x1800 before each tap.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 1800);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivPhotoCheaked).performClick();
    }

    /** Opens the folder list and picks the folder at that position; returns the rows' texts. */
    private static List<String> folder(ChooserActivity chooser, int position) {
        // Tapping the album button opens the folder list as a popup window, which the application
        // then reports as its latest popup.
        TestSupport.click(chooser, R.id.btnAlbumSelected);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The rows are built from the adapter instead of read from the ListView's children,
            // which may not have been laid out.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvFolderName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvImageNum)).getText());
        }
        // The click passes a null view and picks the folder by position. Idling then lets the grid
        // fill with that folder's media.
        list.performItemClick(null, position, position);
        TestSupport.idle();
        return rows;
    }

    @Test
    public void chooserAsksForStorageListsTheMediaStoreByFolderAndReturnsThePicks() throws Exception {
        // Five files are indexed, but the text file is neither an image nor a video, so the grid
        // shows four.
        DeviceMedia store = DeviceMedia.install();
        File a = media("DCIM/Camera/a.jpg");
        File b = media("DCIM/Camera/b.png");
        File c = media("Pictures/Screenshots/c.jpg");
        File v = media("DCIM/Camera/v.mp4");
        store.add(a, "image/jpeg", 100);
        store.add(b, "image/png", 300);
        store.add(c, "image/jpeg", 200);
        store.add(v, "video/mp4", 400);
        store.add(media("Download/notes.txt"), "text/plain", 500);

        AboutActivity host = host();
        ChooserConfig config = new ChooserConfig().setChooserType(ChooserConfig.TYPE_IMAGE_AND_VIDEO).setMaxNum(2);
        Chooser.chooser(host, config, 7);
        // Denied: the chooser shows its prompt dialog and does not start ChooserActivity.
        answer(host, PackageManager.PERMISSION_DENIED);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shows(prompt.getWindow().getDecorView(), "请打开存储空间权限再使用"));
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, the chooser starts ChooserActivity for a result at once, with
        // request code 7.
        Chooser.chooser(host, config, 7);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        // Robolectric does not start the activity by itself, so the test launches it from the
        // intent that was started.
        ChooserActivity chooser = TestSupport.launch(ChooserActivity.class, started.intent);
        RecyclerView grid = (RecyclerView) chooser.findViewById(R.id.recyclerview);
        // The media arrives asynchronously through a loader, so the test waits until the grid has
        // items.
        TestSupport.waitFor("the media store", () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(4, grid.getAdapter().getItemCount());

        // The folder rows are an all-media entry with 4 items, Camera with a, b and v, and
        // Screenshots with c. Position 2 picks Screenshots, which leaves a single cell.
        assertEquals("[所有图片和视频 共4个, Camera 共3个, Screenshots 共1个]", folder(chooser, 2).toString());
        assertEquals(1, grid.getAdapter().getItemCount());
        // Checks c, the only cell in Screenshots.
        check(grid, 0);
        // Back to all media, where the selection made in the other folder still counts.
        folder(chooser, 0);
        check(grid, 1);
        // With c and the cell at position 1 already checked and a maximum of 2, this third check
        // is refused with the limit toast.
        check(grid, 3);
        assertTrue(ShadowToast.showedCustomToast("已达到选择数量上限", R.id.toast_msg));

        TextView confirm = (TextView) chooser.findViewById(R.id.tv_title_bar_right);
        // The confirm button shows the number selected over the maximum.
        assertEquals("确定(2/2)", confirm.getText().toString());
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The results come back in the order they were checked, c first and then b, so position 1
        // in all media was b.
        assertEquals(Arrays.asList(c.getPath(), b.getPath()),
                shadowOf(chooser).getResultIntent().getStringArrayListExtra(Chooser.CHOOSER_RESULT));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void chooserTakesUpperCaseNamesAndKeepsOneListWhenItsLoaderDeliversAgain() throws Exception {
        DeviceMedia store = DeviceMedia.install();
        // An upper-case .JPG extension must still be listed as an image.
        store.add(media("DCIM/Camera/IMG_0001.JPG"), "image/jpeg", 100);
        File d = media("DCIM/Camera/d.jpg");
        store.add(d, "image/jpeg", 200);
        AboutActivity host = host();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // d is passed in already selected, so confirming without any tap returns it.
        Chooser.chooser(host, new ChooserConfig().setListSelect(new ArrayList<>(Arrays.asList(d.getPath()))), 7);
        ChooserActivity chooser = TestSupport.launch(ChooserActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        RecyclerView grid = (RecyclerView) chooser.findViewById(R.id.recyclerview);
        TestSupport.waitFor("the media store", () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(2, grid.getAdapter().getItemCount());

        // A change in the media store loads again into the same lists.
        store.add(media("DCIM/Camera/e.png"), "image/png", 300);
        // Marks loader 0 as changed so that it loads again. The grid must then hold 3 items, not
        // the old rows plus the new ones.
        chooser.getLoaderManager().getLoader(0).onContentChanged();
        TestSupport.waitFor("the new load", () -> grid.getAdapter().getItemCount() != 2);
        assertEquals(3, grid.getAdapter().getItemCount());

        // A recreated screen gets the loader's cursor again.
        chooser.getLoaderManager().initLoader(0, null, new MediaLoader(chooser, chooser, "图片", false) {
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // On a phone a closed cursor cannot be read again.
                assertFalse(data.isClosed());
                super.onLoadFinished(loader, data);
            }
        });
        // Still 3 after the cursor is delivered again, so the lists are replaced and not added to.
        assertEquals(3, grid.getAdapter().getItemCount());
        chooser.findViewById(R.id.tv_title_bar_right).performClick();
        // Only the preselected d comes back, because IMG_0001.JPG and e.png were never checked.
        assertEquals(Arrays.asList(d.getPath()), shadowOf(chooser).getResultIntent().getStringArrayListExtra(Chooser.CHOOSER_RESULT));
    }

    @Test
    public void errorLogTakesItsTagFromAFrameWithoutFileName() {
        // A single stack frame with a null file name and line -1. From that frame L.e must fall
        // back to the tag LOG.
        Throwable error = new IllegalStateException("shrunk");
        error.setStackTrace(new StackTraceElement[]{new StackTraceElement("a.b", "c", null, -1)});
        L.e(error);
        // The last log entry is the one L.e has just written.
        assertEquals("LOG", ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).tag);
    }

    /** An ImageView on the host's screen that keeps every drawable it is given. */
    private static ImageView image(Activity host, List<Drawable> shown) {
        // The subclass records every non-null drawable it is given, so the placeholder and then
        // the loaded image arrive in the list in that order.
        ImageView view = new ImageView(host) {
            @Override
            public void setImageDrawable(Drawable drawable) {
                if (drawable != null) {
                    shown.add(drawable);
                }
                super.setImageDrawable(drawable);
            }
        };
        view.setScaleType(ImageView.ScaleType.CENTER);
        // Attached to the host with a fixed 40x40 size, which gives the view dimensions to load
        // for.
        host.addContentView(view, new ViewGroup.LayoutParams(40, 40));
        return view;
    }

    @Test
    public void imagesShowThePlaceholderUntilGlideLoadsThemFromAUrlAndAResource() {
        AboutActivity host = host();
        List<Drawable> url = new ArrayList<>();
        List<Drawable> res = new ArrayList<>();
        DFImage.getInstance().display(image(host, url), "http://api.example/static/banner1.png");
        DFImage.getInstance().display(image(host, res), R.drawable.ic_checked);
        // Each list ends up with two drawables: first preload_default, then the loaded image.
        TestSupport.waitFor("the images", () -> url.size() == 2 && res.size() == 2);
        assertEquals(R.drawable.preload_default, shadowOf(url.get(0)).getCreatedFromResId());
        assertEquals(R.drawable.preload_default, shadowOf(res.get(0)).getCreatedFromResId());
        // The served banner is 8x4 pixels, the resource 4x4 (a square one comes wrapped to the view's size).
        assertTrue(url.get(1) instanceof GlideDrawable && res.get(1) instanceof GlideDrawable);
        // getCurrent unwraps the GlideDrawable, so the drawable's own size is what gets measured.
        assertEquals("8x4", url.get(1).getCurrent().getIntrinsicWidth() + "x" + url.get(1).getCurrent().getIntrinsicHeight());
        assertEquals("4x4", res.get(1).getCurrent().getIntrinsicWidth() + "x" + res.get(1).getCurrent().getIntrinsicHeight());
    }

    @Test
    public void jsonRoundTripsAnObject() {
        // Serializes both a list and a single Media. The TypeToken keeps the List<Media> element
        // type for the list, which a plain Class cannot carry through erasure.
        List<Media> medias = Arrays.asList(new Media("/sdcard/a.jpg", "a.jpg", 100, 1), new Media("/sdcard/v.mp4", "v.mp4", 400, 3));
        String json = DFJson.getInstance().toJson(medias);
        List<Media> back = DFJson.getInstance().fromJson(json, new TypeToken<List<Media>>() {
        }.getType());
        assertEquals(2, back.size());
        assertEquals("/sdcard/v.mp4 v.mp4 400 3", back.get(1).path + " " + back.get(1).name + " " + back.get(1).time + " " + back.get(1).mediaType);
        Media one = DFJson.getInstance().fromJson(DFJson.getInstance().toJson(medias.get(0)), Media.class);
        assertEquals("/sdcard/a.jpg a.jpg 100 1", one.path + " " + one.name + " " + one.time + " " + one.mediaType);
    }

    @Test
    public void downFileSavesTheFileTheServerServes() throws Exception {
        IBaseModel model = () -> {
        };
        File dir = app().getCacheDir();
        File upload = new File(dir, "upload.txt");
        // nanoTime makes the content unique to this run, so the downloaded bytes can only match if
        // they came from this upload.
        byte[] bytes = ("反馈附件 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        Files.write(upload.toPath(), bytes);
        Map<String, Object> params = new HashMap<>();
        params.put("file", upload);
        // One-element arrays let the anonymous callbacks store results that the test thread then
        // reads.
        String[] url = new String[1];
        DFHttp.getInstance().post("http://api.example/api/common/upload", model, params, new MyDFCallBack<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> data) {
                url[0] = data.getData();
            }

            @Override
            public void onError(ErrorResponese error) {
                // An error is stored too, so the wait ends and a failure then shows up in the
                // download step instead of as a timeout.
                url[0] = "error " + error;
            }
        });
        TestSupport.waitFor("the upload", () -> url[0] != null);

        File[] saved = new File[1];
        // FileCallback saves the body as down.txt in the cache directory and passes that File to
        // onSuccess.
        DFHttp.getInstance().downFile(url[0], model, new FileCallback(dir.getPath(), "down.txt") {
            @Override
            public void onSuccess(Response<File> response) {
                saved[0] = response.body();
            }
        });
        TestSupport.waitFor("the download", () -> saved[0] != null);
        assertEquals(new File(dir, "down.txt"), saved[0]);
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
    }
}
