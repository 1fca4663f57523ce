/*
 * Shows report or feedback entries as cards and opens ReportHistory for the card that is tapped.
 * The five lists are parallel: index i of id, message, version, response and rm all describe the
 * same entry. getItemCount uses only the size of id, so the other lists must be at least as long.
 * cameFrom (0 for reports, 1 for feedback) picks the ID label on each card. It is passed on to the
 * detail screen together with the entry's id, message, rm and response.
 */
package shivam.cvm.pinglearn.AppSettings;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pinglearn.R;

import java.util.Collections;
import java.util.List;

public class RecycleAdapterReport extends RecyclerView.Adapter<RecycleAdapterReport.MyViewHolder> {
    List<String> id = Collections.emptyList();
    List<String> message = Collections.emptyList();
    List<String> rm = Collections.emptyList();
    List<String> version = Collections.emptyList();
    List<String> response = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Label text written by onBindViewHolder and read again by the click handler when a card is
     * tapped; it starts as the empty string.
     */
    private String idfor = "";
private int cameFrom;

    /**
     * Arguments arrive in the order id, message, version, response, rm, which is not the field
     * declaration order, so callers must follow this signature exactly.
     */
    public RecycleAdapterReport(Context context, List<String> id, List<String> message, List<String> version, List<String> response, List<String> rm, int cameFrom) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.id = id;
        this.message = message;
        this.version = version;
        this.response = response;
        this.rm = rm;
        this.cameFrom = cameFrom;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.reportlayout, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
// Only 0 and 1 set a label; any other value keeps whatever idfor already held, the empty string if
// nothing set it before.
if(cameFrom == 0){idfor = "Report ID";}
        if(cameFrom == 1){idfor = "Feedback ID";}
        holder.idfor.setText(idfor);
        holder.id.setText(id.get(position));
        holder.message.setText(message.get(position));

        holder.version.setText(version.get(position));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reportHistory = new Intent(context, ReportHistory.class);
                reportHistory.putExtra("idfor",idfor);
                // The position is read again through getAdapterPosition at tap time rather than
                // taken from the bound position, so the extras match the row's current place in
                // the list.
                reportHistory.putExtra("ids",id.get(holder.getAdapterPosition()));
                reportHistory.putExtra("message",message.get(holder.getAdapterPosition()));
                reportHistory.putExtra("rm",rm.get(holder.getAdapterPosition()));
                reportHistory.putExtra("response",response.get(holder.getAdapterPosition()));
                reportHistory.putExtra("cameFrom",cameFrom);
                context.startActivity(reportHistory);

            }
        });

    }

    @Override
    public int getItemCount() {
        // The size of id alone sets the row count; binding or tapping row i reads index i from
        // every list.
        return id.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView id, message, version, idfor;
        CardView cardView;
        public MyViewHolder(View itemView) {
            super(itemView);
            // Writes the outer adapter's context field with the item view's context, which the
            // click handler later uses to start ReportHistory.
            context = itemView.getContext();
            id = (TextView) itemView.findViewById(R.id.idreport);
            message = (TextView) itemView.findViewById(R.id.messagelayout);

            version = (TextView) itemView.findViewById(R.id.versionInfo);
            idfor = (TextView)itemView.findViewById(R.id.idforreport);
            cardView = (CardView)itemView.findViewById(R.id.card);

        }
    }


}
