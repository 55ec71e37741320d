/*
 * RecyclerView adapter for the chooser's media grid. Each cell is either the take-photo entry or a
 * thumbnail loaded with Glide from the media's local path. Taps on the image and on the check mark
 * are passed to the OnItemClickListener together with the media and the tapped view. The listener
 * also answers isSelect, which decides whether an image shows as checked or unchecked. Videos get
 * no check mark. With no listener set, taps do nothing and every image appears unchecked.
 */
package com.callenix.library.chooser.adapter;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callenix.library.R;
import com.callenix.library.chooser.bean.Media;
import com.callenix.library.chooser.comm.OnItemClickListener;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {
    private ArrayList<Media> medias;
    private Context context;
    /**
     * May stay null; each use below checks for that before calling it.
     */
    private OnItemClickListener listener;

    public GridAdapter(Context context, ArrayList<Media> medias) {
        this.context = context;
        this.medias = medias;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chooser, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        // Position maps straight to the list index, so a null element in medias becomes the
        // take-photo cell.
        holder.setData(medias.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty grid.
        return null == medias ? 0 : medias.size();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        ImageView iv_photo_cheaked;


        public GridViewHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) itemView.findViewById(R.id.ivImage);
            iv_photo_cheaked = (ImageView) itemView.findViewById(R.id.ivPhotoCheaked);
        }


        public void setData(final Media media) {
            // Listeners are set again on every bind so that a recycled holder reports the media it
            // now shows, not the one it was first bound to.
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onImageClick(media, iv_image);
                    }
                }
            });

            iv_photo_cheaked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCheckedClick(media, iv_photo_cheaked);
                    }
                }
            });
            // a null media is the "take photo" entry
            if (media == null) {
                iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv_image.setImageResource(R.drawable.ic_take_photo);
                // The take-photo cell has nothing to select, so the check mark is hidden and takes
                // no space.
                iv_photo_cheaked.setVisibility(View.GONE);
            } else {
                // Restores cropping, because a recycled holder may have last shown the take-photo
                // icon with CENTER_INSIDE.
                iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // 3 is a video, 1 is an image
                if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    iv_photo_cheaked.setVisibility(View.GONE);
                } else if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    iv_photo_cheaked.setVisibility(View.VISIBLE);
                    // Selection is read from the listener at each bind, so the checked state
                    // changes on screen only after the item is bound again.
                    if (listener != null && listener.isSelect(media)) {
                        iv_photo_cheaked.setImageResource(R.drawable.ic_checked);
                    } else {
                        iv_photo_cheaked.setImageResource(R.drawable.ic_uncheck);
                    }
                }
                Uri mediaUri = Uri.parse("file://" + media.path);
                Glide.with(context).load(mediaUri).placeholder(R.drawable.ic_default_image).error(R.drawable.ic_default_image).into(iv_image);
            }
        }
    }
}
