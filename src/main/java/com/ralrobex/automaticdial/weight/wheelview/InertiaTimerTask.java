/*
 * Carries out one step of a fling on the wheel each time it runs, keeping its velocity between
 * runs. The first run limits the fling velocity to ±2000. Each step moves totalScrollY by a tenth
 * of the velocity per hundred units, then cuts the speed by 20. Once the speed drops to 20 or
 * less, it cancels the wheel's pending future and posts MSG_SETTLE; until then it posts
 * MSG_INVALIDATE after every step.
 */
package com.ralrobex.automaticdial.weight.wheelview;

import java.util.TimerTask;

final class InertiaTimerTask extends TimerTask {
    final WheelView wheelView;

    // Integer.MAX_VALUE marks that the velocity has not been initialised yet
    float currentVelocity;
    final float velocityY;

    InertiaTimerTask(WheelView wheelview, float velocityY) {
        wheelView = wheelview;
        this.velocityY = velocityY;
        currentVelocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {

        // Runs only on the first step: 3500 becomes 2000, -150 stays -150.
        if (currentVelocity == Integer.MAX_VALUE) {
            if (Math.abs(velocityY) > 2000F) {
                if (velocityY > 0.0F) {
                    currentVelocity = 2000F;
                } else {
                    currentVelocity = -2000F;
                }
            } else {
                currentVelocity = velocityY;
            }
        }
        // Stop point: the next message lets the wheel settle on an item.
        if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(WheelView.MSG_SETTLE);
            return;
        }
        // 2000 moves 20 px per run. Casting truncates, so any speed under 100 moves 0 px while it
        // keeps slowing down.
        int dy = (int) ((currentVelocity * 10F / 1000F));
        // A positive velocity lowers totalScrollY.
        wheelView.totalScrollY -= dy;
        if (!wheelView.isLoop) {
            float itemHeight = wheelView.itemHeightOuter;
            // The first item sits at -initPosition × itemHeight: with initPosition 3 and height
            // 40, that is -120. Hitting it pins the scroll there and sets the velocity to 40,
            // which the step below lowers to 20, so the next run settles.
            if (wheelView.totalScrollY <= (int) ((float) -wheelView.initPosition * itemHeight)) {
                currentVelocity = 40F;
                wheelView.totalScrollY = (int) ((float) -wheelView.initPosition * itemHeight);
            } else if (wheelView.totalScrollY >= (int) ((float) (wheelView.items.size() - 1 - wheelView.initPosition) * itemHeight)) {
                wheelView.totalScrollY = (int) ((float) (wheelView.items.size() - 1 - wheelView.initPosition) * itemHeight);
                currentVelocity = -40F;
            }
        }
        // The speed always moves 20 toward zero, whatever the sign.
        if (currentVelocity < 0.0F) {
            currentVelocity = currentVelocity + 20F;
        } else {
            currentVelocity = currentVelocity - 20F;
        }
        wheelView.handler.sendEmptyMessage(WheelView.MSG_INVALIDATE);
    }
}
