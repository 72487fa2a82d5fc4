/*
 * Feeds a grid with one rounded image per picture, followed by a trailing add button. Every
 * position except the last does the same work: it decodes the picture's local image scaled with
 * 600, cuts out the region marked chosen in its face list and rounds it. The last position shows a
 * fixed drawable whose click opens FbSpDialog. The list passed in must therefore end with an entry
 * that stands for that button.
 */
package com.telvorio.rjxz.fb;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.rjxz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveSpGridAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Holds the caller's own list reference, not a copy; the constructor replaces this initial
     * empty list.
     */
    private List<PicObject> faces = new ArrayList<PicObject>();

    public SaveSpGridAdapter(Context context, List<PicObject> pictures) {
        faces = pictures;
        mContext = context;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sp_gridview_item, null);

        ImageView iv = (ImageView) view.findViewById(R.id.item_image);

        PicObject picture = faces.get(position);

        // With three entries, positions 0 and 1 render pictures and position 2 renders the add
        // button.
        if (position != faces.size() - 1) {

            Bitmap curBitmap = Util.getScaledBitmap(picture.getLocalUrl(), 600);

            // Crops only entries whose ischoose value is "1", as a Length-by-Length square at (x,
            // y) in the scaled bitmap. If several match, the last one's image stays, since each
            // call replaces the previous one.
            for (HashMap<String, String> ele : picture.getFaceList()) {
                if (ele.containsKey("ischoose") && StringUtil.equals("1", ele.get("ischoose"))) {
                    Bitmap bitmap = Bitmap.createBitmap(curBitmap, Integer.valueOf(ele.get("x")),
                            Integer.valueOf(ele.get("y")), Integer.valueOf(ele.get("Length")), Integer.valueOf(ele.get("Length")));
                    iv.setImageBitmap(Util.toRoundBitmap(bitmap));
                }
            }

        } else {
            // The last cell is the "add face" button
            iv.setImageResource(R.drawable.add_face);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FbSpDialog dialog = new FbSpDialog(mContext, SaveSpActivtity.REQUEST_PHOTO_SP);
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(true);
                }
            });
        }

        return view;
    }
}
