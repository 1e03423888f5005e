/*
 * Builds three drop-down filter popups for the owning activity and shows one of them under an
 * anchor view. Each initSelectPopN inflates a layout, wires its buttons and must run before show
 * is called with the matching type, since show reads the popup field set there. Pop1 and pop2
 * report the choice as a string through a TextListener, while pop3 hands a price range and service
 * code straight to the activity. All popups share one dismiss listener that records the dismissal
 * in dis, which show checks so that a repeat request for the same popup right after it closes does
 * not reopen it.
 */
package com.book.douziit.jinmoer.view;

import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.doctor.ZjDoctorActivity;
import com.book.douziit.jinmoer.adapter.second.GwSelectAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XialaSelect {

    private ZjDoctorActivity context;
    private View v,v2,v3;
    private PopupWindow pop1,pop2,pop3;
    /**
     * Set true by every dismiss; show clears it instead of opening when the same type is requested
     * again.
     */
    private boolean dis;
    /**
     * Type of the popup last opened by show; it starts at 0, so the first show of types 1 to 3
     * always opens.
     */
    private int type;
    /**
     * Window attributes captured once in the constructor; both show and the dismiss listener write
     * alpha 1.0 back through this object.
     */
    private WindowManager.LayoutParams layoutParams;
    private TextView tv1,tv2;
    /**
     * Option chosen in pop1, 0 for tv1 and 1 for tv2; it stays 0 until a tap and is not reset when
     * pop1 is rebuilt.
     */
    private int pop1Statu;
    private List<String> stringList1;
    /**
     * Maps a province or city name to its child names; every picker refill after the first one
     * reads from here.
     */
    private Map<String , List<String>> listMap;
    private List<List<String>> stringList2;
    private List<List<List<String>>> stringList3;

    private PickerView1 p1,p2,p3;

    private String[] arr1 = {"0-20元", "21-100元", "100元以上"};
    private String[] arr2 = {"图文咨询", "电话咨询", "视频咨询"};
    private List<TypeBean> list1,list2;
    private GwSelectAdapter adapter1,adapter2;
    /**
     * A single empty string, given to a picker when a level has no children so the picker still
     * has one item.
     */
    private List<String> nullList;

    public XialaSelect(ZjDoctorActivity context) {
        this.layoutParams = context.getWindow().getAttributes();
        this.context = context;
    }

    /**
     * tv1 and tv2 act as a two-way toggle, and OK sends pop1Statu as text, e.g. "1" after tapping
     * tv2. Cancel and the vv area close without calling the listener. The returned string matches
     * the type that show uses for this popup.
     */
    public String initSelectPop1(final XialaSelect.TextListener mTextListener) {

        v = LayoutInflater.from(context).inflate(R.layout.select1, null);
        pop1 = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setPopStatu(pop1);

        tv1 = (TextView) v.findViewById(R.id.tv1);
        tv2 = (TextView) v.findViewById(R.id.tv2);

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop1Statu = 0;
                tv1.setSelected(true);
                tv2.setSelected(false);
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop1Statu = 1;
                tv1.setSelected(false);
                tv2.setSelected(true);
            }
        });
        v.findViewById(R.id.tvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop1.dismiss();
            }
        });
        v.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop1.dismiss();
                if (mTextListener != null) {
                    mTextListener.getShowText(pop1Statu+"");
                }
            }
        });
        v.findViewById(R.id.vv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop1.dismiss();
            }
        });

        return "1";
    }

    /**
     * Requires cities to have an entry at index 0 and districts an entry at [0][0], since the
     * first fill of p2 and p3 reads them; later changes come from areas instead.
     */
    public String initSelectPop2(final XialaSelect.TextListener mTextListener,List<String> provinces,Map<String , List<String>> areas,List<List<String>> cities,List<List<List<String>>> districts) {
        nullList = new ArrayList<>();
        nullList.add("");
        stringList1 = provinces;
        listMap = areas;
        stringList2 = cities;
        stringList3 = districts;

        v2 = LayoutInflater.from(context).inflate(R.layout.select2, null);
        pop2 = new PopupWindow(v2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setPopStatu(pop2);

        p1 = (PickerView1) v2.findViewById(R.id.pick1);
        p2 = (PickerView1) v2.findViewById(R.id.pick2);
        p3 = (PickerView1) v2.findViewById(R.id.pick3);

        p1.setData(stringList1);
        p1.setSelected(0);
        p2.setData(stringList2.get(0));
        p3.setData(stringList3.get(0).get(0));

        p1.setOnSelectListener(new PickerView1.onSelectListener() {
            @Override
            public void onSelect(String text) {
                Log.e("ying","滑动监听:"+text);
                // When the chosen name is a key, p2 gets its child list, or the placeholder if
                // that list is null.
                if (listMap.containsKey(text) || listMap.get(text).size() == 0){
                    if (listMap.get(text) == null) {
                        p2.setData(nullList);
                    }else{
                        p2.setData(listMap.get(text));

                        Log.e("ying","默认选中项"+p2.text);
                        // After p2 is refilled, its current text is used to refill p3 the same
                        // way, so the third picker follows the new second level without another
                        // scroll; an empty text or unknown name leaves p3 as it was.
                        if (!TextUtils.isEmpty(p2.text) && listMap.containsKey(p2.text)) {
                            if (listMap.get(p2.text) == null || listMap.get(p2.text).size() == 0) {
                                p3.setData(nullList);
                            } else {
                                p3.setData(listMap.get(p2.text));
                            }

                        }
                    }
                }
            }
        });
        try {
            p2.setOnSelectListener(new PickerView1.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Names missing from the map leave p3 untouched; a null or empty child list
                    // shows the placeholder instead.
                    if (!listMap.containsKey(text)){
                        return;
                    }else if (listMap.get(text) == null || listMap.get(text).size() == 0) {
                        Log.e("ying", "没有数据");
                        p3.setData(nullList);
                    } else {
                        p3.setData(listMap.get(text));
                    }
                }
            });
        }catch (Exception e){
            Log.e("ying","滑动异常"+e.toString());
        }

        v2.findViewById(R.id.vv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop2.dismiss();
            }
        });
        v2.findViewById(R.id.tvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop2.dismiss();
            }
        });
        v2.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop2.dismiss();
                if (mTextListener != null) {
                    // Result is the three picker texts joined by commas, such as "A,B,C" for picks
                    // A, B and C.
                    mTextListener.getShowText(p1.getText() + "," + p2.getText() + "," + p3.getText());
                }
            }
        });
        return "2";
    }

    public String initSelectPop3(final XialaSelect.TextListener mTextListener) {
        list1 = new ArrayList<>();
        list2 = new ArrayList<>();
        // The bound 3 matches the length of arr1 and arr2; each pass adds one price bean and one
        // service bean.
        for (int i=0;i<3;i++){
            TypeBean typeBean1 = new TypeBean();
            typeBean1.text = arr1[i];
            list1.add(typeBean1);
            TypeBean typeBean2 = new TypeBean();
            typeBean2.text = arr2[i];
            list2.add(typeBean2);
        }
        v3 = LayoutInflater.from(context).inflate(R.layout.select3, null);
        pop3 = new PopupWindow(v3, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setPopStatu(pop3);

        GridView gw1 = (GridView) v3.findViewById(R.id.gw1);
        GridView gw2 = (GridView) v3.findViewById(R.id.gw2);

        adapter1 = new GwSelectAdapter(context);
        adapter2 = new GwSelectAdapter(context);

        gw1.setAdapter(adapter1);
        gw2.setAdapter(adapter2);

        adapter1.setData(list1);
        adapter2.setData(list2);

        gw1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps toggle select, so several items can be on at once; setData is called again
                // with the same list so the grid redraws the new state.
                list1.get(i).select = !list1.get(i).select;
                adapter1.setData(list1);
            }
        });
        gw2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                list2.get(i).select = !list2.get(i).select;
                adapter2.setData(list2);
            }
        });

        v3.findViewById(R.id.tvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop3.dismiss();
            }
        });
        v3.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop3.dismiss();
                String service = "";
                String pricebegin = "";
                String priceend = "";
                // If several price items are selected, the last one wins; index 2 gives begin 101
                // and end 0, and with none selected both stay empty.
                for (int i=0;i<list1.size();i++){
                    if (list1.get(i).select){
                        if (i == 0){
                            pricebegin = "0";
                            priceend = "20";
                        }else if (i == 1){
                            pricebegin = "21";
                            priceend = "100";
                        }else {
                            pricebegin = "101";
                            priceend = "0";
                        }
                    }
                }
                for (int i=0;i<list2.size();i++){
                    if (list2.get(i).select){
                        // Service code is the index plus one, e.g. the second item gives "2";
                        // again the last selected item wins.
                        service = 1+i+"";
                    }
                }
                if (context != null){
                    // Pop3 reports to the activity directly rather than through a TextListener.
                    context.setPop3Text(pricebegin,priceend,service);
                }
            }
        });
        v3.findViewById(R.id.vv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop3.dismiss();
            }
        });
        return "3";

    }
    /**
     * The KitKat target matches the showAsDropDown overload with a gravity argument, which was
     * added in API 19.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void show(int type,View view){
        // the same popup was just dismissed: only reset the flag instead of reopening it
        if (this.type == type && dis){
            dis = false;
        }else{
            // Alpha is set back to fully opaque and the dim flag added before opening the chosen
            // popup; a type other than 1 to 3 opens nothing but is still stored.
            layoutParams.alpha = 1.0f;
            context.getWindow().setAttributes(layoutParams);
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            if (type == 1) {
                pop1.showAsDropDown(view, 0, 0, Gravity.CENTER_HORIZONTAL);
            }else if (type == 2) {
                pop2.showAsDropDown(view, 0, 0, Gravity.CENTER_HORIZONTAL);
            }else if (type == 3) {
                pop3.showAsDropDown(view, 0, 0, Gravity.CENTER_HORIZONTAL);
            }
            this.type = type;
        }

    }

    /**
     * Applies the shared settings: an empty background with outside touch so a tap outside closes
     * the popup, no focus, and a dismiss listener that sets dis and restores the window alpha.
     */
    private void setPopStatu(PopupWindow pop) {
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.update();
        pop.setOutsideTouchable(true);
        pop.setFocusable(false);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dis = true;
                layoutParams.alpha = 1.0f;
                context.getWindow().setAttributes(layoutParams);
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
    }

    /**
     * Receives the result text of pop1 or pop2 when OK is pressed.
     */
    public interface TextListener {
        public void getShowText(String text);
    }
    /**
     * One grid option in pop3: its label and whether it is toggled on.
     */
    public class TypeBean{
        public String text;
        public boolean select;
    }
}
