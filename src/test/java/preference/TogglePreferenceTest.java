package preference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.SettingsModel;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class TogglePreferenceTest {
  @Test
  public void clickingTheAutoStartRowStoresItAndDisabledRowsIgnoreClicks() {
    Application app = RuntimeEnvironment.getApplication();
    SettingsModel model = SettingsModel.create(app);
    TogglePreference autoEnable = new TogglePreference("bt_auto_start_key", value -> {
      model.settingsPrefs.edit().putBoolean("auto_start_bluetooth", value).apply();
      return Unit.INSTANCE;
    }, model.settingsPrefs.getBoolean("auto_start_bluetooth", false));
    PreferenceCategory category = new PreferenceCategory("Bluetooth");
    category.addPreference(autoEnable);
    PreferenceManager manager = new PreferenceManager();
    manager.getCategories().add(category);

    View row = autoEnable.createView(app);
    row.performClick();
    assertTrue(SettingsModel.create(app).settingsPrefs.getBoolean("auto_start_bluetooth", false));

    manager.setEnabled("bt_auto_start_key", false);
    row.performClick();
    assertFalse(row.isEnabled());
    assertTrue(SettingsModel.create(app).settingsPrefs.getBoolean("auto_start_bluetooth", false));
  }
}
