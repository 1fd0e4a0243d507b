/*
 * Draws a centred percentage over the standard horizontal bar. The superclass paints the bar
 * first, and then onDraw computes the text from progress and max and sizes it to the view's
 * height.
 */
package SubControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，在进度条中间显示百分比（如 "45%"）
 */
public class TextProgressBar extends ProgressBar {
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect textBounds = new Rect();

	public TextProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		textPaint.setColor(Color.BLACK);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division truncates, so progress 45 of max 200 shows 22%.
		String text = getProgress() * 100 / getMax() + "%";
		// 字高取进度条高度的 70%
		textPaint.setTextSize(getHeight() * 0.7f);
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// The baseline sits half the text height below the middle, which centres the glyph bounds
		// vertically.
		canvas.drawText(text, (getWidth() - textBounds.width()) / 2f, (getHeight() + textBounds.height()) / 2f, textPaint);
	}
}
