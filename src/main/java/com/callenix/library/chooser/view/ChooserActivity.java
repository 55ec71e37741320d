/*
 * Shows a three-column grid of device images and/or videos, lets the user pick up to a configured
 * count, and returns the chosen paths under "chooser_result" with "type" 0 for images or 1 for a
 * single video. handleIntent settles the ChooserConfig first. initViews then starts a MediaLoader
 * keyed by the chooser type, which calls isSelectByConfig for each item and onData with the
 * folders. selectMedias is shared by the grid callbacks, the title-bar confirm button and
 * result(). A null grid item opens the camera, and a captured photo ends the screen with only its
 * path.
 */
package com.callenix.library.chooser.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callenix.library.DFPermission;
import com.callenix.library.R;
import com.callenix.library.base.BaseActivity;
import com.callenix.library.chooser.ChooserConfig;
import com.callenix.library.chooser.adapter.FolderAdapter;
import com.callenix.library.chooser.adapter.GridAdapter;
import com.callenix.library.chooser.adapter.SpacingDecoration;
import com.callenix.library.chooser.bean.Folder;
import com.callenix.library.chooser.bean.Media;
import com.callenix.library.chooser.comm.DataCallback;
import com.callenix.library.chooser.comm.MediaLoader;
import com.callenix.library.chooser.comm.OnItemClickListener;
import com.callenix.library.permission.PCallBack;
import com.callenix.library.utils.DensityUtils;
import com.callenix.library.utils.DeviceUtils;
import com.callenix.library.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择图片
 * 限制选择的文件数量
 */
public class ChooserActivity extends BaseActivity implements DataCallback, OnItemClickListener {
    /**
     * Request code that onActivityResult matches to recognise the camera's return.
     */
    private static final int REQUEST_CAMERA = 6;
    private Button mBtnAlbumSelected;
    private FolderAdapter mFolderAdapter;
    private ListPopupWindow mFolderPopupWindow;
    private RecyclerView mRecyclerview;
    private GridAdapter mGridAdapter;
    /**
     * Set by onData to the loader's own folder list, so later reloads change this same list in
     * place; index 0 is the root with all items.
     */
    private ArrayList<Folder> listAll;
    /**
     * Chosen items in tap order; their paths become the result, and its size is checked against
     * the maximum.
     */
    private ArrayList<Media> selectMedias = new ArrayList<>();
    private TitleBar titleBar;
    private ChooserConfig config;
    /**
     * The list the grid adapter was given; it is cleared and refilled, never replaced, so the
     * adapter keeps seeing it.
     */
    private ArrayList<Media> medias = new ArrayList<>();
    private ImageView mImageView;
    /**
     * Camera output file; it is deleted and cleared if the capture is cancelled.
     */
    private File tempFile;

    @Override
    public int getContentViewId() {
        return R.layout.activity_chooser;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (intent != null) {
            config = (ChooserConfig) intent.getSerializableExtra("config");
        }
        if (config == null) {
            config = new ChooserConfig();
        }

        // A camera cell or video mode forces single choice.
        if (config.isNeedCamera() || config.getChooserType() == ChooserConfig.TYPE_VIDEO) {
            config.setMaxNum(1);
        }
        // With single choice the preselected paths are dropped, so isSelectByConfig returns at
        // once.
        if (config.getMaxNum() == 1) {
            config.setListSelect(null);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // getChooserType() indexes this array and is also the loader id, so it must be 0, 1 or 2.
        String[] strings = new String[]{"图片", "视频", "图片和视频"};
        getLoaderManager().initLoader(config.getChooserType(), null, new MediaLoader(this, this, strings[config.getChooserType()], config.isNeedCamera()));
        titleBar = getTitleBar();
        if (titleBar != null) {
            // The confirm label counts the configured paths, not how many of them match loaded
            // media, e.g. "确定" with 2 of 9.
            titleBar.setTitle(strings[config.getChooserType()]).setRightText(getRightTextStr(config.getListSelect() != null ? config.getListSelect().size() : 0), mListener);
        }
        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerview.setLayoutManager(mLayoutManager);
        // Spacing of 1dp between the 3 columns.
        mRecyclerview.addItemDecoration(new SpacingDecoration(3, DensityUtils.dp2px(this, 1)));
        mRecyclerview.setHasFixedSize(true);
        mGridAdapter = new GridAdapter(this, medias);
        mGridAdapter.setOnItemClickListener(this);
        mRecyclerview.setAdapter(mGridAdapter);
        mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageView.setVisibility(View.GONE);
                mImageView.setAnimation(AnimationUtils.makeOutAnimation(mContext, true));
            }
        });
        //相册选择
        mBtnAlbumSelected = (Button) findViewById(R.id.btnAlbumSelected);
        mBtnAlbumSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFolder();
            }
        });
    }

    @Override
    public void onData(ArrayList<Folder> list) {
        // With a camera cell the root holds a null entry, so it is not empty and no toast appears
        // even when no media was found.
        if (list == null || list.size() == 0 || list.get(0).medias.isEmpty()) {
            showToastMsg("暂无资源");
        }
        listAll = list;
        mBtnAlbumSelected.setText(listAll.get(0).name);
        // Shows the root folder again after each load, which also resets the grid to all items.
        medias.clear();
        medias.addAll(list.get(0).medias);
        mGridAdapter.notifyDataSetChanged();
    }

    //打开文件夹
    private void openFolder() {
        // The popup is built once on first open. Its adapter keeps the listAll reference, which
        // the loader updates in place.
        if (mFolderPopupWindow == null) {
            //创建弹窗
            mFolderAdapter = new FolderAdapter(this, listAll);
            mFolderPopupWindow = new ListPopupWindow(this);
            mFolderPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mFolderPopupWindow.setWidth(DeviceUtils.getScreenSize(this).width);
            mFolderPopupWindow.setHeight(DensityUtils.dp2px(this, 400));
            mFolderPopupWindow.setAnchorView(findViewById(R.id.folder));
            mFolderPopupWindow.setModal(true);
            mFolderPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //相同文件夹不处理
                    if (mFolderAdapter.getLastSelected() != position) {
                        mFolderAdapter.setSelectIndex(position);
                        mBtnAlbumSelected.setText(listAll.get(position).name);
                        medias.clear();
                        medias.addAll(listAll.get(position).medias);
                        mGridAdapter.notifyDataSetChanged();
                    }
                    mFolderPopupWindow.dismiss();
                }
            });
            mFolderPopupWindow.setAdapter(mFolderAdapter);
        }
        // The album button toggles the popup open and closed.
        if (mFolderPopupWindow.isShowing()) {
            mFolderPopupWindow.dismiss();
        } else {
            if (mFolderPopupWindow.getListView() != null) {
                //隐藏滚动条
                mFolderPopupWindow.getListView().setVerticalScrollBarEnabled(false);
            }
            //显示弹窗
            mFolderPopupWindow.show();
        }
    }

    //标题栏
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            result();
        }
    };

    @Override
    public void isSelectByConfig(Media media) {
        List<String> listSelect = config.getListSelect();
        if (listSelect == null || listSelect.size() == 0) {
            return;
        }
        //从配置数据中筛选 需要选择的图片
        for (String s : listSelect) {
            // Matches by exact path string and stops at the first match. isSelect keeps a later
            // reload from adding the same path twice.
            if (s != null && s.equals(media.path) && !isSelect(media)) {
                selectMedias.add(media);
                return;
            }
        }
    }

    @Override
    public void onCheckedClick(Media media, ImageView imageView) {
        // If the item was already chosen it is unchecked. Otherwise it is added only while below
        // the maximum; with max 9 and 9 chosen, a tenth tap shows the limit toast.
        boolean remove = selectMedias.remove(media);
        if (remove) {
            imageView.setImageResource(R.drawable.ic_uncheck);
            setRightText(selectMedias.size());
        } else {
            if (selectMedias.size() < config.getMaxNum()) {
                imageView.setImageResource(R.drawable.ic_checked);
                selectMedias.add(media);
                setRightText(selectMedias.size());
            } else {
                showToastMsg("已达到选择数量上限");
            }
        }
    }

    @Override
    public void onImageClick(Media media, ImageView imageView) {
        //打开相机
        if (media == null) {
            if (selectMedias.size() < config.getMaxNum()) {
                openCamera();
            } else {
                showToastMsg("已达到选择数量上限");
            }
        } else if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            // A video is accepted only when nothing is chosen yet, and it ends the screen at once
            // as a single result with type 1.
            if (selectMedias.size() == 0) {
                selectMedias.add(media);
                result();
            } else {
                showToastMsg("已选择有图片，不能再选视频");
            }
        } else {
            //查看大图
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setAnimation(AnimationUtils.makeInAnimation(this, true));
            // The path is turned into a file URI for the full-screen preview; the error drawable
            // is shown if loading fails.
            Uri imageUri = Uri.parse("file://" + media.path);
            Glide.with(this).load(imageUri).error(R.drawable.ic_default_image).into(mImageView);
        }
    }

    //是否选择
    @Override
    public boolean isSelect(Media media) {
        // Compares by path, not object identity, so items from a later load still match earlier
        // picks.
        for (int i = 0; i < selectMedias.size(); i++) {
            Media mediaTemp = selectMedias.get(i);
            if (mediaTemp.path.equals(media.path)) {
                return true;
            }
        }
        return false;
    }

    private void setRightText(int count) {
        if (titleBar != null) {
            titleBar.setRightText(getRightTextStr(count));
        }
    }

    private String getRightTextStr(int count) {
        // Fills the format with the label, the current count and the maximum, e.g. 3 and 9.
        return String.format(getString(R.string.confirm_format), "确定", count, config.getMaxNum());
    }

    private void openCamera() {
        // Both onComplete and onGuarantee lead to toCamera; a cancel or deny shows a distinct
        // failure toast.
        DFPermission.getInstance().checkSinglePermission(this, Manifest.permission.CAMERA, new PCallBack() {
            @Override
            public void onCancel() {
                showToastMsg("打开相机失败1");
            }

            @Override
            public void onComplete() {
                toCamera();
            }

            @Override
            public void onDeny(String permission, int position) {
                showToastMsg("打开相机失败2");
            }

            @Override
            public void onGuarantee(String permission, int position) {
                toCamera();
            }
        });
    }

    private void toCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The name comes from the current time in milliseconds inside the configured
            // directory; any existing file with that name is replaced by a new empty one.
            tempFile = new File(config.getFilePath(), System.currentTimeMillis() + ".jpg");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
            // The authority is the app's package name plus ".provider", and it must match a
            // FileProvider declared for the app.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", tempFile);
            // Every app that can handle the capture intent is granted read and write access to the
            // content URI, so whichever one runs can write the photo.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } catch (Exception e) {
            showToastMsg("打开相机失败3");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                //返回
                if (tempFile != null) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(tempFile.getAbsolutePath());
                    Intent intent = new Intent();
                    intent.putExtra("type", 0);
                    intent.putStringArrayListExtra("chooser_result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // On cancel the empty placeholder file is removed.
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                    tempFile = null;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the preview first and leaves the screen only when no preview is showing.
        if (mImageView.getVisibility() == View.VISIBLE) {
            mImageView.setVisibility(View.GONE);
            mImageView.setAnimation(AnimationUtils.makeOutAnimation(mContext, true));
        } else {
            super.onBackPressed();
        }
    }

    private void result() {
        if (selectMedias.isEmpty()) {
            showToastMsg("最少选择一张图片");
        } else {
            ArrayList<String> result = new ArrayList<>();
            Intent intent = new Intent();
            intent.putExtra("type", 0);
            // Type 1 only when exactly one item is chosen and it is a video; any other selection
            // stays type 0.
            if (selectMedias.size() == 1 && selectMedias.get(0).mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                intent.putExtra("type", 1);
            }
            for (Media media : selectMedias) {
                result.add(media.path);
            }
            intent.putStringArrayListExtra("chooser_result", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
