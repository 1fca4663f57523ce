package shivam.cvm.pinglearn.MainContent;

import agency.tango.android.avatarview.AvatarPlaceholder;
import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

import com.squareup.picasso.Picasso;

/**
 * Loads an avatar with Picasso; the placeholder shows until the picture loads and when it fails.
 */
public class PicassoLoader implements IImageLoader {

    @Override
    public void loadImage(AvatarView avatarView, AvatarPlaceholder avatarPlaceholder, String avatarUrl) {
        Picasso.with(avatarView.getContext())
                .load(avatarUrl)
                .placeholder(avatarPlaceholder)
                .error(avatarPlaceholder)
                .into(avatarView);
    }
}
