package net.calmera.bookend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;

/**
 * 本棚グリッド。サムネイルの各段の下に棚板を描く。
 */
public class BookshelfView extends GridView {
	private static final int BOARD_COLOR = 0xFF9C6B3C;
	private static final int BOARD_EDGE_COLOR = 0xFF6B4423;

	private final Paint mBoardPaint = new Paint();
	private final Paint mEdgePaint = new Paint();
	private final int mBoardHeight;

	public BookshelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBoardPaint.setColor(BOARD_COLOR);
		mEdgePaint.setColor(BOARD_EDGE_COLOR);
		mBoardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	/**
	 * The boards are drawn before the cells, so the books stand on them. A cell that starts a row
	 * (the leftmost one) gives the row's bottom; the board runs the full width under it.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int columns = Math.max(1, getNumColumns());
		int width = getWidth();
		for (int i = 0; i < getChildCount(); i += columns) {
			View cell = getChildAt(i);
			int top = cell.getBottom();
			canvas.drawRect(0, top, width, top + mBoardHeight, mBoardPaint);
			canvas.drawRect(0, top + mBoardHeight - mBoardHeight / 4, width, top + mBoardHeight, mEdgePaint);
		}
		super.dispatchDraw(canvas);
	}
}
