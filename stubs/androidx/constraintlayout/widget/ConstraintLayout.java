// Stands in for AndroidX ConstraintLayout as a plain ViewGroup (a FrameLayout; constraints are not applied).
package androidx.constraintlayout.widget;

import android.app.ActivityThread;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    /**
     * A null context stands for the running application's context.
     */
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context != null ? context : ActivityThread.currentApplication(), attrs);
    }
}
