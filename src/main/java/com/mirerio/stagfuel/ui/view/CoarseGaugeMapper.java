package com.mirerio.stagfuel.ui.view;

public final class CoarseGaugeMapper implements DashboardView.GaugeMapper {
    @Override // com.mirerio.stagfuel.ui.view.DashboardView.GaugeMapper
    public final float angleFor(float f) {
        // 3 degrees per unit, from -120 at 0 to +120 at 80.
        return (f * 3.0f) + (-120.0f);
    }

    @Override // com.mirerio.stagfuel.ui.view.DashboardView.GaugeMapper
    public final boolean needsUpdate(float f, float f2) {
        // Settles within 0.1 unit.
        return Math.abs(f - f2) > 0.1f;
    }
}
