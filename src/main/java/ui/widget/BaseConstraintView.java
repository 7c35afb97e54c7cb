package ui.widget;

import layout.ViewInterface;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Abstract ConstraintLayout base that implements {@link ViewInterface}.
 */
public abstract class BaseConstraintView extends ConstraintLayout implements ViewInterface {

    /**
     * Default flag value of zero.
     */
    public static final int DEFAULT_FLAGS = 0;



    /**
     * Passes the given context and a null attribute set.
     */
    protected BaseConstraintView(Context context) {
        super(context, null);
    }
}
