/*
 * Draws one step marker of a vertical progress line: a filled dot inside a ring near the
 * bottom-left corner, a bar running from the top down to the ring, and a label to its right, all
 * in one color. Sizes are fixed at construction, and the setters change the color or label and
 * schedule a redraw.
 */
package syretro.delan.app.com.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.delan.app.syretro.R;

import syretro.delan.app.com.utils.DisplayUtil;

public class ServiceProgressView extends View {
    private Paint paint ;
    /**
     * Holds a color resource id, not an ARGB value. onDraw resolves it with
     * getResources().getColor, so setColor must receive an R.color id.
     */
    private int color = R.color.progress_null;
    private float rectangularWidth;
    private float roundWidth;
    private int textSize;
    private String text;
    public ServiceProgressView(Context context) {
        this(context, null);
    }

    public ServiceProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServiceProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        rectangularWidth = DisplayUtil.Dip2Px(context, 10);
        roundWidth = DisplayUtil.Dip2Px(context, 15);
        textSize = DisplayUtil.Sp2Px(context,16);
        text = "提交成功";
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The center sits roundWidth*5/3 in from the left and bottom edges. With roundWidth 15 px
        // that is 25 px, which leaves room for the ring's outer edge at 15*4/3 + 15/6 = 22.5 px.
        int x = (int) (roundWidth + roundWidth/3*2);
        int y = getHeight() - (int) (roundWidth + roundWidth/3*2);
        //实心圆
        int centerX =x;
        int centerY = y;
        int radius = (int) (roundWidth/1.8);

        paint.setColor(getResources().getColor(color));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        canvas.drawCircle(centerX, centerY, radius, paint);

        //空心圆
        radius = (int) (roundWidth + roundWidth/3);

        paint.setStrokeWidth(roundWidth/3);
        paint.setColor(getResources().getColor(color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        canvas.drawCircle(centerX, centerY, radius, paint);


        //矩形
        paint.setColor(getResources().getColor(color));
        // 设置为填充
        paint.setStyle(Paint.Style.FILL);
        // 抗锯齿
        paint.setAntiAlias(true);

        float left = centerX - rectangularWidth/2;
        float top = 0;
        float right = centerX + rectangularWidth/2;
        // The bar stops at height minus 3*roundWidth, for example height-45, which is the
        // centerline of the ring's top stroke (center 25 up by radius 20), so bar and ring join.
        float bottom = getHeight() - 2*(roundWidth + roundWidth/3) - roundWidth/3;
        canvas.drawRect(left, top, right, bottom, paint);

        //文本
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        // Despite the name, this is a vertical offset: it drops the baseline a quarter of the font
        // height toward the circle's center line; x is twice the center, for example 50 px.
        float textWidth = fontTotalHeight/4;
        canvas.drawText(text, centerX*2, centerY+textWidth, paint);
    }

    public void setColor(int color){
        this.color = color;
        // postInvalidate queues a redraw and may be called off the UI thread.
        postInvalidate();
    }
    public void setText(String text){
        this.text = text;
        postInvalidate();
    }
}
