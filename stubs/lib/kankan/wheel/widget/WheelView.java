// Small stand-in for the android-wheel library, written for this app: a vertical picker showing
// five rows of an adapter's items, the current one in the middle, bold, on a highlight band.
// Dragging moves one item per row height; a fling moves several at once. The current item
// always stays within the adapter's range.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/** A fling moves as many rows as it would travel in this many seconds at its speed. */
	private static final float FLING_SECONDS = 0.3f;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	/** How far the rows are pulled down (negative: up) by the running drag, in pixels. */
	private float dragOffset;
	private float lastY;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final float defaultRowHeight;
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x33000000);
		defaultRowHeight = textPaint.getTextSize() * 2;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// An upward fling (negative vy) brings later items to the middle.
				setCurrentItem(currentItem + Math.round(-vy * FLING_SECONDS / rowHeight()));
				return true;
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index, clamped to the adapter's items (0 without items). */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		currentItem = Math.max(0, Math.min(index, count - 1));
		dragOffset = 0;
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float rowHeight() {
		float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) VISIBLE_ITEMS;
		return h > 0 ? h : defaultRowHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = 0;
		for (int i = 0; i < itemsCount(); i++) {
			widest = Math.max(widest, textPaint.measureText(adapter.getItemText(i).toString()));
		}
		int w = (int) (widest + 2 * defaultRowHeight) + getPaddingLeft() + getPaddingRight();
		int h = (int) (VISIBLE_ITEMS * defaultRowHeight) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
		int left = getPaddingLeft(), right = getWidth() - getPaddingRight();
		float rowH = rowHeight();
		float centerY = (top + bottom) / 2f;
		canvas.drawRect(left, centerY - rowH / 2, right, centerY + rowH / 2, bandPaint);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		float textMiddle = (textPaint.ascent() + textPaint.descent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1; // one extra row each side shows while dragging
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= itemsCount()) {
				continue;
			}
			boolean current = i == currentItem;
			textPaint.setFakeBoldText(current);
			textPaint.setColor(current ? Color.BLACK : Color.GRAY);
			float y = centerY + (i - currentItem) * rowH + dragOffset;
			canvas.drawText(adapter.getItemText(i).toString(), (left + right) / 2f, y - textMiddle,
					textPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			performClick();
			// fall through: settle on the current row
		case MotionEvent.ACTION_CANCEL:
			dragOffset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** Pulling down by more than half a row brings the previous item to the middle, and so on. */
	private void dragBy(float dy) {
		float rowH = rowHeight();
		dragOffset += dy;
		while (dragOffset > rowH / 2 && currentItem > 0) {
			currentItem--;
			dragOffset -= rowH;
		}
		while (dragOffset < -rowH / 2 && currentItem < itemsCount() - 1) {
			currentItem++;
			dragOffset += rowH;
		}
		if ((currentItem == 0 && dragOffset > 0)
				|| (currentItem == itemsCount() - 1 && dragOffset < 0)) {
			dragOffset = 0;
		}
		invalidate();
	}
}
