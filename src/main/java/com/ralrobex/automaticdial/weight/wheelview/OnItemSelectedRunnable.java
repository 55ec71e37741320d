/*
 * Reports the wheel's selection to its listener only when the position is non-negative and differs
 * from the one reported last, so repeated runs without a change stay silent.
 */
package com.ralrobex.automaticdial.weight.wheelview;

/**
 * 描述:监听数据改变线程
 */

final class OnItemSelectedRunnable implements Runnable {
    final WheelView wheelView;
    /**
     * Starts at -1, so the first valid position is always reported.
     */
    public int oldIndex = -1;

    OnItemSelectedRunnable(WheelView wheelview) {
        wheelView = wheelview;
    }

    @Override
    public final void run() {
        if (wheelView.getSelectedPosition()>= 0 && wheelView.getSelectedPosition() != oldIndex) {
            oldIndex = wheelView.getSelectedPosition();
            wheelView.onItemSelectedListener.onItemSelected( wheelView.getSelectedPosition(),wheelView.getSelectedItem());
        }
    }
}
