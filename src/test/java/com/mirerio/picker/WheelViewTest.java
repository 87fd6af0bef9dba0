package com.mirerio.picker;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.picker.StringWheelAdapter;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
  @Test
  public void currentItemStaysInsideTheAdapterAndChangesAreReported() {
    Application app = RuntimeEnvironment.getApplication();
    WheelView wheel = new WheelView(app);
    wheel.setViewAdapter(new StringWheelAdapter<>(app, new String[]{"0", "1", "2", "3"}));
    List<Integer> seen = new ArrayList<>();
    wheel.addChangingListener((w, oldValue, newValue) -> seen.add(newValue));

    wheel.setCurrentItem(2);
    wheel.setCurrentItem(-1);
    wheel.setCurrentItem(4);

    assertEquals(2, wheel.getCurrentItem());
    assertEquals("2", wheel.getViewAdapter().getItemText(wheel.getCurrentItem()));
    assertEquals(List.of(2), seen);
  }
}
