/*
 * Hosts the five-tab main screen and runs the startup work. init reads the installed version code,
 * adds the home fragment and starts the step services. It then posts a config lookup (102) only
 * when no "values" are cached, a version check (100) and an area-list request (1). onSuccess
 * dispatches on these codes: it caches config or area data, or, when the server's version code is
 * higher than the installed one, shows an update dialog. Confirming that dialog opens a progress
 * dialog and downloads the APK on a worker thread, which reports through handler; handler updates
 * the progress and launches the installer. Tab changes go through switchFragment, and
 * currentFragment always names the fragment on screen.
 */
package com.book.douziit.jinmoer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.book.douziit.jinmoer.Fragment.HomeFragment;
import com.book.douziit.jinmoer.Fragment.JkkpFragment;
import com.book.douziit.jinmoer.Fragment.MeFragment;
import com.book.douziit.jinmoer.Fragment.WenDoctorFragment;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.shequ.FindFragment;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConfigBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.step.LongService;
import com.book.douziit.jinmoer.step.MyJobService;
import com.book.douziit.jinmoer.step.StepAndUseService;
import com.book.douziit.jinmoer.utils.CacheUtils;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NetWorkActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Time of the last Back press, used by onKeyDown for exit on a second press. It starts at 0,
     * so the first press always shows the toast.
     */
    private long currentTime = 0;
    public FrameLayout fa;
    public RadioGroup rg;
    public HomeFragment homeFragment;
    public WenDoctorFragment wenDoctorFragment;
    /**
     * This instance is the one shown for tab index 2.
     */
    public JkkpFragment shopMarkFragment;
    public FindFragment sheQuFragment;
    public MeFragment meFragment;
    /**
     * switchFragment hides this fragment before showing the next one, so it must already be added.
     * It starts as homeFragment, which init adds.
     */
    public Fragment currentFragment;
    public JkkpFragment jkkpFragment;
    /**
     * The installed versionCode. It stays 0 if the package lookup fails, and then any positive
     * server code brings up the update prompt.
     */
    private int versionCode;
    private SharedPreferences sp;
    private AlertDialog.Builder bui;
    /**
     * Fields from the version response (code 100). apppath is the download URL, whose last path
     * segment also becomes the local file name.
     */
    private int code;
    private String versionName;
    private String intro;
    private Dialog upDialog, mDownloadDialog;
    public String apppath;
    /**
     * Size from the server, used as the total when the connection reports no content length.
     */
    private int appsize;
    private ProgressBar mProgress;
    /**
     * Written by the download thread and read by handler on the main thread for each DOWNLOAD
     * message.
     */
    private int progress;
    private TextView tvPro;
    private SharedPreferences.Editor editor;
    /**
     * The what-codes the download thread sends to handler.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;
    private int index;
    private List<ConfigBean> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ConsTants.GoToLogin = false;
        sp = ConsTants.initSp(this);
        editor = sp.edit();
        if (!sp.getBoolean("login", false)) {
        }
        fa = (FrameLayout) findViewById(R.id.content);
        rg = (RadioGroup) findViewById(R.id.rg);
        homeFragment = new HomeFragment();
        wenDoctorFragment = new WenDoctorFragment();
        shopMarkFragment = new JkkpFragment();
        sheQuFragment = new FindFragment();
        jkkpFragment = new JkkpFragment();
        meFragment = new MeFragment();
        currentFragment = homeFragment;
        // Only the home fragment is added at start; switchFragment adds each other tab the first
        // time it is selected.
        getSupportFragmentManager().beginTransaction().add(R.id.content, homeFragment).commit();
        rg.setOnCheckedChangeListener(this);
        Intent intentStep = new Intent(this, StepAndUseService.class);
        Intent intentKeep = new Intent(this, LongService.class);
        // getPhoneVersion gives the major release number. For example, "4.4.2" gives 4, so only
        // the step and keep services start, while 5 and above also start MyJobService.
        if (getPhoneVersion() >= 5) {
            Intent intentJob = new Intent(this, MyJobService.class);
            startService(intentStep);
            startService(intentKeep);
            startService(intentJob);
        } else {
            startService(intentStep);
            startService(intentKeep);
        }
        String va = sp.getString("values", "");
        Log.e("zhang", "vavava:  " + va);
        // The config is requested only when nothing is cached under "values". Since onSuccess
        // always stores either the server values or the default, later launches skip the request
        // unless it failed.
        if (TextUtils.isEmpty(va)) {
            setBodyParams(new String[]{"name"}, new String[]{"glucosestandard"});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.getContact, new String[0], new String[0], 102);
        }
        // Each of the next two posts gets empty body params, replacing the name field set for the
        // config request.
        setBodyParams(new String[0], new String[0]);
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.GetVersion, new String[0], new String[0], 100);
        setBodyParams(new String[0], new String[0]);
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.GetArea, new String[0], new String[0], 1);
    }

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // Config reply: the descriptions of the first three entries are joined with colons, so
        // descriptions A, B and C give "A:B:C". Fewer than three entries, or no "results" key,
        // stores the fixed default string instead.
        if (where == 102) {
            if (result.has("results")) {
                Gson gson = new Gson();
                list = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<ConfigBean>>() {
                }.getType());
                if (list != null && list.size() > 0 && list.size() >= 3) {
                    editor.putString("values", list.get(0).description + ":" + list.get(1).description + ":" + list.get(2).description);
                } else
                    editor.putString("values", "4.4:7.0:10.0");
            } else
                editor.putString("values", "4.4:7.0:10.0");
            editor.commit();
        } else if (where == 100) {
            // The update prompt appears only when ret is 0 and the server code is higher. For
            // example, installed 5 and server 6 shows the prompt, while equal codes show nothing.
            if (result.has("ret") && result.optInt("ret") == 0) {
                code = result.optInt("code");
                versionName = result.optString("name");
                intro = result.optString("intro");
                apppath = result.optString("android");
                appsize = result.optInt("androidsize");
                if (versionCode < code) {
                    showRefresh();
                }
            }
        } else if (where == 1) {
            // The area list is cached as text, keyed by the GetArea URL; a failed save is only
            // logged.
            if (result != null && result.has("results")) {
                try {
                    CacheUtils.saveCache(this, URLConnection.GetArea, result.optString("results"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (where == 1000) {
            // A response tagged 1000 that has "info" is cached whole, under the personInfo URL as
            // key.
            if (result.has("info")) {
                try {
                    CacheUtils.saveCache(this, URLConnection.personInfo, result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Failures of any request are ignored. A failed config lookup leaves "values" empty, so it is
     * sent again on the next launch.
     */
    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps the five radio button ids to indexes 0 to 4, which setChecked turns into fragments;
        // other ids are ignored.
        switch (checkedId) {
            case R.id.radio_button0:
                index = 0;
                setChecked(index);
                break;
            case R.id.radio_button1:
                index = 1;
                setChecked(index);
                break;
            case R.id.radio_button2:
                index = 2;
                setChecked(index);
                break;
            case R.id.radio_button3:
                index = 3;
                setChecked(index);
                break;
            case R.id.radio_button4:
                index = 4;
                setChecked(index);
                break;
        }
    }

    private void setChecked(int index) {
        switch (index) {
            case 0:
                switchFragment(homeFragment);
                break;
            case 1:
                switchFragment(wenDoctorFragment);
                break;
            case 2:
                switchFragment(shopMarkFragment);
                break;
            case 3:
                switchFragment(sheQuFragment);
                break;
            case 4:
                switchFragment(meFragment);
                break;
        }
    }

    /**
     * On the first visit the target fragment is added, and after that it is only shown, so each
     * fragment keeps its state. The current fragment is hidden in the same transaction. For
     * example, tapping tab 1 the first time hides home and adds wenDoctorFragment; returning to
     * tab 0 hides it and shows home.
     */
    public void switchFragment(Fragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!to.isAdded()) {
            Log.e("YSF", "我是add");
            transaction.hide(currentFragment).add(R.id.content, to).commit();
        } else {
            Log.e("YSF", "我是show");
            transaction.hide(currentFragment).show(to).commit();
        }
        // Updated after the commit so the next switch hides this fragment.
        currentFragment = to;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two Back presses within 2000 ms exit. For example, a press at 0 ms shows the toast, a
        // press at 1500 ms finishes, and one at 2500 ms would show the toast again. The timestamp
        // is updated on every press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (System.currentTimeMillis() - currentTime > 2000) {
                Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            currentTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int getPhoneVersion() {
        // Takes the part before the first dot, so "8.1.0" gives "8".
        String major = Build.VERSION.RELEASE.split("\\.")[0];
        // a preview build names its release by letter ("Tiramisu"): it is newer than any numbered one
        return TextUtils.isDigitsOnly(major) ? Integer.parseInt(major) : Build.VERSION.SDK_INT;
    }

    private void showRefresh() {
        // The builder and the dialog are built once, so later calls show the same dialog with the
        // message from the first call. The negative button only closes it.
        if (bui == null) {
            bui = new AlertDialog.Builder(this);
            bui.setTitle("版本更新");
            bui.setIcon(R.mipmap.logo);
            bui.setMessage("最新版本号：" + versionName + "\r\n" + intro);
            bui.setPositiveButton("更新版本", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog is created before the thread starts, so mProgress and
                    // tvPro exist when handler receives DOWNLOAD.
                    showDownloadDialog();
                    downLoadApk();
                }
            });
            bui.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        if (upDialog == null)
            upDialog = bui.create();
        upDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed, cancelled and dropped when the activity is destroyed.
        if (upDialog != null) {
            if (upDialog.isShowing())
                upDialog.dismiss();
            upDialog.cancel();
            upDialog = null;
        }
        if (mDownloadDialog != null) {
            if (mDownloadDialog.isShowing())
                mDownloadDialog.dismiss();
            mDownloadDialog.cancel();
            mDownloadDialog = null;
        }
    }

    private void downLoadApk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file goes to the tpp folder on external storage, named after the last
                    // segment of apppath. For example, a path ending in /app-v2.apk is saved as
                    // tpp/app-v2.apk.
                    String sdcard = Environment.getExternalStorageDirectory() + "/";
                    URL url = new URL(apppath);// 建立一个远程连接句柄，此时尚未真正连接
                    HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
                    // 设置请求头的有关信息
                    urlcon.setRequestProperty("Accept-Encoding", "identity");
                    // 附加头部字段的实体长度
                    int length = urlcon.getContentLength();// 获得连接主体部分的字节数，* 字节数指主体内容的实际大小 ，* 本主体未进行内容编码时，字节数等于主体实际大小。
                    // If the server sends no usable content length, appsize from the version reply
                    // is used as the total for the percentage.
                    if (length <= 0)
                        length = appsize;
                    Log.e("ying", "length" + length);
                    StringBuilder sb = new StringBuilder(sdcard).append("tpp/");
                    File file = new File(sb.toString());

                    // A missing folder is created. In an existing folder, any earlier file with
                    // the same name is deleted so a fresh copy is written.
                    if (!file.exists()) {
                        file.mkdirs();
                        file.getAbsolutePath();
                    } else {
                        String str = sb.toString();
                        Log.e("YSF", apppath.substring(apppath.lastIndexOf("/") + 1));
                        File f = new File(str + apppath.substring(apppath.lastIndexOf("/") + 1));
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    File file1 = new File(sb + apppath.substring(apppath.lastIndexOf("/") + 1));
                    InputStream is = urlcon.getInputStream();
                    if (!file1.exists()) {
                        file1.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(file1);
                    byte[] buf = new byte[1024];
                    int count = 0;
                    int numread = 0;
                    // Reads in 1024-byte chunks and computes progress as count/length in percent;
                    // for example, 512000 of 1024000 bytes gives 50. Each read posts DOWNLOAD, and
                    // a read returning 0 or less posts DOWNLOAD_FINISH and ends the loop.
                    while (true) {
                        numread = is.read(buf);
                        count += numread;
                        progress = (int) ((((float) count) / length) * 100);
                        Log.e("ying", "count" + count);
                        Log.e("ying", "length" + length);
                        Log.e("ying", "progress" + progress);
                        // 更新进度
                        handler.sendEmptyMessage(DOWNLOAD);
                        if (numread <= 0) {
                            // 下载完成
                            handler.sendEmptyMessage(DOWNLOAD_FINISH);//下载完了，下载后的操作
                            break;
                        }
                        fos.write(buf, 0, numread);
                    }
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("YSF", "" + e.getMessage());
                    // 下载失败
                    handler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread with the no-argument constructor, so handleMessage runs on that
     * thread's looper and may touch the dialog's views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 正在下载
                case DOWNLOAD:
                    // 设置进度条位置
                    mProgress.setProgress(progress);
                    // Below 100 the text shows the percentage; at 100 or above it shows the
                    // completion text.
                    if (progress < 100)
                        tvPro.setText("已下载  " + progress + "%");
                    else
                        tvPro.setText("下载完成");
                    break;
                case DOWNLOAD_FINISH:
                    // Rebuilds the same path the download thread wrote to, from external storage,
                    // tpp and the last segment of apppath.
                    File file = new File(Environment.getExternalStorageDirectory() + "/tpp/" + apppath.substring(apppath.lastIndexOf("/") + 1));
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    // A file Uri with the APK MIME type, started as a new task, hands the file to
                    // the package installer.
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    startActivity(intent);
                    if (mDownloadDialog != null)
                        mDownloadDialog.dismiss();
                    break;
                case DOWNLOAD_FAIL:
                    // 下载失败
                    Toast.makeText(mContext, "应用更新失败", Toast.LENGTH_SHORT).show();
                    if (mDownloadDialog != null)
                        mDownloadDialog.dismiss();
                    break;
            }
        }

        ;
    };

    private void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        // 给下载对话框增加进度条
        View v = LayoutInflater.from(this).inflate(R.layout.pro, null);
        mProgress = (ProgressBar) v.findViewById(R.id.pro);
        tvPro = (TextView) v.findViewById(R.id.tv1);
        builder.setView(v);
        mDownloadDialog = builder.create();
        // The dialog cannot be cancelled, so Back does not close it during the download; handler
        // dismisses it on finish or failure.
        mDownloadDialog.setCancelable(false);
        // The update prompt is closed so only the progress dialog stays on screen.
        if (upDialog.isShowing())
            upDialog.dismiss();
        try {
            mDownloadDialog.show();
        } catch (Exception e) {
        }
    }
}
