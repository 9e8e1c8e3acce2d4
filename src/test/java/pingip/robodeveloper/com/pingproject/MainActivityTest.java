/*
 * Drives MainActivity under Robolectric through its host field and Ping/Stop button, then checks
 * the result list and the totals fields. Live-run tests click the button and pump the main looper
 * with runFor and runUntil. They read the list through rows(), which turns each adapter item into
 * a "#SEQ IP | DETAIL | TIME | colour" string. Other tests build a getPingIP task by hand, call
 * onPreExecute and feed onProgressUpdate canned ping output, so their results do not depend on the
 * network. start() gives each test a fresh activity and controller.
 */
package pingip.robodeveloper.com.pingproject;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pingip.robodeveloper.com.pingproject.PingApp.rows;
import static pingip.robodeveloper.com.pingproject.PingApp.runFor;
import static pingip.robodeveloper.com.pingproject.PingApp.runUntil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Canned output for an unreachable network, joined without line breaks. The test at 130 feeds
     * it once as is and once without the colon after the sender address, and both must give the
     * same row.
     */
    private static final String UNREACHABLE = "PING 10.99.0.5 (10.99.0.5) 56(84) bytes of data."
            + "From 10.77.0.1: icmp_seq=1 Destination Net Unreachable--- 10.99.0.5 ping statistics ---"
            + "1 packets transmitted, 0 received, +1 errors, 100% packet loss, time 0ms";

    /**
     * Kept so a test can drive the lifecycle, as leavingTheScreenEndsTheRun does with pause().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the views exist and the button works before
        // each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    /**
     * Sets the host before clicking because the click reads the field. It does not wait, so
     * callers must pump the looper themselves.
     */
    private void ping(String host) {
        view(R.id.txt_host).setText(host);
        view(R.id.btn_ping).performClick();
    }

    /** Taps Ping and, once the first row is listed, Stop. */
    private List<String> pingOnce(String host) throws InterruptedException {
        ping(host);
        // runUntil gives up after ten seconds and returns false, so a missing row fails here
        // instead of hanging. The click that follows is Stop.
        assertTrue(runUntil(() -> rows(activity).size() == 1));
        view(R.id.btn_ping).performClick();
        return rows(activity);
    }

    /**
     * Builds one reply with the given time, in the same joined shape that the parser gets from a
     * real ping.
     */
    private static String reply(String time) {
        return "PING 127.0.0.1 (127.0.0.1) 56(84) bytes of data.64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time="
                + time + " ms--- 127.0.0.1 ping statistics ---";
    }

    @Test
    public void startShowsTitleAndPingButton() {
        assertEquals(activity.getString(R.string.ping_ip), activity.getSupportActionBar().getTitle());
        assertEquals("Ping", text(R.id.btn_ping));
    }

    @Test
    public void refusedHostShowsErrorAndStartsNoRun() throws InterruptedException {
        // An empty host, an out-of-range octet and a plain word must each be refused with the same
        // error, and the button must stay "Ping".
        for (String host : new String[]{"", "300.1.1.1", "abc"}) {
            ping(host);
            assertEquals("Please insert correct ip or domain", view(R.id.txt_host).getError().toString());
            assertEquals("Ping", text(R.id.btn_ping));
        }
        // Gives any task that started by mistake time to add rows or counts.
        runFor(1.5);
        assertEquals(0, rows(activity).size());
        assertEquals("", text(R.id.send_txt));
    }

    @Test
    public void loopbackRepliesAreListedNewestFirstUntilStop() throws InterruptedException {
        ping("127.0.0.1");
        assertEquals("Stop", text(R.id.btn_ping));
        assertFalse(view(R.id.txt_host).isEnabled());
        // Waits for two replies so the order can be checked: the newest has the highest sequence
        // number and is on top.
        assertTrue(runUntil(() -> rows(activity).size() == 2));
        view(R.id.btn_ping).performClick();
        assertEquals("Ping", text(R.id.btn_ping));
        assertTrue(view(R.id.txt_host).isEnabled());
        List<String> rows = rows(activity);
        // The time is captured. The double space before ttl is where a host name goes, as the
        // localhost test at 117 shows.
        String replyRow = " 127\\.0\\.0\\.1 \\| 64 bytes  ttl=64 \\| ([0-9.]+) ms \\| green";
        assertTrue(rows.get(0), rows.get(0).matches("#1" + replyRow));
        assertTrue(rows.get(1), rows.get(1).matches("#0" + replyRow));
        // Splitting on " | " gives seq-and-ip, detail, time and colour, so index 2 is, say, "0.05
        // ms", which parses to 0.05.
        double newer = Double.parseDouble(rows.get(0).split(" \\| ")[2].replace(" ms", ""));
        double older = Double.parseDouble(rows.get(1).split(" \\| ")[2].replace(" ms", ""));
        assertEquals("2", text(R.id.send_txt));
        assertEquals("2", text(R.id.received_txt));
        assertEquals("0", text(R.id.lost_txt));
        assertEquals("0%", text(R.id.loss_txt));
        assertEquals(Math.min(newer, older), Double.parseDouble(text(R.id.min_txt)), 0);
        assertEquals(Math.max(newer, older), Double.parseDouble(text(R.id.max_txt)), 0);
        // The average gets a 0.005 tolerance for two-decimal rounding, while min and max must
        // match exactly.
        assertEquals((newer + older) / 2, Double.parseDouble(text(R.id.avg_txt)), 0.005);

        // No new rows after Stop shows the run has ended. The next run starts again at #0 with
        // sent reset to 1.
        runFor(1.5);
        assertEquals(2, rows(activity).size());
        List<String> again = pingOnce("127.0.0.1");
        assertTrue(again.get(0).startsWith("#0 127.0.0.1 | "));
        assertEquals("1", text(R.id.send_txt));
    }

    @Test
    public void hostNameReplyShowsAddressAndName() throws InterruptedException {
        String row = pingOnce("localhost").get(0);
        assertTrue(row, row.matches("#0 127\\.0\\.0\\.1 \\| 64 bytes localhost ttl=64 \\| [0-9.]+ ms \\| green"));
    }

    @Test
    public void refusedPingIsListedAsTimeOut() throws InterruptedException {
        // A broadcast address is refused, so it becomes a red Request Time Out row with a time of
        // 0 ms that counts as lost.
        assertEquals("#0 255.255.255.255 | Request Time Out | 0 ms | red", pingOnce("255.255.255.255").get(0));
        assertEquals("0", text(R.id.received_txt));
        assertEquals("1", text(R.id.lost_txt));
        assertEquals("100%", text(R.id.loss_txt));
    }

    @Test
    public void unreachableNetworkIsListedWithoutTime() {
        // Creates the inner task with activity.new and calls its callbacks on the test thread, so
        // no real ping runs.
        MainActivity.getPingIP task = activity.new getPingIP("10.99.0.5");
        task.onPreExecute();
        task.onProgressUpdate(UNREACHABLE);
        assertEquals("#0 10.77.0.1 | destination net unreachable | - | red", rows(activity).get(0));
        // Both rows give the same address. The second one, #1, goes on top, and lost counts both.
        task.onProgressUpdate(UNREACHABLE.replace("10.77.0.1:", "10.77.0.1"));
        assertEquals("#1 10.77.0.1 | destination net unreachable | - | red", rows(activity).get(0));
        assertEquals("2", text(R.id.lost_txt));
    }

    @Test
    public void totalsCountLostPingsInAverageAndLoss() {
        MainActivity.getPingIP task = activity.new getPingIP("127.0.0.1");
        task.onPreExecute();
        task.onProgressUpdate("time_out");
        // Min stays "0" until a reply arrives.
        assertEquals("0", text(R.id.min_txt));
        task.onProgressUpdate(reply("10"));
        task.onProgressUpdate(reply("20"));
        assertEquals("3", text(R.id.send_txt));
        assertEquals("2", text(R.id.received_txt));
        assertEquals("1", text(R.id.lost_txt));
        // One of three pings was lost: 33.33%. The average is (0 + 10 + 20) / 3 = 10, so the lost
        // ping adds 0 ms to the sum.
        assertEquals("33.33%", text(R.id.loss_txt));
        assertEquals("10.0", text(R.id.min_txt));
        assertEquals("20.0", text(R.id.max_txt));
        assertEquals("10", text(R.id.avg_txt));
    }

    @Test
    public void leavingTheScreenEndsTheRun() throws InterruptedException {
        ping("127.0.0.1");
        assertTrue(runUntil(() -> rows(activity).size() == 1));
        // Pausing must end the run: the button goes back to Ping, the field is enabled again, and
        // no rows arrive during the next 1.5 s.
        controller.pause();
        assertEquals("Ping", text(R.id.btn_ping));
        assertTrue(view(R.id.txt_host).isEnabled());
        runFor(1.5);
        assertEquals(1, rows(activity).size());
    }

    @Test
    public void tickedBoxKeepsNewestRowInView() throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.view);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        MainActivity.getPingIP task = activity.new getPingIP("127.0.0.1");
        task.onPreExecute();
        // Thirty rows fill the list past the screen. After scrolling to the bottom, a new row
        // leaves the view away from the top while the box is unticked.
        for (int i = 0; i < 30; i++) {
            task.onProgressUpdate("time_out");
        }
        list.scrollToPosition(29);
        runFor(0.1);
        task.onProgressUpdate("time_out");
        runFor(0.1);
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        ((CheckBox) activity.findViewById(R.id.trace_ping)).setChecked(true);
        task.onProgressUpdate("time_out");
        runFor(0.1);
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }
}
