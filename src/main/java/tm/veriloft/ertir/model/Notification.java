/*
 * Shows a notification as a list row and carries it between components as a Parcelable. Jackson
 * maps the JSON "type" key to notificationType, which bindView uses to choose the row's title and
 * icon, while the read flag, timestamp and title come from BaseType. The parcel holds BaseType's
 * fields first and notificationType last, so writeToParcel and the Parcel constructor must keep
 * that order.
 */
package tm.veriloft.ertir.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.util.DateUtil;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Notification extends BaseType implements Parcelable {
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @JsonProperty("type")
    private String notificationType;

    public Notification() {
    }

    public String getNotificationType() {
        return notificationType;
    }

    public Notification setNotificationType(String notificationType) {
        this.notificationType = notificationType;
        return this;
    }

    @Override
    public int getType() {
        return R.id.notifications;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_notification;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder) {
        super.bindView(holder);

        ViewHolder vh = (ViewHolder) holder;
        Context context = vh.icon.getContext();
        int iconRes, titleRes;

        int primaryColor = context.getResources().getColor(R.color.primary);
        int whiteColor = Color.WHITE;

        // A switch on a String throws NullPointerException when notificationType is null; any
        // value not listed falls back to the generic notification icon and title.
        switch (getNotificationType()) {
            case "blogs":
                titleRes = R.string.blog_blogs;
                iconRes = R.drawable.ic_blog;
                break;
            case "pikirler":
                iconRes = R.drawable.ic_forum_dark;
                titleRes = R.string.pikirler_title;
                break;
            case "users":
                iconRes = R.drawable.ic_person;
                titleRes = R.string.users_title;
                break;
            default:
                iconRes = R.drawable.ic_notifications_dark;
                titleRes = R.string.notifications_notification;
                break;
        }

        Drawable mDrawable = context.getResources().getDrawable(iconRes);
        if (mDrawable != null) {
            // Wrapping lets DrawableCompat.setTint take effect on older platform versions; mutate
            // keeps the tint to this row, not every icon loaded from the same resource.
            mDrawable = DrawableCompat.wrap(mDrawable.mutate());
            // Read rows get a primary-tinted icon on a clear background and a normal message, and
            // unread rows invert this with a white icon on the primary color and a bold message.
            // Both branches set every one of these properties, so a recycled row never keeps the
            // other state.
            if (isRead()) {
                DrawableCompat.setTint(mDrawable, primaryColor);
                vh.icon.setImageDrawable(mDrawable);
                vh.icon.setBackgroundColor(Color.TRANSPARENT);
                vh.message.setTypeface(Typeface.DEFAULT);
            } else {
                DrawableCompat.setTint(mDrawable, whiteColor);
                vh.icon.setImageDrawable(mDrawable);
                vh.icon.setBackgroundColor(primaryColor);
                vh.message.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }

        vh.title.setText(titleRes);
        vh.date.setText(DateUtil.getTimeAgo(getTimestamp()));

        // replaceAll treats textToCut as a regular expression and removes every occurrence of it
        // from the title before the title is shown as the message.
        String textToCut = " - \u015fu \u00fderde";
        vh.message.setText(getTitle().replaceAll(textToCut, ""));
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first; the Parcel constructor calls super(in) before it reads
        // notificationType, matching this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.notificationType);
    }

    protected Notification(Parcel in) {
        super(in);
        this.notificationType = in.readString();
    }

    protected static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    // The fields stay package-private so the binder class in this package can assign them.
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.title)
        TextView title;

        @Bind(R.id.message)
        TextView message;

        @Bind(R.id.date)
        TextView date;

        @Bind(R.id.icon)
        ImageView icon;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
