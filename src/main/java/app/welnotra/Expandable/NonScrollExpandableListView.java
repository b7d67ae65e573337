/*
 * An ExpandableListView that measures itself at the full height of its rows rather than as a
 * scrolling viewport. This lets it sit inside an outer scrolling container with all its rows
 * shown.
 */
package app.welnotra.Expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

public class NonScrollExpandableListView extends ExpandableListView {

    public NonScrollExpandableListView(Context context) {
        super(context);
    }

    public NonScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so every row is laid out, then fix the view to that height
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits within the size bits that MeasureSpec keeps below its two
        // mode bits, and AT_MOST lets the list take only the height its rows need.
        super.onMeasure(widthMeasureSpec, expandSpec);

        // getLayoutParams() must be non-null here, which holds once the view has a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();
    }
}
