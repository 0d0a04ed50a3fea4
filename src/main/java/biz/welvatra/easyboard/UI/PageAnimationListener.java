package biz.welvatra.easyboard.UI;

import android.view.animation.Animation;

/**
 * Animation listener that remembers the page the animation moves to.
 */
public abstract class PageAnimationListener implements Animation.AnimationListener {
    /**
     * Fixed when the listener is made, so the target page stays the same for the whole animation.
     */
    private int nextPageNum;

    public PageAnimationListener(int nextPageNum) {
        this.nextPageNum = nextPageNum;
    }

    public int getNextPageNum() {
        return nextPageNum;
    }
}
