/*
 * Lets a signed-in user write a note for a chosen day with an optional voice clip, save it, and
 * browse or delete notes between two dates. Saving posts the day and text with request code 101.
 * If a clip is held, the returned id drives a second multipart upload in commitFile, and either
 * path ends by reloading history with code 100. Holding the record button starts the recorder and
 * a polling thread that feeds the level dialog through the handler, and releasing stops both.
 * Deletion goes through a confirm dialog and code 102, and onSuccess routes every reply by its
 * request code.
 */
package com.book.douziit.jinmoer.activity;

import android.Manifest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.EditHisAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.SportBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.AudioManager2;
import com.book.douziit.jinmoer.view.DateView2;
import com.book.douziit.jinmoer.view.DialogManager2;
import com.book.douziit.jinmoer.view.TipInfoDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends NetWorkActivity implements View.OnClickListener, AudioManager2.AudioStateListener {

    private EditText etContent;
    private TextView tvData, tvStart, tvEnd, tvButton, tvTime, tvClear;
    private Button btSave;
    private AudioManager2 mAudioManager2;
    private DialogManager2 dialogManager2;
    private String dir;
    /**
     * Press and release times in milliseconds from System.currentTimeMillis; duringTime is their
     * difference and is set only for presses of at least one second.
     */
    private long down, up, duringTime;
    private XRecyclerView rv;
    private EditHisAdapter adapter;
    private List<SportBean> list;
    private Handler handler;
    private String startData, todayData;
    private TipInfoDialog tipInfoDialog;
    /**
     * Files sent with a save. Every stopVoice replaces the list before adding, so it holds at most
     * the one clip from the last accepted recording; clearing also swaps in an empty list, so the
     * next save sends text only.
     */
    private List<File> file = new ArrayList<>();
    private String voicePath;
    private File voice_file;
    /**
     * Gate for playVoice: a tap is ignored while false, and it goes back to true on completion or
     * a player error.
     */
    private boolean playFinish = true;
    private MediaPlayer player;
    /**
     * Read by the confirm dialog's callback, which is created once, so the field rather than a
     * captured value decides which row is deleted.
     */
    private String deleteId;
    private String failMsg;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // Computed for every reply, but the history branch (100) does not check it.
        boolean isFail = ConsTants.fail(this, result);
        Gson gson = new Gson();
        if (where == 100) {
            // Starting from an empty list means a reply with no results key, or one that parses to
            // null, clears the adapter instead of leaving old rows.
            list = new ArrayList<>();
            if (result.has("results")) {
                list = gson.fromJson(result.optString("results"), new TypeToken<List<SportBean>>() {
                }.getType());
                if (list == null) {
                    list = new ArrayList<>();
                }
            }
            adapter.setData(list);
        } else if (where == 101) {
            if (!isFail) {
                // With no clip the save is finished and history reloads now; with a clip the
                // reload waits until commitFile's upload reports success.
                if (file == null || file.size() == 0) {
                    getHisDayStatu();
                } else {
                    // A reply without an id ends here: no upload and no history reload.
                    if (result.has("id")) {
                        String id = result.optString("id");
                        commitFile(id);
                    }
                }
            }
        } else if (where == 102) {
            if (!isFail) {
                getHisDayStatu();
                Utils.toastShort(this, "删除成功");
            }
        }
    }

    /**
     * Uploads the held clip as the multipart field file to the update endpoint, with the token and
     * the saved note's id in the query string, tagged with this activity.
     */
    private void commitFile(String id) {
        OkHttpUtils.post(URLConnection.RemarkUpdate + "&token=" + ConsTants.token + "&id=" + id)
                .tag(this)
                .headers("enctype", "multipart/form-data")
                .addFileParams("file", file).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.e("ying", "onSuccess:" + s);
                try {
                    JSONObject result = new JSONObject(s);
                    // ret 0 means success and reloads history. Any other value shows the server's
                    // msg, or a default upload-failure text if msg is absent, and leaves the list
                    // as it was; a reply without ret does nothing.
                    if (result.has("ret")) {
                        int ret = result.getInt("ret");
                        if (ret != 0) {
                            if (result.has("msg")) {
                                failMsg = result.getString("msg") + "";
                            } else {
                                failMsg = "照片上传失败";
                            }
                            Utils.toastShort(mContext, failMsg);
                        } else {
                            Utils.toastShort(mContext, "备注记录成功");
                            getHisDayStatu();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network errors are only logged, so the user sees no message.
                e.printStackTrace();
                Log.e("ying", "onError:" + e.getMessage());
            }
        });
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        setTitleAndBack("记备注");
        init();
    }

    private void init() {
        // Asks for microphone and storage access with request code 15; an exception from the
        // request is caught so the rest of setup still runs.
        String[] arr = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        try {
            requestPermission(arr, 15);
        } catch (Exception e) {
        }
        // Folder for recordings, handed to AudioManager2.getInstance the first time recording
        // starts.
        dir = Environment.getExternalStorageDirectory() + "/jinmoer_audios/";
        // Runs on the main thread. Each message with what equal to 1 from the polling thread
        // redraws the level dialog with getVoiceLevel(3). The null checks drop messages that
        // arrive after stopVoice has cleared the dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1 && dialogManager2 != null && mAudioManager2 != null) {
                    dialogManager2.upDataVoice1(mAudioManager2.getVoiceLevel(3));
                }
            }
        };
        // Dates on screen use yyyy-MM-dd; the range checks in onClick rely on this form when they
        // strip the dashes.
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        etContent = findViewById(R.id.etContent);
        tvData = findViewById(R.id.tvDate);
        tvStart = findViewById(R.id.startTime);
        tvEnd = findViewById(R.id.endTime);
        tvButton = findViewById(R.id.tvButton);
        tvTime = findViewById(R.id.tvTime);
        tvClear = findViewById(R.id.tvClear);
        btSave = findViewById(R.id.btSave);

        // The default history range runs from Utils.getDateBefore(15, 0) to today, and today is
        // also the initial note date.
        startData = Utils.getDateBefore(15, 0);
        adapter = new EditHisAdapter(this);
        rv = findViewById(R.id.rv);
        ConsTants.initXrecycleView(this, false, false, rv);
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(adapter);
        tvStart.setText(startData);
        tvEnd.setText(todayData);
        tvData.setText(todayData);
        tvData.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        btSave.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    // Recording starts as soon as the finger goes down; the button text and
                    // background switch to the release state.
                    case MotionEvent.ACTION_DOWN:
                        down = System.currentTimeMillis();
                        tvButton.setText("松开 结束");
                        tvButton.setBackgroundResource(R.drawable.dialog_bb_4);
                        startVoice();
                        break;
                    // A cancelled gesture is handled like a release, so the recorder is stopped
                    // and released either way.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        up = System.currentTimeMillis();
                        tvButton.setText("按住 说话");
                        tvButton.setBackgroundResource(R.drawable.dialog_f2_4);
                        // A press under 1000 ms is discarded: for example, down at t and up at
                        // t+800 gives 800 < 1000, so stopVoice(false) stops the recorder but keeps
                        // no clip.
                        if ((up - down) < 1000) {
                            Utils.toastShort(mContext, "录音时间过短");
                            stopVoice(false);
                        } else {
                            duringTime = up - down;
                            stopVoice(true);
                        }
                        break;
                }
                // Returning true consumes the gesture, so this view keeps getting the later events
                // and the UP or CANCEL that stops recording.
                return true;
            }
        });
        getHisDayStatu();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDate:
                DateView2.showDialog(RecordActivity.this, new DateView2.DoThings() {
                    @Override
                    public void data(String data) {
                        tvData.setText(data);
                    }
                });
                break;
            case R.id.startTime:
                DateView2.showDialog(RecordActivity.this, new DateView2.DoThings() {
                    @Override
                    public void data(String data) {
                        // Removing the dashes turns yyyy-MM-dd into an eight-digit yyyyMMdd number
                        // whose numeric order matches calendar order, so a start later than the
                        // current end is refused. A valid pick reloads the history.
                        int thisNum = Integer.parseInt(tvEnd.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(data.replace("-", ""));
                        if (resultNum > thisNum) {
                            Utils.toastShort(mContext, "开始时间不能大于结束时间");
                        } else {
                            tvStart.setText(data);
                            getHisDayStatu();
                        }

                    }
                });
                break;
            case R.id.endTime:
                DateView2.showDialog(RecordActivity.this, new DateView2.DoThings() {
                    @Override
                    public void data(String data) {
                        int thisNum = Integer.parseInt(tvStart.getText().toString().replace("-", ""));
                        // The same numeric comparison in reverse: an end earlier than the current
                        // start is refused.
                        int resultNum = Integer.parseInt(data.replace("-", ""));
                        if (resultNum < thisNum) {
                            Utils.toastShort(mContext, "结束时间不能小于开始时间");
                        } else {
                            tvEnd.setText(data);
                            getHisDayStatu();
                        }
                    }
                });
                break;
            case R.id.tvTime:
                playVoice(voicePath);
                break;
            case R.id.tvClear:
                // Drops the clip so the next save sends text only, and hides the play and clear
                // controls.
                file = new ArrayList<>();
                tvTime.setVisibility(View.GONE);
                tvClear.setVisibility(View.GONE);
                break;
            case R.id.btSave:
                String day = tvData.getText().toString();
                String content = etContent.getText().toString();

                // A save needs text or a clip. Empty text with a clip is sent as an empty content
                // string.
                if (TextUtils.isEmpty(content) && file.size() == 0) {
                    Utils.toastShort(mContext, "您还没有记录任何内容");
                } else {
                    if (TextUtils.isEmpty(content)) {
                        content = "";
                    }
                    // day and content are set through setHasToken, and the POST is tagged 101 so
                    // onSuccess decides whether to upload the clip.
                    setHasToken(new String[]{"day", "content"}, new String[]{day, content});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.RemarkSave, new String[]{}, new String[]{}, 101);
                }
                break;
        }
    }

    /**
     * Fetches notes for the range currently shown in tvStart and tvEnd. It runs only while
     * ConsTants.isLogin is set; otherwise the list is left unchanged.
     */
    private void getHisDayStatu() {
        if (ConsTants.isLogin) {
            String start = tvStart.getText().toString();
            String end = tvEnd.getText().toString();
            setHasToken(new String[]{"from", "to"}, new String[]{start, end});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.RemarkHistory, new String[]{}, new String[]{}, 100);
        }
    }

    /**
     * Creates the recorder once and reuses it on later presses. It opens a new level dialog each
     * time, then starts a thread that posts a what-1 message every 300 ms while start stays true.
     */
    @JavascriptInterface
    public void startVoice() {
        Log.e("ying", "startVoice");
        if (mAudioManager2 == null) {
            mAudioManager2 = AudioManager2.getInstance(dir);
            mAudioManager2.setAudioStateListener(this);
        }
        mAudioManager2.prepareAudio();
        dialogManager2 = new DialogManager2(this);
        dialogManager2.showRecordingDialog(1);
        start = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (start) {
                    Message ms = new Message();
                    ms.what = 1;
                    handler.sendMessage(ms);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Loop flag for the polling thread. stopVoice clears it, and the thread exits once its current
     * sleep ends.
     */
    private boolean start;

    /**
     * Relies on startVoice having run first, since it dereferences dialogManager2 and
     * mAudioManager2, which are set there.
     */
    private void stopVoice(boolean isOk) {
        file = new ArrayList<>();
        Log.e("ying", "stopVoice");
        start = false;
        dialogManager2.dismissDialog();
        dialogManager2 = null;
        // The path is read before release. With isOk it becomes the clip added to file, and tvTime
        // plays it.
        voicePath = mAudioManager2.getCurrentFilePath();
        Log.e("ying", "voicePath" + voicePath);
        mAudioManager2.release();
        voice_file = new File(voicePath);
        Log.e("ying", "voice_file_length" + voice_file.length());
        if (isOk) {
            tvTime.setVisibility(View.VISIBLE);
            // Integer division shows whole seconds, for example 2750 ms is shown as 2'.
            tvTime.setText(duringTime / 1000 + "'");
            tvClear.setVisibility(View.VISIBLE);
            file.add(voice_file);
        }
    }

    @Override
    public void wellPrepared() {

    }

    /**
     * An empty path only shows a toast. Otherwise a clip plays only when no playback is running.
     * The player is created once and reset for each clip, and its listeners are attached again
     * each time.
     */
    public void playVoice(String voicePath) {
        if (TextUtils.isEmpty(voicePath)) {
            Toast.makeText(this, "录音文件为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (playFinish) {
            playFinish = false;
            if (player == null) {
                player = new MediaPlayer();
            }

            player.reset();
            try {
                player.setDataSource(voicePath);
                // Preparation is asynchronous, so playback begins in onPrepared rather than here.
                player.prepareAsync();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.e("ying", "播放成功");
                        playFinish = true;
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Resets both the flag and the player so a later tap can try again.
                        playFinish = true;
                        Toast.makeText(mContext, "录音文件已损坏，无法播放", Toast.LENGTH_SHORT).show();
                        player.reset();
                        return false;
                    }
                });
            } catch (Exception e) {
                // Exceptions from setDataSource or prepareAsync show a toast through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "录音文件已损坏，无法播放1", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            }
        }
    }

    /**
     * Remembers the row's id, then shows a confirm dialog that is built once and reused. Its
     * callback posts the id with code 102, and onSuccess then reloads history and shows a toast.
     */
    public void deleteRecord(SportBean sportBean) {
        deleteId = sportBean.id;
        if (tipInfoDialog == null) {
            tipInfoDialog = new TipInfoDialog(this, new TipInfoDialog.DoSomeThings() {
                @Override
                public void dothing() {
                    setHasToken(new String[]{"id"}, new String[]{deleteId + ""});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.RemarkDel, new String[]{}, new String[]{}, 102);
                }
            });
        }
        tipInfoDialog.setContent("确定要删除这条备注吗");
        tipInfoDialog.show();
    }
}
