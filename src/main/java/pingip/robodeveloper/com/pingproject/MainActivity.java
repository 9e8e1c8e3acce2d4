/*
 * Pings a host the user types, one ping at a time with a one-second pause after each, until
 * stopped. Each result is listed newest first, with running totals of sent, received and lost
 * pings, loss percentage, and minimum, average and maximum reply time. A button tap checks the
 * text against an IPv4 or hostname pattern and starts a getPingIP task. Its background loop runs
 * the system ping command and publishes the raw output, which onProgressUpdate parses on the UI
 * thread through convertString into IPPingObject rows for RecyclePingIPAdapter. The loop shares
 * isDone and pingProcess with the UI thread: a second tap or onPause sets isDone.
 */
package pingip.robodeveloper.com.pingproject;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {
    RecyclePingIPAdapter adapter;
    TextView send;
    TextView received;
    TextView lost;
    TextView loss;
    TextView min;
    TextView avg;
    TextView max;
    CheckBox checkBox;
    RecyclerView recyclerView;
    /**
     * Replaced on each loop pass, so it holds the ping in progress or the last one finished; the
     * stop tap reads it from the UI thread.
     */
    Process pingProcess;
    /**
     * Checked at the top of each loop pass and before a time-out is reported. The stop tap and
     * onPause set it; a start tap and onResume clear it.
     */
    boolean isDone=false;
    /**
     * True while the button reads Ping: a tap then starts a task, otherwise it stops the current
     * one.
     */
    boolean buttonSwitcher=true;
    private EditText editText;
    Button ping;
    /**
     * Task of the current run, kept so onPause can cancel it.
     */
    getPingIP task;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_ip);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.ping_ip);
        recyclerView = findViewById(R.id.view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        editText=findViewById(R.id.txt_host);
        checkBox=findViewById(R.id.trace_ping);
        send=findViewById(R.id.send_txt);
        received=findViewById(R.id.received_txt);
        lost=findViewById(R.id.lost_txt);
        loss=findViewById(R.id.loss_txt);
        min=findViewById(R.id.min_txt);
        avg=findViewById(R.id.avg_txt);
        max=findViewById(R.id.max_txt);
        ping=findViewById(R.id.btn_ping);
        ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping also needs this check to pass; the field is disabled while a run is
                // going, so its text still matches.
                if(checker(editText)){
                    if(buttonSwitcher){
                    isDone=false;
                    // Each start makes a new task, so its counters begin at zero and its first row
                    // replaces the list with a new adapter.
                    task=(getPingIP) new getPingIP(editText.getText().toString()).execute();
                          ((Button)v).setText("Stop");
                        editText.setEnabled(false);
                        buttonSwitcher=false;
                    }else{
                        editText.setEnabled(true);
                        buttonSwitcher=true;
                        // isDone is set first, so the loop neither lists the destroyed ping as a
                        // time-out nor launches the next one. Destroying the process ends its wait.
                        isDone=true;
                        pingProcess.destroy();
                        ((Button)v).setText("Ping");
                    }
                }else{
                    editText.setError("Please insert correct ip or domain");
                }
            }
        });
    }
    /**
     * Accepts the text if either the dotted IPv4 pattern or the hostname pattern matches it. An
     * empty field matches neither and is rejected. In the IPv4 pattern each group must be 0 to
     * 255, so a group of 255 passes and 256 fails.
     */
    private boolean checker(EditText editText) {
        boolean status = false;
        String validHostnameRegex = "^(www.)?([a-zA-Z0-9]+).[a-zA-Z0-9]*.[a-z]{3}.?([a-z]+)?$";
        Pattern p = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
        Matcher m = p.matcher(editText.getText().toString());
        if (m.matches()) {
            status = true;
        }
        Pattern p2 = Pattern.compile(validHostnameRegex);
        Matcher m2 = p2.matcher(editText.getText().toString());
        if (m2.matches()) {
            status = true;
        }
        return status;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground stops the background loop and resets the button, so the next tap
        // starts a new run. Cancelling the task keeps its loop stopped once onResume clears
        // isDone.
        isDone=true;
        if(task!=null){
            task.cancel(false);
        }
        editText.setEnabled(true);
        ping.setText("Ping");
        buttonSwitcher=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isDone=false;
    }

    /**
     * One run of repeated pings to a single host. Its counters and statistics live in the task, so
     * each new task starts from zero. doInBackground loops off the UI thread, and onProgressUpdate
     * handles each published output on the UI thread.
     */
    class getPingIP extends AsyncTask<Void, String, Void> {
        /**
         * Of these hosts, only the no-argument constructor uses one: ping4.
         */
        String ping = "192.168.1.3";
        String ping2 = "www.google.com";
        String ping3 = "203.0.113.41";
        String ping4 = "8.8.8.8";
        String mainPing;
        int sentNumber = 0;
        int receivedNumber=0;
        int lostNumber=0;
        double maxTime=0;
        /**
         * Start value above any expected reply time, so the first reply replaces it; while it is
         * unchanged, the minimum is shown as 0.
         */
        double minTime=100000;
        double avgTime=0;
        double summationTime=0;
        /**
         * Stays true until the first parsed row has created the adapter.
         */
        boolean isFirstTime;
        public getPingIP (){
            this.mainPing=ping4;
        }
        public getPingIP (String ping){
            this.mainPing=ping;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isFirstTime = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                pingUntilDone();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sentNumber=0;
            return null;
        }

        /**
         * Loops until isDone is set, running one "ping -c 1" per pass and pausing a second after
         * each. Exit code 0 means a reply arrived. Otherwise the output is passed on only if it
         * reports an unreachable network; if not, the marker "time_out" is sent instead, unless the
         * run was stopped.
         */
        private void pingUntilDone() throws IOException, InterruptedException {
            while (true) {
                if(isDone || isCancelled()){
                    break;
                }
                // host is passed as a single argument so it cannot add options to the command
                pingProcess = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", mainPing});
                // Stays 0 if waitFor is interrupted, so that pass is handled as a reply.
                int returnVal = 0;
                try {
                    returnVal = pingProcess.waitFor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean reachable = (returnVal == 0);
                Log.e("reachable", "reachable : " + reachable);
                if (!reachable) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
                    String inputLine;
                    // Lines are joined with no separator, so the header ending in "data." runs
                    // straight into the first reply line; convertString looks for that "data.64
                    // bytes" join.
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = in.readLine()) != null) {
                        stringBuilder.append(inputLine);
                    }
                    if (stringBuilder.toString().toLowerCase().contains("destination net unreachable")) {
                        publishProgress(stringBuilder.toString());
                        Log.e("command data", stringBuilder.toString());
                    } else if (!isDone) {
                        Log.e("time out", "time out");
                        publishProgress("time_out");
                    }
                    Thread.sleep(1000);
                } else {
                    BufferedReader in = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
                    String inputLine;
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = in.readLine()) != null) {
                        stringBuilder.append(inputLine);
                    }
                    Log.e("command data", stringBuilder.toString());
                    publishProgress(stringBuilder.toString());
                    Thread.sleep(1000);
                    in.close();
                }
                pingProcess.destroy();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // The first row that parses creates the adapter and attaches it. A value that yields
            // no row leaves isFirstTime set, so the next value tries again.
            if (isFirstTime) {
               IPPingObject ipPingObject = convertString(values[0]);
                if (ipPingObject != null) {
                    adapter = new RecyclePingIPAdapter(MainActivity.this, ipPingObject);
                    recyclerView.setAdapter(adapter);
                    isFirstTime = false;
                }
            } else {
                IPPingObject ipPingObject = convertString(values[0]);
                if (ipPingObject != null) {
                    // Later rows go to the top of the list.
                    adapter.addToList(ipPingObject);
                }
                // When the box is ticked the list jumps to position 0, where the newest row sits;
                // this is not done for the first row.
                if (checkBox.isChecked()) {
                    recyclerView.scrollToPosition(0);
                }
            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("ended", "ended");

        }

        /**
         * Turns one published output into a row and updates the counters and statistic views, so
         * it has to run on the UI thread, as onProgressUpdate does. Markers in the joined output
         * choose the branch: no "ttl=" means an unreachable reply; "):" with "ping" means a reply
         * from a named host; "data.64 bytes" means a reply from a plain address; the "time_out"
         * marker means a lost ping. Text matching none of these returns null but still refreshes
         * the views.
         */
        public IPPingObject convertString(String data) {
            IPPingObject ipPingObject = null;
            if (!data.toLowerCase().contains("ttl=") && !data.toLowerCase().contains("time_out")) {
                // unreachable reply: no ttl in the output; the address ends at ":" or, where ping
                // prints none, at " icmp_seq"
                String ip = data.substring(data.toLowerCase().indexOf("from") + 5).split(":| icmp_seq")[0];
                Log.e("ip", ip);
                int x = data.indexOf("=");
                String str2 = data.substring(x, data.length());
                int y = str2.indexOf(" ");
                str2.substring(1, y);
                str2.substring(y + 1, str2.length());
                // The sequence shown is the count of results parsed before this one, starting at
                // 0, not the icmp_seq that ping prints.
                ipPingObject = new IPPingObject(ip, "destination net unreachable", true, sentNumber + "","","");
                sentNumber++;
                lostNumber++;
            } else if (data.toLowerCase().contains("):") && data.toLowerCase().contains("ping") && !data.toLowerCase().contains("time_out")) {
                // reply whose output names the host with its address in parentheses
                String ip = data.substring(data.indexOf("(") + 1, data.indexOf(")"));
                int x = data.indexOf("=");
                String str2 = data.substring(x, data.length());
                int y = str2.indexOf(" ");
                str2.substring(1, y);
                String detail = str2.substring(y + 1, str2.length());
                // With "icmp_seq=1 ttl=117 time=12.3 ms", ttl becomes "117" and time becomes
                // "12.3": each ends one character before the next word, which drops the space.
                String ttl =detail.substring(detail.indexOf("ttl=") + 4, detail.indexOf("time") - 1);
                String time = detail.substring(detail.indexOf("time=") + 5, detail.indexOf("ms") - 1);
                // Takes the text between "from " and " (address):", which is the host name in the
                // reply line; the 2 removes the space and the opening parenthesis.
                String from =data.substring(data.toLowerCase().indexOf("from") + 5, data.indexOf("):") - ip.length()-2);
                ipPingObject = new IPPingObject(ip, "64 bytes "+from+" ttl=" + ttl, false, sentNumber + "",ttl,time);
                // Each reply time updates the maximum, the minimum and the running sum used for
                // the average.
                if (Double.parseDouble(time) > maxTime){
                    maxTime = Double.parseDouble(time);
                }
                if (Double.parseDouble(time) < minTime){
                    minTime = Double.parseDouble(time);
                }
                summationTime = summationTime+Double.parseDouble(time);
                sentNumber++;
                receivedNumber++;
            } else if (data.toLowerCase().contains("data.64 bytes") && !data.toLowerCase().contains("time_out")) {
                // reply from a plain address
                Log.e("One","One");
                // The address runs from after "from " up to the last ":" in the output.
                String ip = data.substring(data.toLowerCase().indexOf("from") + 5, data.lastIndexOf(":"));
                Log.e("ip", ip);
                int x = data.indexOf("=");
                String str2 = data.substring(x, data.length());
                int y = str2.indexOf(" ");
                String icmp_seq = str2.substring(1, y);
                Log.e("icmp_seq", icmp_seq);
                String detail = str2.substring(y + 1, str2.length());
                Log.e("detail", detail);
                // Here ttl runs from the first "=" in detail up to its first space.
                String ttl = detail.substring(detail.indexOf("=") + 1, detail.indexOf(" "));
                Log.e("ttl", icmp_seq);
                String time = detail.substring(detail.indexOf("time=") + 5, detail.indexOf("ms") - 1);
                ipPingObject = new IPPingObject(ip, "64 bytes  ttl=" + ttl, false, sentNumber + "",ttl,time);
                if (Double.parseDouble(time) > maxTime){
                    maxTime = Double.parseDouble(time);
                }
                if (Double.parseDouble(time) < minTime){
                    minTime = Double.parseDouble(time);
                }
                summationTime = summationTime+Double.parseDouble(time);
                sentNumber++;
                receivedNumber++;
            } else if (data.toLowerCase().contains("time_out")) {
                // Time-outs are listed under the target host with time "0", so the row shows "0
                // ms" rather than hiding the time.
                ipPingObject = new IPPingObject(mainPing,"Request Time Out",true,sentNumber + "","","0");
                sentNumber++;
                lostNumber++;
            }
            send.setText(sentNumber + "");
            received.setText(receivedNumber + "");
            lost.setText(lostNumber + "");
            max.setText("" +maxTime);
            // The start value means no reply has been timed yet.
            if (minTime==100000.0){
                min.setText("0");
            }else {
                min.setText("" +minTime);
            }
            // The reply times are divided by all sent pings, lost ones included: replies of 10 and
            // 20 ms plus one time-out give 30 / 3 = 10.
            double avgTime = summationTime/(sentNumber);
            avg.setText(""+new DecimalFormat("##.##").format(avgTime));

            // With 1 lost of 3 sent this is 33.333…, which the two-decimal format shows as
            // "33.33%".
            double lossNumber = ((double) lostNumber/sentNumber)*100;

            loss.setText(""+new DecimalFormat("##.##").format(lossNumber)+"%");

            return ipPingObject;
        }

    }
}
