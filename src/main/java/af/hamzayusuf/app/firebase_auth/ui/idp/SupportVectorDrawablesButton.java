/*
 * Reads four custom drawable attributes (start, end, top, bottom) from a button's XML and attaches
 * them as compound drawables at their intrinsic size. The constructors that receive an
 * AttributeSet pass it to one init method. That method picks how to load each drawable by API
 * level, then how to place the drawables by API level, and recycles the TypedArray at the end.
 */
package af.hamzayusuf.app.firebase_auth.ui.idp;

import af.hamzayusuf.app.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button which directly supports the various ways to specify vector drawables.
 */
public class SupportVectorDrawablesButton extends AppCompatButton {

    /**
     * Built from code with no attribute set, so no compound drawables are read or applied.
     */
    public SupportVectorDrawablesButton(Context context) {
        super(context);
    }

    public SupportVectorDrawablesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSupportVectorDrawablesAttrs(attrs);
    }

    public SupportVectorDrawablesButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSupportVectorDrawablesAttrs(attrs);
    }


    /**
     * Does nothing when attrs is null. An attribute that is not set leaves its slot null, so that
     * side gets no drawable.
     */
    private void initSupportVectorDrawablesAttrs(AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SupportVectorDrawablesButton);

        // Styleable indices: 0 = bottom, 1 = end, 2 = start, 3 = top
        Drawable left = null, right = null, bottom = null, top = null;
        // From Lollipop the framework TypedArray can inflate vector drawables itself; below that
        // only the raw resource id is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            left = a.getDrawable(R.styleable.SupportVectorDrawablesButton_drawableStartCompat);
            right = a.getDrawable(R.styleable.SupportVectorDrawablesButton_drawableEndCompat);
            top = a.getDrawable(R.styleable.SupportVectorDrawablesButton_drawableTopCompat);
            bottom = a.getDrawable(R.styleable.SupportVectorDrawablesButton_drawableBottomCompat);
        } else {
            // -1 marks an absent attribute, so only ids that were set are loaded through
            // AppCompatResources, which can inflate vectors on older platforms.
            int leftId = a.getResourceId(R.styleable.SupportVectorDrawablesButton_drawableStartCompat, -1);
            int rightId = a.getResourceId(R.styleable.SupportVectorDrawablesButton_drawableEndCompat, -1);
            int topId = a.getResourceId(R.styleable.SupportVectorDrawablesButton_drawableTopCompat, -1);
            int bottomId = a.getResourceId(R.styleable.SupportVectorDrawablesButton_drawableBottomCompat, -1);

            if (leftId != -1) left = AppCompatResources.getDrawable(getContext(), leftId);
            if (rightId != -1) right = AppCompatResources.getDrawable(getContext(), rightId);
            if (topId != -1) top = AppCompatResources.getDrawable(getContext(), topId);
            if (bottomId != -1) bottom = AppCompatResources.getDrawable(getContext(), bottomId);
        }
        // From API 17 start and end follow the layout direction, so in right-to-left layouts the
        // end drawable sits on the left; earlier versions put start on the left and end on the
        // right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }

        // Comes after all four reads, since a recycled TypedArray must not be read again.
        a.recycle();
    }


}
