/*
 * Draws a donut chart of up to four shares: a translucent gray outer ring, then a full disc in the
 * first color with the other three colors painted over it as wedges clockwise from the top, then a
 * translucent gray inner ring and a white hole. onMeasure derives center, radii and margins from
 * the measured width, and setPer turns four counts into sweep angles. Whatever the wedges leave
 * uncovered shows the first color.
 */
package com.book.douziit.jinmoer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 饼图
 */

public class CountView extends View {
    private Paint paint;
    private int vHeight,vWidth;
    private int sweepAngle1=360,sweepAngle2=0,sweepAngle3=0,sweepAngle4=0;
    private int radius1;
    private int radius2;
    private int margin_out = 10;
    private int margin_in = 10;
    private int alpha_in = 50;
    private int alpha_out = 50;
    private int color1=Color.parseColor("#20A954");
    private int color2=Color.parseColor("#2A2727");
    private int color3=Color.parseColor("#F44336");
    private int color4=Color.parseColor("#FFCC00");
    private int circleX,circleY;

    public CountView(Context context) {
        super(context);
        init();
    }
    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        vHeight = getMeasuredHeight();
        vWidth = getMeasuredWidth();
        circleX = vWidth/2;
        circleY = vHeight/2;
        // Radii follow the width only. For a 400-pixel width, radius2 is 200, radius1 is 100,
        // margin_out is 8 and margin_in is 10, so the colored wedges show between radii 110 and
        // 192.
        radius1 = vWidth/4;
        radius2 = vWidth/2;
        margin_out = (int) (vWidth * 0.02);
        margin_in = (int) (vWidth * 0.027);
        invalidate();
    }
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //外圈背景
        paint.setColor(Color.GRAY);
        paint.setAlpha(alpha_out);
        canvas.drawCircle(circleX,circleY,radius2,paint);
        RectF oval = new RectF(circleX-radius2+margin_out, circleY-radius2+margin_out, circleX+radius2-margin_out, circleY+radius2-margin_out);
        //底色圆
        paint.setColor(color1);
        // setColor takes the color's own alpha, so forcing 255 makes the base disc opaque whatever
        // alpha color1 carries.
        paint.setAlpha(255);
        canvas.drawCircle(circleX,circleY,radius2 - margin_out,paint);
        //第一个扇形 第一个参数即记录开始的点
        if(sweepAngle2>0) {
            paint.setColor(color2);
            canvas.drawArc(oval, -90, sweepAngle2, true, paint);
        }
        if(sweepAngle3>0) {
            paint.setColor(color3);
            // Each wedge starts where the previous ones end, with -90 degrees at twelve o'clock.
            // For setPer(1,2,1,0) the sweeps are 180 and 90, so color2 covers twelve to six
            // o'clock, color3 covers six to nine, and color1 shows from nine to twelve.
            canvas.drawArc(oval, sweepAngle2 + -90, sweepAngle3, true, paint);
        }
        if(sweepAngle4>0){
            paint.setColor(color4);
            canvas.drawArc(oval, sweepAngle3 + sweepAngle2 - 90, sweepAngle4, true, paint);
        }
        //内圈背景
        paint.setColor(Color.GRAY);
        paint.setAlpha(alpha_in);
        canvas.drawCircle(circleX,circleY,radius1 + margin_in,paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(circleX,circleY,radius1,paint);
        Log.e("YSF","我是draw");
        super.onDraw(canvas);
    }
    public void setPer(int color_per1,int color_per2,int color_per3,int color_per4){
        // All-zero counts would give a zero total, so returning here keeps the previous angles.
        if(color_per1==0&&color_per2==0&&color_per3==0&&color_per4==0){
            return;
        }
        int total=color_per1+color_per2+color_per3+color_per4;
        // Each share is rounded to the nearest degree on its own, so 1 of a total of 4 gives 90.
        this.sweepAngle1= (int) (1.0*color_per1/total*(360)+0.5);
        this.sweepAngle2= (int) (1.0*color_per2/total*(360)+0.5);
        this.sweepAngle3= (int) (1.0*color_per3/total*(360)+0.5);
        this.sweepAngle4= (int) (1.0*color_per4/total*(360)+0.5);
        invalidate();
    }
    public void setColor1(String s) {
        this.color1 = Color.parseColor(s);
    }
    public void setColor2(String s) {
        this.color2 = Color.parseColor(s);
    }
    public void setColor3(String s) {
        this.color3 = Color.parseColor(s);
    }
    public void setColor4(String s) {
        this.color4 = Color.parseColor(s);
    }
    public void setAlphaIn(int i) {
        this.alpha_in = i;
    }
    public void setAlphaOut(int i) {
        this.alpha_out = i;
    }
    public void setMarginIn(float f) {
        // The fraction is applied to the measured width, so before measuring the margin becomes 0,
        // and the next onMeasure replaces it with its own fraction.
        this.margin_in = (int) (vWidth*f);
    }
    public void setMarginOut(float f) {
        this.margin_out = (int) (vWidth*f);
    }

}
