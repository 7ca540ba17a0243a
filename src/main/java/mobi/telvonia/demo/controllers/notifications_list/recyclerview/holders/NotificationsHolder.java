/*
 * Row holder for one notification, filled in through the NotificationItemView setters. The
 * constructor binds the views with ButterKnife and applies colors, text scales and fonts once, so
 * showing a new item only changes the content. setTags builds one Material chip for each tag id
 * that matches a CategoryCoupon stored in Realm and colors it with that coupon's color.
 * setImageUrl loads the photo with Glide and hides the view on failure. setDate posts its text
 * change to the UI thread through the MainActivity context.
 */
package mobi.telvonia.demo.controllers.notifications_list.recyclerview.holders;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import mobi.telvonia.demo.activities.main.MainActivity;
import mobi.telvonia.demo.controllers.category_coupons.list.j.CategoryCoupon;
import mobi.telvonia.demo.controllers.notifications_list.NotificationsPresenter;
import mobi.telvonia.demo.utils.ViewUtils;
import mobi.telvonia.music360.R;

public class NotificationsHolder extends RecyclerView.ViewHolder implements NotificationItemView {

    static {
        new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("mobi-PL"));
    }

    @BindView(R.id.notifications_image)
    protected ImageView photo;

    @BindView(R.id.notifications_title)
    protected TextView title;

    @BindView(R.id.notifications_description)
    protected TextView description;

    @BindView(R.id.notifications_text_expired)
    protected TextView date;

    @BindView(R.id.notifications_divider)
    protected View divider;

    @BindView(R.id.notifications_container)
    protected LinearLayout container;

    @BindView(R.id.notifications_color_container)
    protected LinearLayout containerColor;

    @BindView(R.id.notification_chip_group)
    protected ChipGroup chipGroup;

    /**
     * Must be a MainActivity, because setDate casts it to post work to the UI thread.
     */
    private Context context;

    /**
     * Glide target of the latest image request, kept so the next setImageUrl call can cancel it;
     * null before the first load.
     */
    private SimpleTarget<Drawable> imageTarget;

    public NotificationsHolder(View view, Context context, NotificationsPresenter presenter) {
        super(view);
        ButterKnife.bind(this, view);

        this.context = context;

        // Styling runs once per holder here, not on each bind, so it carries over when the holder
        // is recycled for another item.
        containerColor.setBackgroundColor(ViewUtils.getColor(itemView.getContext(), ViewUtils.AppColor.kolor2));
        ViewUtils.setTextScale(itemView.getContext(), 1.0f, title, description);
        ViewUtils.setTextScale(itemView.getContext(), 0.85f, date);
        ViewUtils.applyFontStyle(ViewUtils.FontStyle.bold, title);
        ViewUtils.applyFontStyle(ViewUtils.FontStyle.light, date);
        ViewUtils.applyFontStyle(ViewUtils.FontStyle.regular, description);
        ViewUtils.applyDefaultFont(itemView.getContext(), title, description, date);
        divider.setBackgroundColor(ViewUtils.getColor(itemView.getContext(), ViewUtils.AppColor.primaryColor));

        // Starts empty; setTags fills it for each item.
        chipGroup.removeAllViews();
    }

    @Override
    public void setTags(List<Integer> tagIds) {
        // Removes the chips left from the item this recycled holder showed before, so tags do not
        // pile up across binds.
        chipGroup.removeAllViews();

        // tagIds must not be null. An empty list leaves the group empty.
        for (Integer tagId : tagIds) {
            Chip chip = new Chip(itemView.getContext());

            // Each tag opens its own Realm instance, and the loop body closes it after the chip is
            // handled.
            Realm realm = Realm.getDefaultInstance();

            // The lookup runs inside a write transaction that is committed right after the query.
            realm.beginTransaction();

            RealmQuery<CategoryCoupon> query = realm.where(CategoryCoupon.class);
            query.equalTo("id", tagId);
            // findFirst gives null when no coupon has this id; the tag then gets no chip, so the
            // row can show fewer chips than there are tag ids.
            CategoryCoupon categoryCoupon = query.findFirst();

            realm.commitTransaction();

            if (categoryCoupon != null) {
                chip.setText(categoryCoupon.getName());

                // All four states map to the same coupon color, so the chip looks the same whether
                // enabled, disabled, unchecked or pressed.
                int[][] states = {
                        {android.R.attr.state_enabled},
                        {-android.R.attr.state_enabled},
                        {-android.R.attr.state_checked},
                        {android.R.attr.state_pressed}};

                int[] colors = {categoryCoupon.getColor(), categoryCoupon.getColor(), categoryCoupon.getColor(), categoryCoupon.getColor()};

                chip.setChipBackgroundColor(new ColorStateList(states, colors));
                chip.setChecked(true);
                // The height is set here and again through the layout params after addView,
                // because the chip only has params once the group has added it.
                chip.setHeight((int) itemView.getContext().getResources().getDimension(R.dimen.notification_chip_height));
                chip.setPadding((int) itemView.getContext().getResources().getDimension(R.dimen.notification_chip_padding_sides),
                        (int) itemView.getContext().getResources().getDimension(R.dimen.notification_chip_padding),
                        (int) itemView.getContext().getResources().getDimension(R.dimen.notification_chip_padding_sides),
                        (int) itemView.getContext().getResources().getDimension(R.dimen.notification_chip_padding));
                chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.notification_chip_text));
                chip.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // The radius is given in pixels, not dp.
                chip.setChipCornerRadius(15);

                chipGroup.addView(chip);

                // getLayoutParams returns the params the ChipGroup assigned in addView, so this
                // step must come after addView.
                ViewGroup.LayoutParams layoutParams = chip.getLayoutParams();
                layoutParams.height = (int) itemView.getContext().getResources().getDimension(R.dimen.notification_chip_height);
                chip.setLayoutParams(layoutParams);

                ViewUtils.applyFontStyle(ViewUtils.FontStyle.light, chip);
                ViewUtils.applyDefaultFont(itemView.getContext(), chip);

                chip.invalidate();
                chip.requestLayout();
            }
            // The instance is closed whether or not a coupon was found for this tag.
            realm.close();
        }
    }

    @Override
    public void setImageUrl(String url) {
        // On success the image is shown. On failure the image view is hidden, so the row has no
        // empty photo area. The request for the item this row showed before is cleared first.
        Glide.with(photo.getContext()).clear(imageTarget);
        // The new target is stored so the next call can clear this request before it starts its
        // own.
        imageTarget = Glide
                .with(photo.getContext())
                .load(url)
                .apply(new RequestOptions().centerCrop())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        photo.setVisibility(View.VISIBLE);
                        photo.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The superclass is called first, and then the photo view is removed from
                        // the layout.
                        super.onLoadFailed(errorDrawable);
                        photo.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void setDescription(String text) {
        description.setText(text);
    }

    @Override
    public void setDate(String text) {
        ((MainActivity) context).runOnUiThread(() -> {
            // date is null once the binding's unbind has run, so a late run on the UI thread skips
            // the update. The label is the notification_date_text string, then one space, then the
            // given text.
            if (date != null)
                date.setText(container.getContext().getString(R.string.notification_date_text) + " " + text);
        });
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void clearItemAnimation() {
        // Cancels any animation that startItemAnimation started on the container.
        container.clearAnimation();
    }

    @Override
    public void startItemAnimation(AlphaAnimation animation) {
        container.startAnimation(animation);
    }
}
