/*
 * ListView adapter for the folder list in the chooser. Each row shows the folder name, how many
 * media entries it holds, a cover thumbnail loaded with Glide from a local file path, and an
 * indicator on the selected row. The selected position lives in lastSelected; setSelectIndex only
 * stores it, and the list shows the change only after the rows are redrawn. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.callenix.library.chooser.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callenix.library.R;
import com.callenix.library.chooser.bean.Folder;
import com.callenix.library.chooser.bean.Media;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Folder> folders;
    private Context mContext;

    /**
     * Starts at 0, so the first folder is marked selected before any call to setSelectIndex.
     */
    private int lastSelected = 0;

    public FolderAdapter(Context context, ArrayList<Folder> folders) {
        this.folders = folders;
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view rather than an exception here.
        return null == folders ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates only when there is no recycled view; otherwise it reuses the holder stored in
        // the tag, which skips the findViewById calls.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_chooser_folder, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Folder folder = folders.get(position);
        holder.tvFolderName.setText(folder.name);
        // The count is the list size, so any null entries in the list are counted too.
        holder.tvImageNum.setText("共" + folder.medias.size() + "个");

        String urlPath = null;
        // the first folder may hold null entries, so take the first non-null media as cover
        if (position == 0) {
            for (Media m : folder.medias) {
                if (m != null) {
                    urlPath = m.path;
                    break;
                }
            }
        } else {
            // Every folder after the first must hold at least one media, or get(0) throws.
            urlPath = folder.medias.get(0).path;
        }

        // INVISIBLE rather than GONE keeps the indicator's space, so row layouts stay aligned.
        holder.indicator.setVisibility(lastSelected == position ? View.VISIBLE : View.INVISIBLE);
        Uri mediaUri = Uri.parse("file://" + urlPath);
        Glide.with(mContext).load(mediaUri).placeholder(R.drawable.ic_default_image).error(R.drawable.ic_default_image).into(holder.ivFolder);
        return view;
    }

    public void setSelectIndex(int selectIndex) {
        lastSelected = selectIndex;
    }

    public int getLastSelected() {
        return lastSelected;
    }

    /**
     * Caches the four child views of a row so each getView call only rebinds data.
     */
    class ViewHolder {

        ImageView ivFolder;
        TextView tvFolderName;
        TextView tvImageNum;
        ImageView indicator;


        public ViewHolder(View view) {
            ivFolder = (ImageView) view.findViewById(R.id.ivFolder);
            tvFolderName = (TextView) view.findViewById(R.id.tvFolderName);
            tvImageNum = (TextView) view.findViewById(R.id.tvImageNum);
            indicator = (ImageView) view.findViewById(R.id.indicator);
        }
    }

}
