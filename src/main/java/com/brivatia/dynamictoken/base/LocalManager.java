/*
 * Manages a stack of FragmentUI pages whose views share one container. Starting a page creates it
 * by reflection, inflates its view, pushes it and drives its lifecycle calls. Going back pops
 * pages, hands a result Bundle to the page beneath and destroys the popped ones. Each transition
 * may animate the old page out and the new one in; the pair and mAnimationStackState stay pending
 * until those animations end, and then clear hides or removes the old view. Each public transition
 * first calls preHandle to finish any pending transition, and ends with postHandle, which finishes
 * at once when nothing animates.
 */
package com.brivatia.dynamictoken.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brivatia.dynamictoken.R;

import java.util.Stack;

public final class LocalManager implements Animation.AnimationListener {

    private static final String TAG = "LocalManager";
    public static final int ANIMATION_PUSH_IN_RIGHT = 0;
    public static final int ANIMATION_PUSH_IN_LEFT = 1;
    public static final int ANIMATION_OVERLAP_IN_BOTTOM = 2;
    public static final int ANIMATION_OVERLAP_OUT_BOTTOM = 3;
    public static final int ANIMATION_NONE = 4;

    private static final int ANIMATION_STYLE_COUNT = 5;
    private final MainActivity mActivity;
    private final ViewGroup mContainer;
    private final LayoutInflater mInflater;
    private final Stack<BackRecorder> mStack = new Stack<BackRecorder>();

    private FragmentCompleteListener fragmentCompleteListener;

    /**
     * One entry per page: the page, plus the animation that addAnimation last gave its view, or
     * null when that transition gave it none.
     */
    static class BackRecorder {
        int id;
        FragmentUI ui;
        Animation anim;

        boolean isAnimationEnd() {
            return anim == null || anim.hasEnded();
        }
    }

    private BackRecorder mAnimationOldUI;
    private BackRecorder mAnimationNewUi;
    private Animation[][] mAnimations;

    /**
     * A value of -1 means no transition is pending. 0 is a push whose old view is only hidden, 1
     * is a back step, and 2 is a push with isClear; both 1 and 2 remove the old view. clear reads
     * this value to finish the old page, and it throws for any other value while an old entry is
     * pending.
     */
    private int mAnimationStackState = -1;

    public LocalManager(MainActivity activity, int contentId) {
        mActivity = activity;
        mContainer = activity.findViewById(contentId);
        mInflater = activity.getLayoutInflater();
    }

    public void backFragment(Bundle results, FragmentUI targetUi) {
        backFragment(ANIMATION_PUSH_IN_LEFT, results, targetUi);
    }

    /**
     * Does nothing unless targetUi is the page on top, so a page that is no longer current cannot
     * pop another. The popped view stays in the container during its out animation, and clear
     * removes it.
     */
    public void backFragment(int animationMode, Bundle results, FragmentUI targetUi) {

        if (getCurrentUI() != targetUi) {
            return;
        }

        preHandle();

        if (mStack == null || mStack.size() == 0) {
            return;
        }
        BackRecorder top = mStack.pop();
        top.ui.onPause();
        top.ui.onStop();

        // The page below is shown again and gets the Bundle through onActivityResult, with request
        // and result codes 0, before it resumes. When the popped page was the last one, the
        // activity is told the new page is null.
        BackRecorder nextTop = mStack.isEmpty() ? null : mStack.peek();
        if (nextTop != null) {
            nextTop.ui.mView.setVisibility(View.VISIBLE);
            nextTop.ui.onActivityResult(0, 0, results);
            nextTop.ui.onResume();
        }
        mActivity.onFragmentChanged(top.ui, nextTop != null ? nextTop.ui : null);

        top.ui.onDestroyView();
        top.ui.onDestroy();

        addAnimation(top, nextTop, animationMode);
        // This is set after addAnimation but before postHandle, because postHandle may call clear
        // at once, and clear needs this state to remove the popped view.
        mAnimationStackState = 1;

        postHandle();
    }

    public void backToFragment(Class<? extends FragmentUI> cls, Bundle results, FragmentUI targetUi) {
        backToFragment(cls, results, ANIMATION_PUSH_IN_LEFT, targetUi);
    }

    /**
     * Pops pages until the top page's class is exactly cls, then finishes like backFragment for
     * the page that was on top when called. Example with stack A, B, C, D and cls == B: D is
     * popped first, C is destroyed and its view removed at once, B receives the results, and D
     * animates out.
     */
    public void backToFragment(Class<? extends FragmentUI> cls, Bundle results, int animationMode,
                               FragmentUI targetUi) {

        if (getCurrentUI() != targetUi) {
            return;
        }

        preHandle();

        // With a single page there is no page to go back to.
        if (mStack == null || mStack.size() < 2) {
            return;
        }
        BackRecorder top = mStack.pop();
        BackRecorder nextTop = mStack.peek();
        Class<?> nextTopCls = nextTop.ui.getClass();
        // Classes are compared by identity, so a subclass of cls does not stop the loop. Pages
        // skipped here lose their views at once, with no animation and no onPause. If no entry of
        // class cls is found, the loop stops at the bottom page.
        while (nextTopCls != cls && mStack.size() > 1) {
            nextTop.ui.onStop();
            nextTop.ui.onDestroyView();
            nextTop.ui.onDestroy();

            mStack.pop();
            mContainer.removeView(nextTop.ui.getView());

            nextTop = mStack.peek();
            nextTopCls = nextTop.ui.getClass();
        }

        top.ui.onPause();
        top.ui.onStop();

        nextTop = mStack.isEmpty() ? null : mStack.peek();
        if (nextTop != null) {
            nextTop.ui.mView.setVisibility(View.VISIBLE);
            nextTop.ui.onActivityResult(0, 0, results);
            nextTop.ui.onResume();
        }
        mActivity.onFragmentChanged(top.ui, nextTop != null ? nextTop.ui : null);

        top.ui.onDestroyView();
        top.ui.onDestroy();

        addAnimation(top, nextTop, animationMode);
        mAnimationStackState = 1;

        postHandle();
    }

    public void startFragment(Class<? extends FragmentUI> cls, Bundle args,
                              FragmentUI targetUi, boolean isClear) {
        startFragment(cls, args, ANIMATION_PUSH_IN_RIGHT, targetUi, isClear);
    }

    /**
     * Uses Class.newInstance, so each page class needs an accessible no-argument constructor; any
     * reflection failure is rethrown as a RuntimeException.
     */
    private FragmentUI newInstance(Class<? extends FragmentUI> cls) {
        try {
            return cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getFragmentUiCount() {
        return mStack != null ? mStack.size() : 0;
    }

    /**
     * Empties the stack only: the pages get no lifecycle calls, and their views are not removed
     * from the container.
     */
    public void removeFragment() {
        if (mStack != null) {
            mStack.clear();
        }
    }

    public Stack<BackRecorder> getStack() {
        return mStack;
    }

    /**
     * Indexes count from the bottom page at 0, and an index outside 0 to count-1 is ignored. The
     * page is stopped and destroyed and its view removed before its entry leaves the stack.
     */
    public void releaseUI(int index) {
        if (index < getFragmentUiCount() && index >= 0) {
            BackRecorder top = mStack.get(index);
            releaseFragment(mContainer, top.ui);
            mStack.remove(index);
        }
    }

    private void releaseFragment(ViewGroup container, FragmentUI fragment) {
        if (fragment == null) {
            return;
        }
        fragment.onStop();
        fragment.onDestroyView();
        fragment.onDestroy();
        if (fragment.getView() != null) {
            fragment.getView().clearFocus();
        }
        if (container != null && fragment.getView() != null) {
            container.removeView(fragment.getView());
        }
    }

    public FragmentUI getCurrentUI() {
        if (mStack != null && !mStack.isEmpty()) {
            return mStack.peek().ui;
        }
        return null;
    }

    /**
     * Runs only when the stack is empty or targetUi is the current page, so the first page can be
     * started with a null targetUi. The old page is paused before the new one is built and stopped
     * after the new view is added. The new view is appended last, so it draws above the old one.
     */
    public void startFragment(Class<? extends FragmentUI> cls, Bundle args,
                              int animationMode, FragmentUI targetUi, boolean isClear) {

        FragmentUI currentUI = getCurrentUI();

        if (currentUI != null && currentUI != targetUi) {
            return;
        }

        preHandle();

        FragmentUI fg = newInstance(cls);
        BackRecorder oldTop = mStack.isEmpty() ? null : mStack.peek();
        if (oldTop != null) {
            oldTop.ui.onPause();
        }

        fg.onAttach(mActivity);
        fg.setArguments(args);
        fg.onCreate(null);
        fg.mView = fg.prepareView(mInflater, mContainer, null);
        mContainer.addView(fg.mView);

        if (oldTop != null) {
            oldTop.ui.onStop();
            oldTop.ui.onFragmentUIChange();

            // With isClear the old page leaves the stack now, but its view stays until clear
            // removes it in state 2, so it can still animate out.
            if (isClear) {
                oldTop.ui.onDestroyView();
                oldTop.ui.onDestroy();
                mStack.remove(oldTop);
            }
        }

        fg.onStart();
        fg.onResume();
        mActivity.onFragmentChanged(oldTop != null ? oldTop.ui : null, fg);

        BackRecorder newTop = new BackRecorder();
        newTop.ui = fg;
        mStack.push(newTop);

        addAnimation(oldTop, newTop, animationMode);


        // State 2 makes clear remove the old view. State 0 only hides it, so a later back step can
        // set it VISIBLE again.
        if (isClear) {
            mAnimationStackState = 2;
        } else {
            mAnimationStackState = 0;
        }

        postHandle();

        if (null != fragmentCompleteListener) {
            fragmentCompleteListener.fragmentLoadCompleted(getCurrentUI());
        }
    }

    /**
     * Index 0 of the pair animates the old page out and index 1 animates the new page in; either
     * may be null for a style. Each entry's anim is overwritten because the cached Animation
     * objects are shared across transitions. Example: ANIMATION_OVERLAP_IN_BOTTOM leaves old.anim
     * null, so only the new page's slide-in is awaited.
     */
    private void addAnimation(BackRecorder old, BackRecorder newTop, int style) {
        Animation[] animations = getAnimations(style);
        Animation outAnim = animations[0];
        if (old != null && outAnim != null) {
            old.ui.getView().setAnimation(outAnim);
            old.anim = outAnim;
            outAnim.start();
        } else if (old != null) {
            // No out animation this time: the one left from an earlier transition must not make
            // postHandle wait.
            old.anim = null;
        }
        Animation inAnim = animations[1];
        if (newTop != null && inAnim != null) {
            newTop.ui.getView().setAnimation(inAnim);
            newTop.anim = inAnim;
            inAnim.start();
        } else if (newTop != null) {
            newTop.anim = null;
        }
        mAnimationOldUI = old;
        mAnimationNewUi = newTop;
    }

    /**
     * Builds a style's pair on first use and registers this object as listener on each animation.
     * reset runs on every call so that an animation that already ran can start again.
     * ANIMATION_NONE stays a pair of nulls.
     */
    private Animation[] getAnimations(int animStyle) {
        if (mAnimations == null) {
            mAnimations = new Animation[ANIMATION_STYLE_COUNT][];
        }
        Animation[] animations = mAnimations[animStyle];
        if (animations == null) {
            animations = new Animation[2];
            mAnimations[animStyle] = animations;
            switch (animStyle) {
                case ANIMATION_PUSH_IN_RIGHT:
                    animations[0] = AnimationUtils.loadAnimation(mActivity,
                            R.anim.slide_out_to_left);
                    animations[1] = AnimationUtils.loadAnimation(mActivity,
                            R.anim.slide_in_from_right);
                    break;
                case ANIMATION_PUSH_IN_LEFT:
                    animations[0] = AnimationUtils.loadAnimation(mActivity,
                            R.anim.slide_out_to_right);
                    animations[1] = AnimationUtils.loadAnimation(mActivity,
                            R.anim.slide_in_from_left);
                    break;
                case ANIMATION_OVERLAP_IN_BOTTOM:
                    animations[1] = AnimationUtils.loadAnimation(mActivity,
                            R.anim.slide_in_from_bottom);
                    break;
                case ANIMATION_OVERLAP_OUT_BOTTOM:
                    animations[0] = AnimationUtils.loadAnimation(mActivity,
                            R.anim.slide_out_to_bottom);
                    break;
                default:
                    break;
            }
            if (null != animations[0]) {
                animations[0].setAnimationListener(this);
            }

            if (null != animations[1]) {
                animations[1].setAnimationListener(this);
            }
        }

        if (null != animations[0]) {
            animations[0].reset();
        }

        if (null != animations[1]) {
            animations[1].reset();
        }
        return animations;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Every cached animation reports here, so the transition ends only when both pending entries
     * have no animation or an ended one; the first of two ends does nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        boolean oldUIEnd = mAnimationOldUI == null || mAnimationOldUI.isAnimationEnd();
        boolean newUIEnd = mAnimationNewUi == null || mAnimationNewUi.isAnimationEnd();

        if (oldUIEnd & newUIEnd) {
            clear();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * If a transition is still pending, cancels both animations and removes them from the views,
     * then runs clear. This hides or removes the old page before the next transition changes the
     * stack.
     */
    private void preHandle() {
        if (-1 == mAnimationStackState) {
            return;
        }

        if (mAnimationOldUI != null && mAnimationOldUI.anim != null) {
            mAnimationOldUI.anim.cancel();
            mAnimationOldUI.ui.getView().clearAnimation();
        }

        if (mAnimationNewUi != null && mAnimationNewUi.anim != null) {
            mAnimationNewUi.anim.cancel();
            mAnimationNewUi.ui.getView().clearAnimation();
        }

        clear();
    }

    public void setOnFragmentCompleteListener(FragmentCompleteListener l){
        fragmentCompleteListener = l;
    }

    /**
     * Counts the pending sides that got an animation. Example: a push with ANIMATION_NONE leaves
     * both anim fields null, so ret stays 0 and clear hides the old view at once, since no
     * onAnimationEnd will come.
     */
    private void postHandle() {
        int ret = 0;
        if (mAnimationOldUI != null && mAnimationOldUI.anim != null) {
            ret++;
        }
        if (mAnimationNewUi != null && mAnimationNewUi.anim != null) {
            ret++;
        }
        if (ret <= 0) {
            clear();
        }
    }

    private void clear() {
        if (mAnimationOldUI != null) {

            if (mAnimationStackState == 0) {
                mAnimationOldUI.ui.getView().setVisibility(View.INVISIBLE);
            } else if( 2 == mAnimationStackState) {
                mContainer.removeView(mAnimationOldUI.ui.getView());
            } else if(1 == mAnimationStackState){
                mContainer.removeView(mAnimationOldUI.ui.getView());
            } else {
                throw new RuntimeException();
            }
        }
        this.mAnimationOldUI = null;
        this.mAnimationNewUi = null;

        mAnimationStackState = -1;
    }




    public interface FragmentCompleteListener {
        void fragmentLoadCompleted(FragmentUI activeFragmentUI);
    }

}
