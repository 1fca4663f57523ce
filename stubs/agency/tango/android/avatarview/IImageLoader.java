// Stand-in for the avatarview library's IImageLoader (not served): puts a picture in an AvatarView, with a placeholder
// until it loads; the app's PicassoLoader implements it.
package agency.tango.android.avatarview;

import agency.tango.android.avatarview.views.AvatarView;

public interface IImageLoader {

    void loadImage(AvatarView avatarView, AvatarPlaceholder avatarPlaceholder, String avatarUrl);

    // the placeholder shows the name's initial at the text size the app's own placeholder uses
    default void loadImage(AvatarView avatarView, String avatarUrl, String name) {
        loadImage(avatarView, new AvatarPlaceholder(name, 30), avatarUrl);
    }
}
