/*
 * Stand-in for IndexableRecyclerView's IndexableLayout: an A-Z indexed list. The entities of its adapter are
 * sorted by the pinyin (Pinyin.toPinyin) of their index text: grouped under their first letter A-Z, anything
 * else under "#" at the end; MODE_FAST (0) keeps the given order within a letter, MODE_ALL_LETTERS (1) sorts by
 * the whole pinyin. Each group is shown under a title row in a RecyclerView; a bar on the right lists the
 * letters, and touching one scrolls to its group (with the letter shown large in the centre after
 * setOverlayStyle_Center).
 */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexableLayout extends FrameLayout {
    public static final int MODE_FAST = 0;
    public static final int MODE_ALL_LETTERS = 1;
    private static final String OTHER = "#";
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_CONTENT = 2;

    private final RecyclerView recyclerView;
    private final IndexBar indexBar;
    private TextView overlay;
    private int compareMode = MODE_FAST;
    private IndexableAdapter<? extends IndexableEntity> adapter;
    /** The rows shown: a String is a title, anything else an entity. */
    private final List<Object> rows = new ArrayList<Object>();
    private final List<String> letters = new ArrayList<String>();
    private final List<Integer> letterPositions = new ArrayList<Integer>();
    private final RowAdapter rowAdapter = new RowAdapter();

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(rowAdapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setOverlayStyle_Center() {
        if (overlay == null) {
            overlay = new TextView(getContext());
            overlay.setTextColor(Color.WHITE);
            overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            overlay.setGravity(Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0x99000000);
            bg.setCornerRadius(dp(8));
            overlay.setBackgroundDrawable(bg);
            overlay.setVisibility(GONE);
            addView(overlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
        }
    }

    public void setCompareMode(int mode) {
        this.compareMode = mode;
        rebuild();
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        rebuild();
    }

    private static String letterOf(String pinyin) {
        if (pinyin.length() > 0) {
            char c = Character.toUpperCase(pinyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return OTHER;
    }

    void rebuild() {
        rows.clear();
        letters.clear();
        letterPositions.clear();
        if (adapter != null) {
            final List<Object[]> keyed = new ArrayList<Object[]>();
            for (IndexableEntity e : adapter.getItems()) {
                String text = e.getFieldIndexBy() == null ? "" : e.getFieldIndexBy().trim();
                String pinyin = Pinyin.toPinyin(text, "").toUpperCase();
                e.setFieldIndexBy(text);
                e.setFieldPinyinIndexBy(pinyin);
                keyed.add(new Object[]{letterOf(pinyin), pinyin, e});
            }
            Collections.sort(keyed, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    String la = (String) a[0], lb = (String) b[0];
                    if (!la.equals(lb)) {
                        if (OTHER.equals(la)) {
                            return 1;
                        }
                        if (OTHER.equals(lb)) {
                            return -1;
                        }
                        return la.compareTo(lb);
                    }
                    return compareMode == MODE_ALL_LETTERS ? ((String) a[1]).compareTo((String) b[1]) : 0;
                }
            });
            for (Object[] k : keyed) {
                String letter = (String) k[0];
                if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
                    letters.add(letter);
                    letterPositions.add(rows.size());
                    rows.add(letter);
                }
                rows.add(k[2]);
            }
        }
        rowAdapter.notifyDataSetChanged();
        indexBar.invalidate();
    }

    private void scrollToLetter(int index) {
        int position = letterPositions.get(index);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_TITLE ? adapter.onCreateTitleViewHolder(parent)
                    : adapter.onCreateContentViewHolder(parent);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof String) {
                adapter.onBindTitleViewHolder(holder, (String) row);
            } else {
                ((IndexableAdapter) adapter).onBindContentViewHolder(holder, (IndexableEntity) row);
            }
        }
    }

    /** The letters down the right side; touching one scrolls to its group. */
    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndexBar(Context context) {
            super(context);
            paint.setColor(0xff666666);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    getResources().getDisplayMetrics()));
        }

        private float rowHeight() {
            return letters.isEmpty() ? 0 : Math.min(getHeight() / (float) letters.size(), paint.getTextSize() * 1.6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float h = rowHeight();
            float top = (getHeight() - h * letters.size()) / 2;
            for (int i = 0; i < letters.size(); i++) {
                canvas.drawText(letters.get(i), getWidth() / 2f, top + h * i + h / 2 + paint.getTextSize() / 3, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (letters.isEmpty()) {
                return false;
            }
            float h = rowHeight();
            float top = (getHeight() - h * letters.size()) / 2;
            int index = (int) ((event.getY() - top) / h);
            index = Math.max(0, Math.min(letters.size() - 1, index));
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    scrollToLetter(index);
                    if (overlay != null) {
                        overlay.setText(letters.get(index));
                        overlay.setVisibility(VISIBLE);
                    }
                    return true;
                default:
                    if (overlay != null) {
                        overlay.setVisibility(GONE);
                    }
                    return true;
            }
        }
    }
}
