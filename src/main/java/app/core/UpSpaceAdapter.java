/*
 * Shows the activity's dynamicsList as clickable, focusable rows. Each row is a Context2 view
 * built with the activity's themeColor and wrapped in a SourceWrapper, then bound to the list item
 * at its position.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.content.Context;
import android.view.ViewGroup;

import com.elvetix.bt.UpSpaceActivity;

public final class UpSpaceAdapter extends ObservableAdapter implements ServiceLocator {
    public final UpSpaceActivity activity;

    public UpSpaceAdapter(UpSpaceActivity upSpaceActivity) {
        this.activity = upSpaceActivity;
    }

    @Override
    public final Object resolve(Class serviceKey) {
        // Only the exact AdapterService class key resolves; any other key gives null.
        if (serviceKey.equals(AdapterService.class)) {
            return DefaultAdapterService.INSTANCE;
        }
        return null;
    }

    @Override
    public final int getItemCount() {
        // Read live from the activity's list, so every change to the list must be followed by a
        // notify call for the view to match.
        return activity.dynamicsList.size();
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        UtilsKt.checkNotNullParam("getContext(...)", context);
        Context2 itemView = new Context2(context, activity.themeColor);
        itemView.setClickable(true);
        ViewUtils.applyDefaultStyle(itemView);
        SourceWrapper playerWrapper = new SourceWrapper(itemView);
        itemView.setOnFocusChangeListener(new FocusChangeListener(itemView, 1));
        return playerWrapper;
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, final int i) {
        SourceWrapper playerWrapper = (SourceWrapper) viewHolder;
        Context2 itemView = playerWrapper.source;
        final UpSpaceActivity upSpaceActivity = this.activity;
        // Binding passes whether the recycled view has focus right now, and each bind sets a new
        // click handler that replaces the previous one.
        itemView.bind((DynamicTimelineItem) upSpaceActivity.dynamicsList.get(i), itemView.hasFocus());
        itemView.setOnClickListener(new ClickHandler(playerWrapper, upSpaceActivity, 23));
    }
}
