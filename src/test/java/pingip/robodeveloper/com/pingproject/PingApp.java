package pingip.robodeveloper.com.pingproject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part of running the app on Robolectric and prints what the screen
 * shows. Left out of the normal test run; run it as
 * {@code mvn -q test -Dtest=PingApp -Dhost=127.0.0.1 -Dseconds=5}. With no -Dhost it only starts
 * the screen. The window is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PingApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView field = activity.findViewById(R.id.txt_host);
        TextView button = activity.findViewById(R.id.btn_ping);
        String host = System.getProperty("host");
        if (host != null) {
            field.setText(host);
            button.performClick();
            runFor(Double.parseDouble(System.getProperty("seconds", "3")));
            if (button.getText().toString().equals("Stop")) {
                button.performClick();
            }
            runFor(0.2);
        }
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("host: " + field.getText() + (field.getError() == null ? "" : " (error: " + field.getError() + ")"));
        System.out.println("button: " + button.getText());
        for (int id : new int[]{R.id.send_txt, R.id.received_txt, R.id.lost_txt, R.id.loss_txt, R.id.min_txt, R.id.avg_txt, R.id.max_txt}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) activity.findViewById(id)).getText());
        }
        for (String row : rows(activity)) {
            System.out.println("row: " + row);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the main looper for this many seconds of real time, while the ping task works. */
    static void runFor(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            runFor(0.02);
        }
        return condition.getAsBoolean();
    }

    /** Each list row, top first, as "#SEQ IP | DETAIL | TIME (or - when hidden) | green or red". */
    static List<String> rows(MainActivity activity) {
        RecyclerView view = activity.findViewById(R.id.view);
        List<String> rows = new ArrayList<>();
        RecyclePingIPAdapter adapter = (RecyclePingIPAdapter) view.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclePingIPAdapter.ViewHolder holder = adapter.createViewHolder(view, 0);
            adapter.bindViewHolder(holder, i);
            int color = ((ColorDrawable) holder.status.getBackground()).getColor();
            rows.add(holder.icmp_seq.getText() + " " + holder.ip.getText() + " | " + holder.detail.getText() + " | "
                    + (holder.time.getVisibility() == View.VISIBLE ? holder.time.getText() : "-") + " | "
                    + (color == Color.GREEN ? "green" : "red"));
        }
        return rows;
    }
}
