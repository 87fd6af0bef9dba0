/*
 * Maps a gauge value linearly at 3 degrees per unit from -120, so 0 gives -120, 40 gives 0 and 80
 * gives 120. A needle counts as settled within 0.1.
 */
package com.mirerio.stagfuel.ui.view;

public final class CoarseGaugeMapper implements DashboardView.GaugeMapper {
    @Override // com.mirerio.stagfuel.ui.view.DashboardView.GaugeMapper
    public final float angleFor(float value) {
        return (value * 3.0f) + (-120.0f);
    }

    @Override // com.mirerio.stagfuel.ui.view.DashboardView.GaugeMapper
    public final boolean needsUpdate(float angle, float target) {
        return Math.abs(angle - target) > 0.1f;
    }
}
