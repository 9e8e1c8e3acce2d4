/*
 * Shows ping results as rows, newest first. The constructor takes the first row, and addToList
 * puts each later row at index 0. Each row shows host, description, sequence number and reply
 * time, with a green marker for a reply and a red one for an unreachable host or a time-out.
 */
package pingip.robodeveloper.com.pingproject;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RecyclePingIPAdapter extends RecyclerView.Adapter<RecyclePingIPAdapter.ViewHolder> {

    ArrayList<IPPingObject> rows=new ArrayList<>();
    LayoutInflater inflater;
    public RecyclePingIPAdapter(Context context, IPPingObject trace) {
        inflater = LayoutInflater.from(context);
        rows.add(trace);
    }
    /**
     * Called from onProgressUpdate on the UI thread. notifyItemInserted(0) tells the list that
     * only the top row is new.
     */
    public void addToList(IPPingObject trace){
        rows.add(0,trace);
        notifyItemInserted(0);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_ip_ping, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.ip.setText(rows.get(position).getiPName());
        holder.detail.setText(rows.get(position).getDetail());
        // An empty time hides the time view but keeps its space. Unreachable rows carry an empty
        // time; time-out rows carry "0" and show "0 ms".
        if(!rows.get(position).getTime().equals("")){
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(rows.get(position).getTime() + " ms");
        }else{
            holder.time.setVisibility(View.INVISIBLE);
            holder.time.setText(rows.get(position).getTime() + " ms");
        }
        holder.icmp_seq.setText("#" + rows.get(position).getIcmp_seq());
        // The colour follows the unreachable flag set by the parser.
        if(!rows.get(position).isUnreachable()){
            holder.status.setBackgroundColor(Color.GREEN);
        }else{
            holder.status.setBackgroundColor(Color.RED);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView ip;
        TextView time;
        TextView detail;
        TextView icmp_seq;
        ImageView status;

        public ViewHolder(View itemView) {
            super(itemView);
            ip = itemView.findViewById(R.id.ip);
            time = itemView.findViewById(R.id.time);
            detail = itemView.findViewById(R.id.detail);
            icmp_seq = itemView.findViewById(R.id.icmp_seq);
            status = itemView.findViewById(R.id.status);
        }
    }
}
