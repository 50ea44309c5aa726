/*
 * Callback interface with separate hooks for scroll progress and for reaching a scroll limit.
 */
package app.core;

/**
 * 滚动事件监听接口
 */
public interface ScrollListener2 {
    void onScrollProgress(int index, int count, int age, int oldScrollPosition);

    void onScrollLimit(int index, int count, int age, boolean down);
}
