package com.obreren.ai.app.ui.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the item nearest the start edge of a LinearLayoutManager list to that edge. At the end of
 * the list nothing snaps, so the last item stays fully shown.
 */
public class StartSnapHelper extends LinearSnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, OrientationHelper.createHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, OrientationHelper.createVerticalHelper(layoutManager));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int first = manager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION
                || manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            return null;
        }
        OrientationHelper helper = manager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(manager)
                : OrientationHelper.createVerticalHelper(manager);
        View firstView = manager.findViewByPosition(first);
        // The first item wins while at least half of it is shown, else the next one.
        if (helper.getDecoratedEnd(firstView) - helper.getStartAfterPadding() >= helper.getDecoratedMeasurement(firstView) / 2) {
            return firstView;
        }
        return manager.findViewByPosition(first + 1);
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }
}
