/*
 * Exercises the ask-a-doctor tab and the screens it opens: finding doctors by area and keyword,
 * following one, sending consultations with or without photos, paying, and the loading dialog
 * after a failed request. Tests log a phone number in through AppTestSupport so requests carry a
 * token, drive the views with clicks, and use follow to start each activity a click requested.
 * Helpers click the tab's grid cells, fetch the latest popup and answer the photo picker's
 * request. Server state is read back through Backend.call with the same token, and tearDown resets
 * the Backend after each test.
 */
package com.book.douziit.jinmoer.Fragment;

import static com.book.douziit.jinmoer.activity.homeclick.UseMiddleActivityTest.find;
import static com.book.douziit.jinmoer.activity.homeclick.UseMiddleActivityTest.follow;
import static com.book.douziit.jinmoer.activity.homeclick.UseMiddleActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.MainActivity;
import com.book.douziit.jinmoer.activity.doctor.DoctorDetailActivity;
import com.book.douziit.jinmoer.activity.doctor.MoerZxDetailActivity;
import com.book.douziit.jinmoer.activity.doctor.MyDoctorActivity;
import com.book.douziit.jinmoer.activity.doctor.PayInfoActivity;
import com.book.douziit.jinmoer.activity.doctor.SearchDoctorActivity;
import com.book.douziit.jinmoer.activity.doctor.ZjDoctorActivity;
import com.book.douziit.jinmoer.activity.doctor.ZxDetailActivity;
import com.book.douziit.jinmoer.adapter.second.PaySuccessActivity;
import com.book.douziit.jinmoer.utils.CacheUtils;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.view.PickerView1;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class WenDoctorFragmentTest {

    @After
    public void tearDown() {
        // Each test logs in with its own phone number, but follows and consultations stay in the
        // Backend until this reset clears them.
        Backend.get().reset();
    }

    private static WenDoctorFragment doctorTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
        AppTestSupport.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WenDoctorFragment) {
                return (WenDoctorFragment) f;
            }
        }
        throw new AssertionError("no doctor tab");
    }

    private static void cell(WenDoctorFragment tab, int position) {
        GridView gw = (GridView) tab.getView().findViewById(R.id.gw);
        // The grid's child view, its position and a matching id are passed as a real tap would
        // pass them; getChildAt returns null when fewer cells have been laid out.
        gw.performItemClick(gw.getChildAt(position), position, position);
    }

    private static PopupWindow popup() {
        // Robolectric keeps the last PopupWindow made in the application; asserting isShowing
        // makes a popup that is not on screen fail here, not at a later click.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    /** Picked photos, as the picker hands them back. */
    private static void pickPhoto(Activity activity, int count) throws Exception {
        // Writes count files named sugar0.png, sugar1.png and so on into the cache dir, each
        // holding the same seven bytes.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File photo = new File(activity.getCacheDir(), "sugar" + i + ".png");
            Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
            paths.add(photo.getPath());
        }
        GridView gw = (GridView) activity.findViewById(R.id.gw);
        // Cell 0 of the photo grid opens the picker for a result; that request is then answered
        // with RESULT_OK and the file paths under SELECTED_PHOTOS, as the picker returns them.
        gw.performItemClick(gw.getChildAt(0), 0, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS", paths));
    }

    @Test
    public void aDoctorFoundByAreaAndKeywordIsFollowedAndShownInMyDoctors() throws Exception {
        AppTestSupport.login("13800000021", "123456");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        WenDoctorFragment tab = doctorTab(main);
        // Cell 2 of the doctor grid opens the doctor list; later, cell 0 opens My Doctors and cell
        // 1 the consultation screen, as the follow calls check.
        cell(tab, 2);
        ZjDoctorActivity zj = follow(main, ZjDoctorActivity.class);
        assertNotNull(find(zj.findViewById(R.id.rv), "李华"));
        zj.findViewById(R.id.ll2).performClick(); // the area picker opens at 北京市 / 北京市 / 东城区
        // Confirming without turning any wheel keeps the entries the picker opened at, which
        // narrows the list to that district: 张明 shows and 李华 goes.
        popup().getContentView().findViewById(R.id.tvOk).performClick();
        AppTestSupport.settle();
        assertNotNull(find(zj.findViewById(R.id.rv), "张明"));
        assertNull(find(zj.findViewById(R.id.rv), "李华"));

        zj.findViewById(R.id.llSearch).performClick();
        SearchDoctorActivity search = follow(zj, SearchDoctorActivity.class);
        EditText et = (EditText) search.findViewById(R.id.etContent);
        et.setText("妊娠");
        // Submits the keyword as the keyboard's action key would; the result must drop 张明 and keep
        // 李华.
        et.onEditorAction(3);
        AppTestSupport.settle();
        assertNull(find(search.findViewById(R.id.rv), "张明"));
        tap(search, "李华");
        DoctorDetailActivity detail = follow(search, DoctorDetailActivity.class);
        assertNotNull(find(detail.findViewById(R.id.auto), "肥胖"));
        // After the answer settles, following turns the label to 取消关注; this follow is also what
        // later puts 李华, but not the never-followed 张明, into My Doctors.
        detail.findViewById(R.id.rlGz).performClick();
        AppTestSupport.settle();
        assertEquals("取消关注", ((android.widget.TextView) detail.findViewById(R.id.tvGz)).getText().toString());
        detail.findViewById(R.id.ivPj).performClick(); // the reviews are this doctor's
        // The reviews screen is started with the doctor's id, and 2 ties it to 李华's record.
        assertEquals(2, shadowOf(detail).getNextStartedActivity().getIntExtra("id", 0));

        cell(tab, 0);
        MyDoctorActivity mine = follow(main, MyDoctorActivity.class);
        assertNotNull(find(mine.findViewById(R.id.rv), "李华"));
        assertNull(find(mine.findViewById(R.id.rv), "张明"));
    }

    @Test
    public void theAreaPickerFiltersByTheChosenDistrictWhereSomeAreasHaveNoList() throws Exception {
        AppTestSupport.server();
        // Caches a hand-written area tree under the GetArea key so the screen reads it instead of
        // the server's. The tree has a city entry and a province without childs, to check the
        // picker copes with missing lists.
        CacheUtils.saveCache(RuntimeEnvironment.getApplication(), URLConnection.GetArea, "[{areaName:'北京市',childs:["
                + "{areaName:'北京市',childs:[{areaName:'东城区',id:110101}]},{areaName:'县'}]},{areaName:'台湾省'},"
                + "{areaName:'广东省',childs:[{areaName:'广州市',childs:[{areaName:'东城区',id:440106}]}]}]");
        ZjDoctorActivity zj = org.robolectric.Robolectric.buildActivity(ZjDoctorActivity.class).setup().get();
        AppTestSupport.settle();
        zj.findViewById(R.id.ll2).performClick(); // 北京市 / 北京市 / 东城区
        PopupWindow pop = popup();
        pop.getContentView().findViewById(R.id.tvOk).performClick();
        AppTestSupport.settle();
        assertNotNull(find(zj.findViewById(R.id.rv), "张明"));
        assertNull(find(zj.findViewById(R.id.rv), "李华"));
        PickerView1 provinces = (PickerView1) pop.getContentView().findViewById(R.id.pick1);
        // Index 2 is the third province. Finding 广东省 there shows that 台湾省, which has no childs,
        // was kept as entry 1 rather than dropped.
        provinces.setSelected(2);
        assertEquals("广东省", provinces.getText()); // listed after the province with no list
    }

    /** Fills in a consultation screen, with photos if any, and sends it. */
    private static <T extends Activity> T consult(Class<T> screen, int photos) throws Exception {
        // Every consultation made here is addressed to doctor id 3 titled 王强; the record test
        // later reads that name back from the server.
        Intent intent = new Intent().putExtra("id", 3).putExtra("title", "王强");
        T a = org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) a.findViewById(R.id.etContent)).setText("血糖忽高忽低");
        if (photos > 0) {
            pickPhoto(a, photos);
        }
        // tvPay submits the form; with text present the screen sends the consultation and
        // finishes, which the callers assert.
        a.findViewById(R.id.tvPay).performClick();
        AppTestSupport.settle();
        return a;
    }

    @Test
    public void aConsultationIsSentWithItsTextAloneOrWithAllItsPhotos() throws Exception {
        String token = AppTestSupport.login("13800000024", "123456");
        // Four sends: each screen type once with text alone and once with two photos, in that
        // order.
        assertTrue(consult(MoerZxDetailActivity.class, 0).isFinishing());
        assertTrue(consult(MoerZxDetailActivity.class, 2).isFinishing());
        assertTrue(consult(ZxDetailActivity.class, 0).isFinishing());
        assertTrue(consult(ZxDetailActivity.class, 2).isFinishing());
        org.json.JSONArray records = new JSONObject(Backend.get().call("ConsultationList", "token", token))
                .getJSONArray("results"); // newest first
        assertEquals(4, records.length());
        // Records come newest first, so index 0 is ZxDetail's two-photo send and index 2 is
        // MoerZxDetail's. files holds comma-separated names, so splitting gives 2.
        assertEquals(2, records.getJSONObject(0).getString("files").split(",").length);
        assertEquals(2, records.getJSONObject(2).getString("files").split(",").length);
    }

    @Test
    public void aConsultationWithAPhotoShowsInTheRecords() throws Exception {
        String token = AppTestSupport.login("13800000022", "123456");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        ((RadioButton) main.findViewById(R.id.radio_button4)).setChecked(true); // "me" fetches the profile
        AppTestSupport.settle();
        WenDoctorFragment tab = doctorTab(main);
        Intent toDetail = new Intent(main, DoctorDetailActivity.class).putExtra("id", 3);
        DoctorDetailActivity detail = org.robolectric.Robolectric.buildActivity(DoctorDetailActivity.class, toDetail)
                .setup().get();
        AppTestSupport.settle();
        detail.findViewById(R.id.llZx).performClick();
        // In the popup, tv1 is the choice that leads to ZxDetailActivity, as the follow below
        // asserts.
        popup().getContentView().findViewById(R.id.tv1).performClick();
        ZxDetailActivity zx = follow(detail, ZxDetailActivity.class);
        assertEquals("13800000022", ((android.widget.TextView) zx.findViewById(R.id.tvPhone)).getText().toString());
        ((EditText) zx.findViewById(R.id.etContent)).setText("餐后血糖偏高怎么办");
        pickPhoto(zx, 1);
        zx.findViewById(R.id.tvPay).performClick();
        AppTestSupport.settle();
        // Submitting starts PayInfoActivity and finishes the form; paying there then starts
        // PaySuccessActivity.
        PayInfoActivity pay = follow(zx, PayInfoActivity.class);
        assertTrue(zx.isFinishing());
        pay.findViewById(R.id.tvPay).performClick();
        follow(pay, PaySuccessActivity.class);

        JSONObject record = new JSONObject(Backend.get().call("ConsultationList", "token", token))
                .getJSONArray("results").getJSONObject(0);
        assertEquals("王强", record.getString("name"));
        // The newest record names the doctor, and its files value ends in .png, so the uploaded
        // photo kept its extension.
        assertTrue(record.getString("files").endsWith(".png"));
        // Refreshing makes the tab fetch the records again, so the new question text shows in its
        // list.
        tab.onRefresh(); // pulled down
        AppTestSupport.settle();
        assertNotNull(find(tab.getView(), "餐后血糖偏高怎么办"));
    }

    @Test
    public void aFailedRequestDoesNotKeepTheDoctorsNextLoadingDialogOpen() throws Exception {
        AppTestSupport.login("13800000024", "123456");
        DoctorDetailActivity detail = org.robolectric.Robolectric.buildActivity(DoctorDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class).putExtra("id", 3)).setup().get();
        AppTestSupport.settle();
        // The first request goes to a path the Backend does not serve. The second shows its
        // loading dialog, and that dialog must still be closed once the answer settles.
        detail.sendConnection(Backend.get().baseUrl() + "/nowhere", 7);          // 404: fails
        AppTestSupport.settle();
        detail.sendConnection(URLConnection.GetVersion, 8, true);                 // with the loading dialog
        AppTestSupport.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aConsultationWithNoTextIsNotSent() throws Exception {
        String token = AppTestSupport.login("13800000023", "123456");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        cell(doctorTab(main), 1);
        MoerZxDetailActivity moer = follow(main, MoerZxDetailActivity.class);
        // A photo alone is not enough: with no text the send is refused with a toast, and the
        // server holds no consultation for this token.
        pickPhoto(moer, 1);
        moer.findViewById(R.id.tvPay).performClick();
        AppTestSupport.settle();
        assertEquals("请填写具体咨询信息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new JSONObject(Backend.get().call("ConsultationList", "token", token))
                .getJSONArray("results").length());

        ((EditText) moer.findViewById(R.id.etContent)).setText("空腹血糖多少正常");
        // With text entered, the same screen now sends the consultation, shows 提交成功 and finishes.
        moer.findViewById(R.id.tvPay).performClick();
        AppTestSupport.settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(moer.isFinishing());
    }
}
