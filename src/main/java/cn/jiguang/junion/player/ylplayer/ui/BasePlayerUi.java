/*
 * Base for player overlay UIs that stack as a chain: each instance may hold one child
 * PlayerController, and binding, state, data, full-screen and reset callbacks are forwarded to
 * that child. attach builds this layer's view through the subclass's createView, then places the
 * child's view inside it, so containerView must be a ViewGroup whenever a child is set. The
 * controller is held only weakly, so subclasses must check both controllerRef and its referent
 * before use. The tap, show/hide, buffering and offset hooks do nothing here.
 */
package cn.jiguang.junion.player.ylplayer.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;

import cn.jiguang.junion.ag.PlayerControl;
import cn.jiguang.junion.reprotlib.body.player.PlayData;
import cn.jiguang.junion.player.ylplayer.PlayerState;

import java.lang.ref.WeakReference;

/**
 * 播放器UI基类
 */
public abstract class BasePlayerUi implements PlayerController {

    /**
     * Null until bindPlayer runs, and its referent can be cleared, so readers check both.
     */
    protected WeakReference<PlayerControl> controllerRef;
    protected View containerView;
    protected PlayerController childUi;

    @Override
    public PlayerController bindPlayer(PlayerControl control){
        controllerRef = new WeakReference<>(control);
        // Binding goes down the chain so each layer reaches the same controller; a child given to
        // setChildUi after bindPlayer is not bound by setChildUi itself.
        if (childUi != null){
            childUi.bindPlayer(control);
        }
        return this;
    }

    public PlayerController setChildUi(PlayerController childUi){
        this.childUi = childUi;
        return this;
    }

    @Override
    public View getView() {
        return containerView;
    }

    @Override
    public View attach(ViewGroup parent) {
        containerView = createView(parent);
        if (childUi != null) {
            View childView = childUi.getView();
            // A child that already has a view is only added; otherwise it builds one with this
            // layer's container as its parent.
            if (childView == null){
                childView = childUi.attach((ViewGroup) containerView);
            }
            if (childView != null){
                ((ViewGroup)containerView).addView(childView);
            }
        }
        return containerView;
    }

    @Override
    @CallSuper
    public void onStateChanged(PlayData data, PlayerState oldState, PlayerState newState) {
        if (childUi != null){
            childUi.onStateChanged(data, oldState, newState);
        }
    }

    @Override
    @CallSuper
    public void onDataChanged(PlayData data) {
        if (childUi != null){
            childUi.onDataChanged(data);
        }
    }

    @Override
    public void setBottomOffset(int offset){

    }

    @Override
    public void onTap() {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void showBuffering() {

    }

    @Override
    public void hideBuffering() {

    }

    @Override
    @CallSuper
    public void onFullScreen() {
        if (childUi != null){
            childUi.onFullScreen();
        }
    }

    @Override
    @CallSuper
    public void onExitFullScreen() {
        if (childUi != null){
            childUi.onExitFullScreen();
        }
    }

    @Override
    @CallSuper
    public void onReset() {
        if (childUi != null){
            childUi.onReset();
        }
    }

    protected abstract View createView(ViewGroup parent);
}
