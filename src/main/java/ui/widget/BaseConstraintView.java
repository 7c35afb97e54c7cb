package ui.widget;

import layout.ViewInterface;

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
     * Passes null for both the context and the attribute set.
     */
    protected BaseConstraintView() {
        super(null, null);
    }
}
