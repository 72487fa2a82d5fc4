/*
 * Binds each image file name of one folder into a grid cell and toggles its selection on tap.
 * Selections are kept as full paths (folder, then '/', then name) in a static list shared by every
 * adapter instance. Picks made in one folder therefore stay selected after switching to another.
 */
package com.telvorio.common.imagepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.telvorio.rjxz.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 自定义Adapter
 */
public class PickerAdapter extends CommonAdapter<String> {
    /**
     * 文件夹路径
     */
    private String mDirPath;
    /**
     * 用户选择的图片，存储为图片的完整路径
     */
    public static List<String> mSelectedImage = new LinkedList<String>();

    /**
     * dirPath is joined with each item to form one path, which is used both to load the image and
     * as the selection key.
     */
    public PickerAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        // 设置no_pic
        helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
        // 设置no_selected
        helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
        // 设置图片
        helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        // Cells are recycled, so the tint and the selected mark are reset first and the saved
        // selection state is applied at the end of this method.
        mImageView.setColorFilter(null);
        // 设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            // 选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {
                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.picture_unselected);
                    mImageView.setColorFilter(null);
                } else {// 未选择该图片
                    // The contains check above sends a repeated tap to removal, so a path is never
                    // added twice.
                    mSelectedImage.add(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.pictures_selected);
                    // The ARGB colour #77000000 lays a semi-transparent black over the picked
                    // image to darken it.
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                }
            }
        });
        // 设置选择显示
        if (mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelect.setImageResource(R.drawable.pictures_selected);
            mImageView.setColorFilter(Color
                    .parseColor("#77000000"));
        }

    }

}
