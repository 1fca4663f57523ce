/*
 * Binds parallel string lists, one entry per message, to chat rows. Each row gets its side and
 * bubble colour by sender, its text and time, a status for the student's own messages, and an
 * optional image. The lists are shared with the caller and read by index, so they must stay the
 * same length. Binding the first row asks the hosting context, which must implement
 * LoadEarlierMessages, for older messages; once it answers false, asking stops.
 */
package shivam.cvm.pinglearn.ChatActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pinglearn.R;

import java.io.File;
import java.util.ArrayList;

import shivam.cvm.pinglearn.ImageViewClass;
import shivam.cvm.pinglearn.urls;

/** The chat's rows: the student's messages (messageBy "0") on the right, the tutor's on the left. */
public class RecycleAdapterChat extends RecyclerView.Adapter<RecycleAdapterChat.Row> {

    /** Called when the first row comes into view; returns whether more can come. */
    public interface LoadEarlierMessages {
        boolean onLoadEarlierMessages();
    }

    private final Context context;
    private final LoadEarlierMessages loadEarlier;
    private final ArrayList<String> message, messageBy, sendTime, sendStatus, isSeen, attachment, extension, cloudMessageID;
    /**
     * Turns false once the host reports no earlier messages; after that the first row never asks
     * again.
     */
    private boolean haveMore = true;
    /**
     * Item count at the last ask; starting at -1 makes the first bind of row 0 always ask.
     */
    private int askedAtCount = -1;

    public RecycleAdapterChat(Context context, ArrayList<String> message, ArrayList<String> messageBy,
                              ArrayList<String> sendTime, ArrayList<String> sendStatus, ArrayList<String> isSeen,
                              ArrayList<String> attachment, ArrayList<String> extension, ArrayList<String> cloudMessageID) {
        this.context = context;
        // The cast throws ClassCastException at construction if the context does not implement
        // LoadEarlierMessages.
        this.loadEarlier = (LoadEarlierMessages) context;
        this.message = message;
        this.messageBy = messageBy;
        this.sendTime = sendTime;
        this.sendStatus = sendStatus;
        this.isSeen = isSeen;
        this.attachment = attachment;
        this.extension = extension;
        this.cloudMessageID = cloudMessageID;
    }

    static class Row extends RecyclerView.ViewHolder {
        final LinearLayout row, bubble;
        final ImageView image;
        final TextView text, time, status;

        Row(View v) {
            super(v);
            row = (LinearLayout) v;
            bubble = v.findViewById(R.id.chatBubble);
            image = v.findViewById(R.id.chatImage);
            text = v.findViewById(R.id.chatMessage);
            time = v.findViewById(R.id.chatTime);
            status = v.findViewById(R.id.chatStatus);
        }
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.chat_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Row holder, int position) {
        final String by = messageBy.get(position);
        boolean mine = "0".equals(by);
        holder.row.setGravity(mine ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundColor(ContextCompat.getColor(context, mine ? R.color.chatStudent : R.color.chatTutor));
        holder.text.setText(message.get(position));
        // Empty text hides the text view, as for a message that carries only an attachment.
        holder.text.setVisibility(message.get(position).length() > 0 ? View.VISIBLE : View.GONE);
        holder.time.setText(sendTime.get(position));
        holder.status.setVisibility(mine ? View.VISIBLE : View.GONE);
        // Seen overrides the send status: isSeen "Seen" with sendStatus "Sent" shows Seen.
        holder.status.setText("Seen".equals(isSeen.get(position)) ? "Seen" : sendStatus.get(position));

        final String file = attachment.get(position);
        final String ext = extension.get(position);
        if (file.length() > 0) {
            // A local copy in the sent or received folder is preferred; otherwise the image loads
            // from the remote avatars URL plus the attachment name.
            File local = new File(Environment.getExternalStorageDirectory(),
                    (mine ? "/Pinglearn/Pinglearn Sent/" : "/Pinglearn/Pinglearn Received/") + file + "." + ext);
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(local.exists() ? local.getAbsolutePath() : urls.s3ImageUrlAvatars + "pinglearn/" + file)
                    .placeholder(R.color.chatImage).into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImageViewClass.class);
                    intent.putExtra("by", by);
                    intent.putExtra("attachment", file);
                    intent.putExtra("extension", ext);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.image.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from opening a previous message's image.
            holder.image.setOnClickListener(null);
        }

        // Asked once per first row: a list that grew has a new first row to ask from
        if (position == 0 && haveMore && askedAtCount != getItemCount()) {
            // With 20 rows the ask happens once at count 20; after 20 earlier ones load, the count
            // is 40 and row 0 asks again.
            askedAtCount = getItemCount();
            // Posting to the main looper runs the ask after this bind finishes, since RecyclerView
            // forbids adapter change notifications while it is laying out.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    haveMore = loadEarlier.onLoadEarlierMessages();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return message.size();
    }
}
