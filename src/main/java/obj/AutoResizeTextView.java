package obj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text view for labels whose size the screens set. */
public class AutoResizeTextView extends TextView {
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
