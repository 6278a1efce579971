/*
 * Draws an open polyline from coordinate arrays given in dp and converted once to px. Stroke color
 * and width come from XML attributes or from the width/color constructor. Callers first set the
 * points, then raise pointsNum to reveal the line. Each setPointsNum call invalidates the view,
 * and onDraw connects vertex 0 through vertex pointsNum-1.
 */
package com.meizu.desktopbackup.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.cloud.util.DensityUtils;
import com.meizu.desktopbackup.R;

/**
 * 生成1条折线或线段的view
 * 控件通过坐标数据绘制折线
 * 1. 添加点坐标(按折线顺序),此时需要换算dp/px (依赖上下文)
 * 2. 添加线条样式,线条粗细
 */
public class ListHookView extends View {
    private float[] xCoords;
    private float[] yCoords;
    private Paint paint;
    private int color;
    private float strokeWidth;
    private float startX;
    private float startY;
    private float lineOffset;
    private float defaultStartY;
    private int pointsNum = 7;//线段点数量,默认7个

    public ListHookView(Context context) {
        this(context, null);
    }

    /**
     * The chained constructor has already built a Paint with zero width and color, so initPaint
     * runs again to apply the values given here.
     */
    public ListHookView(Context context, float width, int color) {
        this(context, null);
        this.strokeWidth = width;
        this.color = color;
        initPaint();
    }

    public ListHookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListHookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }


    /**
     * 传入dp坐标,按折线绘制顺序排列
     */
    public void setPoints(float[] yPoints, float[] xPoints) {
        convertPoints(yPoints, xPoints);
    }

    /**
     * Must not exceed the number of stored points, because onDraw indexes the coordinates up to
     * pointsNum-1. A value of 0 or 1 draws nothing.
     */
    public void setPointsNum(int pointsNum) {
        this.pointsNum = pointsNum;
        invalidate();
    }


    /**
     * 换算x,y坐标值 dp --> px
     */
    private void convertPoints(float[] yPoints, float[] xPoints) {
        // The loop runs over the x length and reads yPoints at the same index, so yPoints must be
        // at least as long as xPoints.
        xCoords = new float[xPoints.length];
        yCoords = new float[yPoints.length];
        for (int i = 0; i < xCoords.length; i++) {

            xCoords[i] = DensityUtils.dipToPx(getContext(), xPoints[i]);//dp --> px
            yCoords[i] = DensityUtils.dipToPx(getContext(), yPoints[i]);//dp --> px
        }
    }

    private float layoutWidth;

    private void readAttributes(Context context, AttributeSet attrs) {
        // When the view is built in code with no attributes, color and strokeWidth stay 0 unless
        // the width/color constructor sets them.
        if (attrs == null) return;
        int count = attrs.getAttributeCount();
        for (int i = 0; i < count; i++) {
            if (attrs.getAttributeName(i).equals("layout_width")) {
                String widthValue = attrs.getAttributeValue(i);
                int dipIndex = widthValue.indexOf("dip");
                if (dipIndex >= 0) {
                    layoutWidth = DensityUtils.dipToPx(context, Float.parseFloat(widthValue.substring(0, dipIndex)));
                }
            }
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HookViewStyle);
        // getDimensionPixelOffset truncates to whole pixels. The default of 0 gives a Paint
        // hairline stroke.
        strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.HookViewStyle_hookStrokeWidth, 0);
        // Defaults to opaque white when the attribute is absent.
        color = typedArray.getColor(R.styleable.HookViewStyle_hookColor, 0xffffffff);
        typedArray.recycle();

        defaultStartY = 2f;//px
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setSubpixelText(true);
        paint.setColor(color);
    }

    private float lastX;
    private float lastY;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setPoints has stored coordinates.
        if (yCoords == null) return;
        // Vertex 0 only sets the pen position, and each later vertex draws a segment from the
        // previous one, so pointsNum n gives n-1 segments.
        for (int i = 0; i < pointsNum; i++) {
            if (i == 0) {
                //针对第1个点,均设置为start点
                if (xCoords != null) {
                    lastX = xCoords[i];
                } else {
                    lastX = defaultStartY;
                }
                lastY = yCoords[i];
            } else {
                if (xCoords != null) {
                    canvas.drawLine(lastX, lastY, xCoords[i], yCoords[i], paint);
                    canvas.drawLine(lastX, lastY, xCoords[i], yCoords[i], paint);
                    lastX = xCoords[i];
                    lastY = yCoords[i];
                }
            }
        }
    }
}
