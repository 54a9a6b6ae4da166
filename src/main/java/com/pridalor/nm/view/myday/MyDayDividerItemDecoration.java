/*
 * Paints a line of about 1 dp below each visible row after the rows are drawn, optionally skipping
 * the adapter's final item.
 */
package com.pridalor.nm.view.myday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;

/**
 * A thin line between a list's rows; with afterLast, also under the last row.
 */
public class MyDayDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final boolean afterLast;

    public MyDayDividerItemDecoration(Context context, boolean afterLast) {
        this.afterLast = afterLast;
        height = Math.max(1, Lib.convertDpToPixel(context, 1));
        paint.setColor(ContextCompat.getColor(context, R.color.ltGray12));
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            // Compares with the adapter's item count, not the child count, since only visible rows
            // are looped. With 10 items, the row at position 9 gets no line.
            if (!afterLast && parent.getChildAdapterPosition(parent.getChildAt(i)) == state.getItemCount() - 1) {
                continue;
            }
            View child = parent.getChildAt(i);
            // No space is reserved through item offsets, so the line covers the top of the next
            // row.
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
        }
    }
}
