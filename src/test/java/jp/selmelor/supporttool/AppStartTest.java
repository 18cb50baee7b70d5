package jp.selmelor.supporttool;

import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selmelor.provider.DataProviderBase;
import jp.selmelor.supporttool.activity.MainActivity;
import jp.selmelor.supporttool.app.App;
import jp.selmelor.supporttool.data.SupportRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        TestData.reset();
    }

    @Test
    public void appStartsWithItsDataProviderAndShowsTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(DataProviderBase.instance instanceof SupportRegistry);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertEquals("Supported apps", ((Button) activity.findViewById(R.id.button_supports)).getText().toString());
        assertEquals("Keyboard", ((Button) activity.findViewById(R.id.button_keyboard)).getText().toString());
        assertEquals("Sensor", ((Button) activity.findViewById(R.id.button_sensor)).getText().toString());
        assertNotNull(((ListView) activity.findViewById(R.id.listView)).getAdapter());
    }
}
