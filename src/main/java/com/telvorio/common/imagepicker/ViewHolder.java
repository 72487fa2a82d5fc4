package com.telvorio.common.imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvorio.common.ImageLoader;

/**
 * 列表项的View，保存在convertView的tag中复用
 */
public class ViewHolder {
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        return mConvertView.findViewById(viewId);
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    /**
     * path 为本地文件的绝对路径
     */
    public ViewHolder setImageByUrl(int viewId, String path) {
        ImageLoader.getImageLoader(mConvertView.getContext())
                .loaderImage((ImageView) getView(viewId), "file://" + path);
        return this;
    }
}
