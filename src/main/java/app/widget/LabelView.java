/*
 * Draws a text label centred inside a rounded outline whose ends are semicircles, with the width
 * following the text. init stores the label in a TextItem model and sets up one shared Paint;
 * measureLabel fixes the height at 1.8 times the text size and takes the width from measureWidth,
 * never narrower than the height; drawLabel paints the text and then the outline with that Paint.
 */
package app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 宽度随文字自适应的圆角边框标签
 */
public class LabelView extends BaseLabelView {

	private TextItem model;
	private Paint paint;
	private int textSize, strokeWidth;
	private RectF bounds;

	public LabelView(Context context) {
		super(context);
	}

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public String getText() {
		// Returns "" when there is no model or no label, so measuring and drawing never receive
		// null.
		return (model != null && !TextUtils.isEmpty(model.getLabel()))? model.getLabel(): "";
	}

	public void setLabel(TextItem label) {
		// Only the label string is copied into the existing model; requestLayout is needed because
		// the width depends on the text, and invalidate redraws it.
		this.model.setLabel(label.getLabel());
		this.requestLayout();
		this.invalidate();
	}

	@Override
	protected void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		TypedArray array = context.obtainStyledAttributes(attrs, new int[10]);
		model = new TextItem();
		model.setLabel(array.getString(1));
		array.recycle();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Paint text size is in pixels, so this is 14px; it also sets the height in measureLabel,
		// 14 times 1.8 giving 25.
		textSize = 14;
		paint.setTextSize(textSize);
		strokeWidth = 1;

		bounds = new RectF();
	}
	
	protected void drawLabel(Canvas canvas) {
		paint.setColor(this.getResources().getColor(3));
		paint.setStyle(Style.FILL);
		paint.setTextAlign(Align.CENTER);
		// Baseline at 70% of the height, e.g. 17.5 for a height of 25.
		canvas.drawText(this.getText(), this.getWidth() / 2F, this.getHeight() / 10F * 7,paint);
		//边框
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// Inset by the stroke width so the outline stays inside the view.
		bounds.set(strokeWidth, strokeWidth, this.getWidth()-strokeWidth, this.getHeight()-strokeWidth);
		// A corner radius of half the height turns both ends into semicircles.
		canvas.drawRoundRect(bounds, this.getHeight()/2, this.getHeight()/2, paint);
	}
	
	protected void layoutLabel(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}
	
	@Override
	public int measureWidth() {
		String text = this.getText();
		float textWidth  = paint.measureText(text);//文字宽度
		Log.e(LabelView.class.getSimpleName(), "measureText --> " + this.hashCode() + " - " + textWidth);
		// Padding is half the text width, but is reset to 40 when it falls outside 20 to 40: text
		// 60 gives 90 and is kept; text 100 gives 150, padding 50, so 140; text 20 gives 30,
		// padding 10, so 60.
		int width = (int)(1.5F * textWidth);
		if((width- textWidth) > 40F || (width- textWidth) < 20F){
			width = (int)(textWidth + 40F);
		}
		return width;
	}

	protected void measureLabel(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int)(this.textSize * 1.8F), width  = this.measureWidth();

		int heightSpecs =  View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		// Taking the larger of width and height keeps short text at least as wide as it is tall.
		int widthSpecs  =  View.MeasureSpec.makeMeasureSpec(Math.max(width, height), View.MeasureSpec.EXACTLY);
		// Both specs are EXACTLY, so the parent's specs are ignored.
		super.onMeasure(widthSpecs, heightSpecs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureLabel(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutLabel(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawLabel(canvas);
	}
}
