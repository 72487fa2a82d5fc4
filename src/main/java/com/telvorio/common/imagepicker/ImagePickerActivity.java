package com.telvorio.common.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册(DCIM 和 Pictures)选择图片，返回选中图片的路径 "imageUrls"
 */
public class ImagePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RjxzApplication.getInstance().addActivity(this);
        setContentView(R.layout.image_picker_activity);
        PickerAdapter.mSelectedImage.clear();

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // DCIM 和 Pictures 在同一个上级目录下，列表中保存相对它的路径
        File root = dcim.getParentFile();
        List<String> images = new ArrayList<String>();
        addImages(dcim, root, images);
        addImages(pictures, root, images);

        GridView gridView = (GridView) findViewById(R.id.id_gridView);
        gridView.setAdapter(new PickerAdapter(this, images, R.layout.grid_item, root.getPath()));

        findViewById(R.id.finish_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("imageUrls", new ArrayList<String>(PickerAdapter.mSelectedImage));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void addImages(File dir, File root, List<String> images) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addImages(file, root, images);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file.getPath().substring(root.getPath().length() + 1));
            }
        }
    }
}
