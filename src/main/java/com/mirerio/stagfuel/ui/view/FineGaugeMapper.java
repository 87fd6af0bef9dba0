/*
 * Maps a value at 180 degrees per unit from -120, capping the input at 1.35 so the angle never
 * passes 123. For example, 0.5 gives -30. Settles within 0.001.
 */
package com.mirerio.stagfuel.ui.view;

public final class FineGaugeMapper implements DashboardView.GaugeMapper {
    @Override // com.mirerio.stagfuel.ui.view.DashboardView.GaugeMapper
    public final float angleFor(float value) {
        return ((value > 1.35f ? 1.35f : value) * 180.0f) + (-120.0f);
    }

    @Override // com.mirerio.stagfuel.ui.view.DashboardView.GaugeMapper
    public final boolean needsUpdate(float angle, float target) {
        return Math.abs(angle - target) > 0.001f;
    }
}
