/*
 * Applies one frame of zooming, scaled by the real time since the last frame so speed does not
 * depend on frame rate, then schedules view.zoomRunnable after frameDelay.
 */
package com.qualenix.photomeasures;

class ZoomAnimationRunnable implements Runnable {
    final MeasuresZoomView view;

    ZoomAnimationRunnable(MeasuresZoomView view) {
        this.view = view;
    }

    @Override
    public void run() {
        long newTime = System.currentTimeMillis();
        long diff = newTime - view.lastFrameTime;
        view.lastFrameTime = newTime;
        // For example, a 16 ms gap gives 0.016 s, which is then multiplied by zoomSpeed.
        float deltaSeconds = diff / 1000.0f;

        final float scaleChange = deltaSeconds * MeasuresZoomView.zoomSpeed;
        view.applyZoom(view.zoomDirection, scaleChange);

        view.handler.postDelayed(view.zoomRunnable, MeasuresZoomView.frameDelay);
    }
}
