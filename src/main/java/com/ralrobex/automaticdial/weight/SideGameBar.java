/*
 * Draws a vertical index bar of "#" and A–Z in equal-height rows and turns touches into letter
 * picks. A press or drag maps the finger's y to a row, shows that letter in the attached TextView,
 * reports it to the listener and moves the highlight circle to it. Lifting or cancelling hides the
 * TextView again but keeps the highlight. setTextView and setOnChangeLis must both be called
 * before the first touch, because onTouchEvent uses both fields without checking them.
 */
package com.ralrobex.automaticdial.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrobex.automaticdial.R;

/**
 * 描述:自定义侧边栏
 */
public class SideGameBar extends View {
    TextView mTextView;
    /**
     * Row order from the top: index 0 is "#", 1 is "A", and so on, 27 rows in all.
     */
    protected String[] letterStrings = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private Paint mPaint;
    private Context mContext;
    /**
     * Row height in pixels, from integer division of the view height by 27: 540 px gives 20 per
     * row, and any remainder stays blank at the bottom.
     */
    private int heght;
    private boolean isShow = false;
    /**
     * Row index under the finger from the most recent down or move event.
     */
    private int postion;
    OnchangeString mOnchangeString;
    private Rect rect=new Rect();
    private Paint paint;
    /**
     * 默认选中第一个
     */
    private int select=0;

    public SideGameBar(Context context) {
        super(context);
        init(context);
    }

    public SideGameBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideGameBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The white colour and 30f size set on mPaint are only a start, since onDraw resets both for
     * every letter.
     */
    private void init(Context mContext) {
        this.mContext = mContext;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30f);
        mPaint.setAntiAlias(true);

        paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getHeight() here still holds the size from the previous layout, so onDraw computes the
        // row height again.
        heght = getHeight() / letterStrings.length;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        // Recomputed on every draw so rows always split the current height.
        heght = getHeight() / letterStrings.length;
        for (int i = 0; i < letterStrings.length; i++) {

            String  text= letterStrings[i];
            mPaint.getTextBounds(text, 0, text.length(), rect);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_9));

            if(i==select){
                Paint paint=new Paint();
                paint.setColor(getResources().getColor(R.color.orange_color_text_20));
                // The circle sits in the middle of row i: with a row height of 20 and i = 3, the
                // centre y is 10 + 60 = 70.
                canvas.drawCircle(getWidth()/2,heght/2+i*heght,getResources().getDimensionPixelOffset(R.dimen.dp_7),paint);
                mPaint.setColor(getResources().getColor(R.color.orange_color_text));
            }else {
                mPaint.setColor(getResources().getColor(R.color.txt_title_color));
            }

            int height = rect.height();
            int width = rect.width();
            // Baseline is the row middle plus half the measured text height, which roughly centres
            // the glyph: row height 20, text height 8, i = 3 gives 10 + 4 + 60 = 74.
            int y=heght/2+height/2+i*heght ;
            // With Align.CENTER, x is the horizontal middle of the glyph.
            int x=getWidth()/2  ;

            canvas.drawText(text, x,y, mPaint);
            if (isShow) {
                if (i == postion) {
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        // Up and cancel only hide the popup text, so the highlight stays on the last letter
        // picked.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isShow = false;
            mTextView.setVisibility(View.GONE);
            mOnchangeString.setTextShow(false);
            invalidate();
        } else {
            isShow = true;
            // y = 65 with a row height of 20 gives row 3, "C". Casting truncates toward zero, so a
            // touch up to one row above the top still maps to "#".
            postion = (int) (y / heght);
            // Touches below the last row give 27 or more and change nothing.
            if (postion < letterStrings.length && postion >= 0) {
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(letterStrings[postion]);
                mOnchangeString.getChangeString(letterStrings[postion]);
                mOnchangeString.setTextShow(true);
                // The highlight is found again by letter, which here always matches the current
                // row.
                setSelect( letterStrings[postion] );
                invalidate();
            }
        }
        // Returning true on every event keeps the move and up events of the gesture coming to this
        // view.
        return true;
    }

    /**
     * 选中
     * */
    public void setSelect(String str){
        // Linear search that keeps the first match; a string not in the list leaves the highlight
        // unchanged.
        for (int i = 0; i < letterStrings.length; i++) {
            if (letterStrings[i].equals( str )){
                select=i;
                break;
            }
        }
    }

    public void setTextView(TextView mTextView) {
        this.mTextView = mTextView;
    }

    public void setOnChangeLis(OnchangeString onChangeLis) {
        this.mOnchangeString = onChangeLis;
    }

    /**
     * getChangeString gets the letter on each in-range press or drag, and setTextShow reports
     * whether the popup letter is showing.
     */
    public interface OnchangeString {
        void getChangeString(String s);

        void setTextShow(boolean tf);
    }
}
