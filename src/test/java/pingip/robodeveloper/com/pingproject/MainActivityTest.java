package pingip.robodeveloper.com.pingproject;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTitleAndPingButton() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.ping_ip), activity.getSupportActionBar().getTitle());
        assertEquals("Ping", ((Button) activity.findViewById(R.id.btn_ping)).getText().toString());
    }
}
