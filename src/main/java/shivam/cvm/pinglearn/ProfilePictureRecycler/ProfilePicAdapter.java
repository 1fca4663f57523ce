/*
 * Shows avatar pictures in rows of two for a RecyclerView, taking the left picture from the first
 * url list and the right one from the second. Tapping either picture passes its url to
 * ProfilePic.selection. The row count follows the first list, so a second list that is one shorter
 * leaves the last row with an empty right slot.
 */
package shivam.cvm.pinglearn.ProfilePictureRecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pinglearn.R;

import java.util.ArrayList;

import shivam.cvm.pinglearn.ProfilePic;

public class ProfilePicAdapter extends RecyclerView.Adapter<ProfilePicAdapter.ViewHolder> {

    /**
     * The context is used both to inflate rows and to start Glide loads.
     */
    private Context context;
    private ArrayList<String> avatarUrls1, avatarUrls2;
    private ProfilePic profilePic;

    public ProfilePicAdapter(Context context, ArrayList<String> avatarUrls1, ArrayList<String> avatarUrls2, ProfilePic profilePic) {
        this.context = context;
        this.avatarUrls1 = avatarUrls1;
        this.avatarUrls2 = avatarUrls2;
        this.profilePic = profilePic;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.profile_pic_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder.avatar1, avatarUrls1.get(position));
        // Example: with 5 urls in the first list and 4 in the second, rows 0 to 3 show two
        // pictures each, and row 4 hides its right picture.
        if (position < avatarUrls2.size()) {
            holder.avatar2.setVisibility(View.VISIBLE);
            bind(holder.avatar2, avatarUrls2.get(position));
        } else {
            // INVISIBLE rather than GONE keeps the slot's space, so the left picture does not
            // shift inside its row.
            holder.avatar2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The click listener is set again on every bind, so a recycled view always reports the url it
     * now shows and not the url of an earlier row.
     */
    private void bind(ImageView imageView, final String url) {
        Glide.with(context).load(url).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profilePic.selection(url);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the first list only.
        return avatarUrls1.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar1, avatar2;

        ViewHolder(View itemView) {
            super(itemView);
            avatar1 = (ImageView) itemView.findViewById(R.id.avatar1);
            avatar2 = (ImageView) itemView.findViewById(R.id.avatar2);
        }
    }
}
