/*
 * A full-screen dialog that replays an animation on iv1 every 3 seconds while it is shown. show
 * runs task once, task reschedules itself on the caller's Handler, and dismiss removes the pending
 * task.
 */
package com.telvorio.rjxz.fb;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telvorio.rjxz.R;

/**
 * 照片检索动画对话框，显示期间每3秒重复播放一次动画
 */
public class PhotoRetrievalDialog extends Dialog {
    private Context mContext;
    private Handler mHandler;
    ImageView iv1;
	public PhotoRetrievalDialog(Context context,Handler mHandler) {
		super(context, R.style.shareDialog);
		this.mContext=context;
		setContentView(R.layout.photo_retrieval_dialog);
		this.mHandler=mHandler;
		Window window = getWindow();
        window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //设置窗口充满屏幕
		iv1 = (ImageView)findViewById(R.id.iv1);
	}

	  @Override
	    public void show() {
			super.show();
			// The first run happens right away, and each later run is posted by the task itself.
			task.run();
		}
	  
	  @Override
	    public void dismiss() {
		// Removing the pending task stops the loop.
		mHandler.removeCallbacks(task);
		super.dismiss();
		}
	  
	Runnable task = new Runnable() {
		
		@Override
		public void run() {
			iv1.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.photo_retrieval_anim2));
			// Reposting this same Runnable is what makes the animation repeat every 3000 ms.
			mHandler.postDelayed(task, 3000);
		}
	};

}
