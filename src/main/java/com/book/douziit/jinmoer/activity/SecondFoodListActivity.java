/*
 * Lists the foods of one category. The category id arrives as the "id" extra and is sent as "cid"
 * with request id 100. doThings shows an UnderFood popup that describes 100 grams of a food. When
 * the user picks an amount, it scales the nutrients and saves the entry with request id 101. A
 * successful save returns RESULT_OK and closes the screen.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.SecondFoodAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.FirstFoodBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.UnderFood;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondFoodListActivity extends NetWorkActivity {

    private XRecyclerView rv;
    private SecondFoodAdapter adapter;
    private List<FirstFoodBean> list;
    private String id;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // isFail is used only for the save response; the list branch parses whatever arrives.
        boolean isFail = ConsTants.fail(this, result);
        if (where == 100) {
            Gson gson = new Gson();
            if (result.has("results")) {
                list = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<FirstFoodBean>>() {
                }.getType());
                if (list == null) {
                    list = new ArrayList<>();
                }
            } else {
                list = new ArrayList<>();
            }
            adapter.setData(list);
        } else if (where == 101) {
            if (!isFail) {
                Utils.toastShort(mContext, "保存成功");
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frist_food);
        String title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        // Concatenating with "" turns a missing title into the text "null" rather than passing
        // null.
        setTitleAndBack("" + title);
        init();
    }

    private void init() {
        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this, false, false, rv);
        adapter = new SecondFoodAdapter(this);
        rv.setAdapter(adapter);
        setBodyParams(new String[]{"cid"}, new String[]{id});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.FoodListinfo, new String[]{}, new String[]{}, 100);
    }

    public void doThings(final FirstFoodBean firstFoodBean) {
        String desc = "食用100克" + firstFoodBean.name + "，摄入能量" + firstFoodBean.caloric + "千卡，蛋白质" + firstFoodBean.protein + "克，碳水化合物" + firstFoodBean.carbohydrate + "克，脂肪" + firstFoodBean.fattiness + "克。";
        String picture = firstFoodBean.picture;
        UnderFood.showSelectPop(this, new UnderFood.TextListener() {
            @Override
            public void getShowText(int much) {
                // Values are per 100 grams, scaled by the amount picked. For example, 150 grams of
                // a food with 200 kcal gives 1.0f*150/100*200 = 300. The 1.0f makes the division
                // floating-point, because integer division would turn 150/100 into 1.
                double caloric = 1.0f * much / 100 * firstFoodBean.caloric;
                double protein = 1.0f * much / 100 * firstFoodBean.protein;
                double carbohydrate = 1.0f * much / 100 * firstFoodBean.carbohydrate;
                double fattiness = 1.0f * much / 100 * firstFoodBean.fattiness;
                // Type is always "2". Day and period are read from the static ConsTants fields at
                // the moment of saving, so they must already hold the target day and meal.
                setHasToken(new String[]{"fid", "type", "amount", "caloric", "protein", "carbohydrate", "fattiness", "day", "period"},
                        new String[]{firstFoodBean.id, "2", "" + much, "" + caloric, "" + protein, "" + carbohydrate, "" + fattiness, ConsTants.day, "" + ConsTants.position});
                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.FoodSave, new String[]{}, new String[]{}, 101);
            }
        }, desc, picture);
    }

}
