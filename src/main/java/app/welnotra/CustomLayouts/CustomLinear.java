/*
 * A LinearLayout whose three constructors each end by calling setColor(context). That method has
 * an empty body and is public, so a subclass can override it to style the view once the
 * LinearLayout constructor has run. Drawing is left to LinearLayout.
 */
package app.welnotra.CustomLayouts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinear extends LinearLayout {

    public CustomLinear(Context context) {
        super(context);
        setColor(context);
    }

    public CustomLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(context);
    }

    public CustomLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColor(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setColor(Context context) {
    }
}
