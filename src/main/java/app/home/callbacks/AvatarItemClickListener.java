/*
 * Handles a tap on an avatar item by moving the single "in use" marker to the tapped row and
 * applying that avatar. The marker view is kept in avatarView.selectedIcon, which each click reads
 * to hide the old marker and then overwrites.
 */
package app.home.callbacks;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.module.home.AvatarModifyView;

public class AvatarItemClickListener implements OnItemClickListener {
    public final AvatarModifyView avatarView;

    public AvatarItemClickListener(AvatarModifyView avatarView) {
        this.avatarView = avatarView;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ImageView iv = avatarView.selectedIcon;
        // On the first click no marker is stored yet, so there is nothing to hide.
        if (iv != null) {
            iv.setVisibility(View.INVISIBLE);
        }
        avatarView.selectedIcon = view.findViewById(R.id.iv_using);
        avatarView.selectedIcon.setVisibility(View.VISIBLE);
        avatarView.updateAvatar(avatarView.avatarAdapter.avatarItems.get(position), false, false);
    }
}
