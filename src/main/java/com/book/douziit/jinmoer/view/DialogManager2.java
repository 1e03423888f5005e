/*
 * Shows a recording dialog that cannot take focus, and updates its level image and tip text while
 * it is showing. showRecordingDialog must run first. The other update methods do nothing unless
 * the dialog exists and is showing. dismissDialog closes the dialog and drops it, so the next show
 * inflates a new one. upDataVoice sets the level image directly, while upDataVoice1 sends the
 * level through a Handler that sets the image on the looper of the thread that built this object.
 */
package com.book.douziit.jinmoer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;

public class DialogManager2 {

    private Context mContext;
    private Dialog mDialog;

    private ImageView mIcon;
    private TextView mTip;
    private ImageView high;
    /**
     * Maps the message code to an image: 1 gives yi, 2 gives er, and any other code, including 0
     * and negatives, gives san.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                high.setImageResource(R.mipmap.yi);
            }else if (msg.what==2){
                high.setImageResource(R.mipmap.er);
            }else{
                high.setImageResource(R.mipmap.san);
            }
        }
    };
    public  DialogManager2(Context context){
        this.mContext = context;
    }
    public void showRecordingDialog(int who) {
        mDialog = new Dialog(mContext, R.style.Theme_AudioDialog);

        // Only when who is 0 does the window get a new LayoutParams with x 0 and y 130; any other
        // value keeps the placement from the dialog theme.
        if(who == 0){
        /*打开dialog前加上这个*/
            Window win = mDialog.getWindow();// 对话框窗口
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.x = 0;// 设置x坐标
            params.y = 130;// 设置y坐标
            win.setAttributes(params);
        }


        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_recording2, null);
        mDialog.setContentView(view);
        //窗口毫无焦点
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // The views are found only after setContentView, because the dialog searches the layout it
        // has just inflated.
        high = (ImageView)mDialog.findViewById(R.id.iv_high);
        mIcon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
        mTip = (TextView) mDialog.findViewById(R.id.tip);
        mDialog.show();
    }
    public void recording() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mTip.setVisibility(View.VISIBLE);

            mTip.setText("松开 结束");
        }
    }
    public void tooShort() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mTip.setVisibility(View.VISIBLE);

            mTip.setText("录音时间过短");
        }
    }
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            // The level image is set back to yi before closing.
            high.setImageResource(R.mipmap.yi);
            mDialog.dismiss();
            mDialog.cancel();
            // Clearing the field makes every later update call skip until showRecordingDialog runs
            // again.
            mDialog = null;
        }

    }

    public void upDataVoice(int level){
        if (mDialog != null && mDialog.isShowing()) {
            // For example, a level of 0 or -3 shows yi, 1 shows er, and 2 or more shows san.
            if(level<=0){
                high.setImageResource(R.mipmap.yi);
            }else if(level==1){
                high.setImageResource(R.mipmap.er);
            }else{
                high.setImageResource(R.mipmap.san);
            }
        }
    }

    public void upDataVoice1(int level){
        if (mDialog != null && mDialog.isShowing()) {
            // The level becomes the message code, so it is mapped by the handler's rules above
            // rather than by upDataVoice's rules.
            handler.sendEmptyMessage(level);
        }
    }
}
