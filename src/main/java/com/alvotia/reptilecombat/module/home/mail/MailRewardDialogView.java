/*
 * Shows the result of claiming a mail's attachments: on success a horizontal list with one row per
 * attachment, on failure only the given message. Each row is filled by attachment type: coin and
 * diamond rows show an amount and an icon, skin rows load an image with Picasso, and any other
 * type gets a fallback row. The confirm button's clicks are throttled to one per 500 ms and go
 * through finishWithCallback, which dismisses the dialog and then runs the close callback at most
 * once.
 */
package com.alvotia.reptilecombat.module.home.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.listeners.NetUtils;
import app.drawable.text.LabelDrawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.DialogContainerView;
import com.alvotia.reptilecombat.module.net.entity.MailInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint("ViewConstructor")
public class MailRewardDialogView extends DialogContainerView{
    /**
     * May be null; finishWithCallback clears it after the first run, so a later confirm click
     * dismisses again but never repeats the callback.
     */
    public Runnable onCloseCallback;

    public RecyclerView rewardList;
    public TextView messageText;
    public TextView titleText;

    /**
     * mail is read only on success, where mail.annexs becomes the adapter data, so it must be
     * non-null then; message is read only on failure.
     */
    public MailRewardDialogView(Context context, MailInfo mail, boolean isSuccess, String message, @Nullable Runnable onClose) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_dialog_mail_reward, this);

        rewardList = findViewById(R.id.rewardList);
        messageText = findViewById(R.id.messageText);
        titleText = findViewById(R.id.titleText);

        onCloseCallback = onClose;

        // Each branch hides the view the other branch fills, so only the list or only the message
        // is ever visible.
        if (isSuccess) {
            titleText.setText("领取成功");
            messageText.setVisibility(View.GONE);
            rewardList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            rewardList.addItemDecoration(new SpacingDecoration());
            // Rows keep the order of mail.annexs; an empty list gives an empty row area under the
            // success title.
            rewardList.setAdapter(new RewardAdapter(mail.annexs));
        } else {
            titleText.setText("领取失败");
            rewardList.setVisibility(View.GONE);
            messageText.setText(message);
        }
        // 点击确认按钮关闭
        NetUtils.clicks(findViewById(R.id.confirmBtn))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConfirmClickAction(this));
    }

    /**
     * Dismissal comes before the callback, so the callback runs with the dialog already closing.
     */
    public void finishWithCallback() {
        dismissDialog();
        if (onCloseCallback != null) {
            onCloseCallback.run();
            onCloseCallback = null;
        }
    }

    /**
     * Binds each attachment into the item_drop row layout; convert sets all three row views in
     * every branch because rows are recycled between types.
     */
    public class RewardAdapter extends BaseQuickAdapter<MailInfo.MailAttachment, BaseViewHolder> {
        public RewardAdapter(List<MailInfo.MailAttachment> annexs) {
            super(R.layout.item_drop, annexs);
        }

        @Override
        public void convert(BaseViewHolder helper, MailInfo.MailAttachment annex) {
            // A recycled row drops the skin image load of its previous item.
            Picasso.with(MailRewardDialogView.this.getContext()).cancelRequest((ImageView) helper.getView(R.id.itemIcon));
            // Example: an attachment with type 2 and diamond 50 shows "50" beside the diamond
            // icon; type 3 shows a skin, and anything else falls to default.
            switch (annex.type) {
                case 1: // coin
                    helper.setText(R.id.itemCount, String.valueOf(annex.coin));
                    helper.setImageResource(R.id.itemIcon, R.drawable.ic_coin);
                    helper.setText(R.id.itemName, "金币");
                    break;

                case 2: // diamond
                    helper.setText(R.id.itemCount, String.valueOf(annex.diamond));
                    helper.setImageResource(R.id.itemIcon, R.drawable.ic_diamond);
                    helper.setText(R.id.itemName, "钻石");
                    break;

                case 3: // skin
                    String skinName = "皮肤";
                    // With a URL, Picasso shows a labelled 70dp rounded placeholder while loading
                    // and the error drawable if loading fails; without one, the error drawable is
                    // set at once.
                    if (!TextUtils.isEmpty(annex.imgurl)) {
                        LabelDrawable.Builder loading = LabelDrawable.builder();
                        loading.width = NetUtils.dpToPx(MailRewardDialogView.this.getContext(), 70);
                        loading.height = NetUtils.dpToPx(MailRewardDialogView.this.getContext(), 70);
                        loading.radius = NetUtils.dpToPx(MailRewardDialogView.this.getContext(), 10);
                        loading.color = getResources().getColor(R.color.game_button_background);
                        Picasso.with(MailRewardDialogView.this.getContext())
                                .load(annex.imgurl)
                                .placeholder(loading.build("正在加载图片",
                                        MailRewardDialogView.this.getContext().getResources().getColor(R.color.game_coin_color),
                                        NetUtils.dpToPx(MailRewardDialogView.this.getContext(), 5)))
                                .error(createErrorDrawable())
                                .into((ImageView) helper.getView(R.id.itemIcon), null);
                    } else {
                        ((ImageView)helper.getView(R.id.itemIcon)).setImageDrawable(createErrorDrawable());
                    }
                    // An empty or null name keeps the generic skin label set above.
                    if (!TextUtils.isEmpty(annex.name)) {
                        skinName = annex.name;
                    }
                    helper.setText(R.id.itemName, skinName);
                    // Skins carry no amount, so the count is blanked rather than left showing a
                    // recycled coin or diamond value.
                    helper.setText(R.id.itemCount,"");
                    break;

                // Unknown types still fill all three views, so a recycled row never keeps an
                // earlier item's icon or text.
                default:
                    helper.setImageDrawable(R.id.itemIcon, createErrorDrawable());
                    helper.setText(R.id.itemCount, "");
                    helper.setText(R.id.itemName, "未知附件类型");
            }
        }

        /**
         * 创建图片加载失败时显示的 Drawable
         */
        public final Drawable createErrorDrawable() {
            // Builds a new drawable on each call, with the same size, radius and colors as the
            // loading placeholder, so a failed load keeps the row's layout.
            LabelDrawable.Builder builder = LabelDrawable.builder();
            builder.width = NetUtils.dpToPx(MailRewardDialogView.this.getContext(), 70);
            builder.height = NetUtils.dpToPx(MailRewardDialogView.this.getContext(), 70);
            builder.radius = NetUtils.dpToPx(MailRewardDialogView.this.getContext(), 10);
            builder.color = getResources().getColor(R.color.game_button_background);
            return builder.build("Failed to load image",
                    MailRewardDialogView.this.getContext().getResources().getColor(R.color.game_coin_color),
                    NetUtils.dpToPx(MailRewardDialogView.this.getContext(), 5));
        }
    }

    /**
     * Forwards each click that passes the throttle to finishWithCallback on the dialog it was
     * given.
     */
    public final class ConfirmClickAction implements Action1<Void> {
        public MailRewardDialogView dialog;

        public ConfirmClickAction(MailRewardDialogView dialog) {
            this.dialog = dialog;
        }

        @Override
        public void call(Void aVoid) {
            dialog.finishWithCallback();
        }
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Converted from dp once, when the decoration is created.
         */
        public int spacing = NetUtils.dpToPx(getContext(), 20); // 20dp

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example with three items: positions 0 and 1 get a 20dp right offset and position 2
            // gets none, so there is spacing only between rows.
            int position = parent.getChildAdapterPosition(view);
            if (position != parent.getAdapter().getItemCount() - 1) {
                outRect.right = spacing; // 最后一个元素右侧无间距
            }
        }
    }

}
