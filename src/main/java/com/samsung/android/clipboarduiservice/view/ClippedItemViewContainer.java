/*
 * Frame layout for a clipboard item whose child overlay, clip_item_selector, gives press and
 * disabled feedback by being shown, hidden or tinted.
 */
package com.samsung.android.clipboarduiservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.android.clipboarduiservice.R;

public class ClippedItemViewContainer extends FrameLayout {

    private final String LOGTAG = "ClipBoardDialog";
    private View mSelectorView;

    private static final int PRESS_COLOR = 0x4D3ABCFF;
    private static final int DISABLE_COLOR = 0x00000000;

    public ClippedItemViewContainer(Context context) {
        this(context, null);
        getSelectorView();
    }

    public ClippedItemViewContainer(Context context, AttributeSet attr) {
        super(context, attr);
        getSelectorView();
    }

    private void getSelectorView() {
        // While a constructor runs the layout has no children yet, so this lookup finds nothing;
        // setPressed repeats it while the field is null.
        mSelectorView = findViewById(R.id.clip_item_selector);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (mSelectorView == null) {
            getSelectorView();
        }

        boolean isDisable = false;

        if (!isEnabled()) {
            isDisable = true;
        }

        // Enabled and unpressed hides the overlay; disabled shows it in transparent DISABLE_COLOR;
        // enabled and pressed shows it tinted with PRESS_COLOR.
        if (!isPressed() && !isDisable) {
            mSelectorView.setVisibility(View.GONE);
        } else {
            int color = (isDisable ? DISABLE_COLOR : PRESS_COLOR);
            mSelectorView.setBackgroundColor(color);
            mSelectorView.setVisibility(View.VISIBLE);
        }
    }
}
