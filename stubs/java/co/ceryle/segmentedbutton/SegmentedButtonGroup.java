// Stand-in for a segmented button group (ceryle's SegmentedButtonGroup), used by the layout of
// SettingUnitsActivity: a horizontal LinearLayout whose child views (declared in the layout) are
// the buttons. One is selected at a time; a click selects it and tells the listener its index.
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {
    private int position;
    private OnClickedButtonListener onClickedButtonListener;

    public interface OnClickedButtonListener {
        void onClickedButton(int position);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setPosition(indexOfChild(view));
                if (onClickedButtonListener != null)
                    onClickedButtonListener.onClickedButton(position);
            }
        });
        child.setSelected(indexOfChild(child) == position);
    }

    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnClickedButtonListener(OnClickedButtonListener onClickedButtonListener) {
        this.onClickedButtonListener = onClickedButtonListener;
    }
}
