/*
 * Lays out every child as the largest rectangle with the scene's aspect ratio that fits the
 * measured area, centered along the spare axis.
 */
package net.dalrezo.android.appbase;

import android.view.View;
import android.widget.AbsoluteLayout;

public class AspectRatioLayout extends AbsoluteLayout {
    GameViewController owner;

    public AspectRatioLayout(GameViewController owner) {
        super(owner.getContext());
        this.owner = owner;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            // Fit the scene's aspect ratio into the available area and center it.
            int width = w, height = w * owner.getSceneHeight() / owner.getSceneWidth();
            int ofsx = 0, ofsy = 0;
            // An area of 480x800 with a 320x480 scene gives height 720, so the child sits 40 down.
            // An area of 800x480 gives height 1200, so width becomes 320 and the child sits 240
            // across. Integer division rounds sizes down.
            if (height < h) {
                ofsy = (h - height) / 2;
            } else if (height > h) {
                width = h * owner.getSceneWidth() / owner.getSceneHeight();
                ofsx = (w - width) / 2;
                height = h;
            }

            child.setLayoutParams(new AbsoluteLayout.LayoutParams(
                width, height, ofsx, ofsy));
            
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
     
}
