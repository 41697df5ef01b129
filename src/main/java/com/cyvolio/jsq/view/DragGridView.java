/*
 * Lets a grid item be dragged once something else has made the operator bar visible. ACTION_DOWN
 * records the touch point and the cell under it, moves shift that cell's view by the finger's
 * offset, and release or cancel resets the offset. On ACTION_UP the drop point picks delete,
 * uninstall or a move through the listener; UP or CANCEL then hides the operator bar, shows the
 * top bar and clears the drag. The operator, top bar and listener must be set before the grid is
 * touched.
 */
package com.cyvolio.jsq.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.cyvolio.jsq.R;

/**
 * The grid of games. After a long press has shown the operator bar, the pressed item follows the
 * finger; on release it is dropped on the bar's remove or uninstall target, or on another cell.
 * Then the bar hides and the top bar shows again.
 */
public class DragGridView extends GridView {
	private View operator;
	private View top_layout;
	private OnChanageListener onChanageListener;
	/**
	 * Stays INVALID_POSITION when the down landed between cells, which hands every later event of
	 * that gesture to GridView.
	 */
	private int dragPosition = INVALID_POSITION;
	private float downX, downY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOperator(View operator) {
		this.operator = operator;
	}

	public void setTop_layout(View top_layout) {
		this.top_layout = top_layout;
	}

	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragPosition = pointToPosition((int) downX, (int) downY);
		} else if (dragPosition != INVALID_POSITION && operator.getVisibility() == View.VISIBLE) {
			// getChildAt takes an index among visible children, so the adapter position is
			// shifted; position 7 with 4 as first visible is child 3.
			View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// 拖动的图标跟随手指
				dragView.setTranslationX(ev.getX() - downX);
				dragView.setTranslationY(ev.getY() - downY);
				return true;
			}
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				dragView.setTranslationX(0);
				dragView.setTranslationY(0);
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					drop(dragPosition, ev);
				}
				operator.setVisibility(View.GONE);
				top_layout.setVisibility(View.VISIBLE);
				dragPosition = INVALID_POSITION;
				return true;
			}
		}
		// Every ACTION_DOWN and any event outside a drag reaches GridView, so taps, scrolling and
		// long presses still work.
		return super.onTouchEvent(ev);
	}

	private void drop(int from, MotionEvent ev) {
		if (isOver(operator.findViewById(R.id.remove), ev)) {
			onChanageListener.onDelete(from);
		} else if (isOver(operator.findViewById(R.id.uninstall), ev)) {
			onChanageListener.onUninstall(from);
		} else {
			// Grid-relative coordinates here, as pointToPosition expects; dropping on its own cell
			// or between cells changes nothing.
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to != INVALID_POSITION && to != from) {
				onChanageListener.onChange(from, to);
			}
		}
	}

	private boolean isOver(View target, MotionEvent ev) {
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		// Raw screen coordinates are compared with the target's on-screen rectangle because getX
		// and getY are relative to the grid, while the bar lies outside it.
		Rect rect = new Rect(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
		return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
	}

	public interface OnChanageListener {
		void onChange(int from, int to);

		void onDelete(int form);

		void onUninstall(int form);
	}
}
