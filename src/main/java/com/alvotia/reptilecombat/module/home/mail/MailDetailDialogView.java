/*
 * Shows a single mail as a dialog: its title, its body when there is one, a horizontal list of
 * attachments, and a confirm button. The button's label, background and action depend on whether
 * the mail has attachments and whether they were already rewarded. Everything is built in the
 * constructor from the MailInfo. The MailView is kept only so the receive action can pass the mail
 * to its claimAttachment. Button clicks come through NetUtils.clicks, throttled to one per 500 ms
 * and handled on the Android main thread.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.listeners.NetUtils;
import app.drawable.text.LabelDrawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.DialogContainerView;
import com.alvotia.reptilecombat.module.net.entity.MailInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The only constructor takes a mail and a MailView, so this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class MailDetailDialogView extends DialogContainerView {

    /**
     * Used only by ReceiveAction to claim the mail's attachments.
     */
    public MailView mailView;

    public MailDetailDialogView(Context context, MailInfo mailInfo, MailView mailView) {
        super(context);
        this.mailView = mailView;

        LayoutInflater.from(context).inflate(R.layout.view_mail_detail_dialog, this);

        ((TextView) this.findViewById(R.id.detail_title)).setText(mailInfo.title);
        TextView detail_content = this.findViewById(R.id.detail_content);
        // A null or empty body hides the text view rather than leaving a blank gap.
        if (TextUtils.isEmpty(mailInfo.content)) {
            detail_content.setVisibility(View.GONE);
        } else {
            detail_content.setVisibility(View.VISIBLE);
            detail_content.setText(mailInfo.content);
        }
        //如果没有附件占用8行，有附件占用3行
        if (mailInfo.hasAnnexes()) {
            detail_content.setMaxLines(3);
        } else {
            detail_content.setMaxLines(8);
        }

        // Whether the list shows depends on the list itself. hasAnnexes() decides only the line
        // limit and the button state.
        List<MailInfo.MailAttachment> annexs = mailInfo.annexs;
        RecyclerView dialogRecyclerView = this.findViewById(R.id.attachment_group);
        if (annexs == null || annexs.isEmpty()) {
            dialogRecyclerView.setVisibility(View.GONE);
        } else {
            dialogRecyclerView.setVisibility(View.VISIBLE);

            // A horizontal row in the normal order, not reversed.
            dialogRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            dialogRecyclerView.addItemDecoration(new AttachmentSpacingDecoration());

            AttachmentAdapter attachmentAdapter = new AttachmentAdapter(annexs);
            dialogRecyclerView.setAdapter(attachmentAdapter);
        }

        TextView confirmButton = this.findViewById(R.id.confirm_btn);

        if (!mailInfo.hasAnnexes()) {
            //没有附件
            confirmButton.setText("I got it");
            confirmButton.setBackgroundResource(R.drawable.bg_button_active);
            // throttleFirst lets the first tap in each 500 ms window through and drops the rest;
            // for example, taps at 0, 200 and 600 ms pass at 0 and 600.
            NetUtils.clicks(confirmButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new GotItAction(this));
        } else if (mailInfo.rewarded) {
            //有附件且已领取状态
            confirmButton.setText("Received");
            confirmButton.setBackgroundResource(R.drawable.bg_button_disabled);
            NetUtils.clicks(confirmButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ReceivedCloseAction(this));
        } else {
            //有附件且未领取状态
            confirmButton.setText("Receive");
            confirmButton.setBackgroundResource(R.drawable.bg_button_active);
            NetUtils.clicks(confirmButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ReceiveAction(this, mailInfo));
        }
    }

    public class AttachmentSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * 20 dp, converted once when the decoration is created.
         */
        public int spacing = NetUtils.dpToPx(getContext(), 20.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // 获取子视图的位置
            int itemCount = parent.getAdapter().getItemCount(); // 获取适配器项的数量

            // Every item except the last gets the gap on its right side. For example, three
            // attachments get gaps after the first and second items only.
            if (position != itemCount - 1) {
                outRect.right = spacing; // 设置右边的间距
            }
        }
    }

    /**
     * Each row receives an attachment's amount, icon and name. Unknown types keep the default name
     * and show the failure drawable.
     */
    public class AttachmentAdapter extends BaseQuickAdapter<MailInfo.MailAttachment, BaseViewHolder> {
        public AttachmentAdapter(List<MailInfo.MailAttachment> data) {
            super(R.layout.list_mail_attachment, data);
        }

        /**
         * Type 1 shows the coin count, type 2 the diamond count, and type 3 a skin image loaded by
         * URL with the item's name or "Skin". Any other type falls to the default branch.
         */
        @Override
        public void convert(@NotNull BaseViewHolder helper, MailInfo.MailAttachment item) {
            // Kept for any type the switch does not recognise.
            String name = "Unknown attachment type";
            switch (item.type) {
                case 1: {
                    //金币
                    helper.setText(R.id.attachment_content, String.valueOf(item.coin));
                    helper.setImageResource(R.id.attachment_img, R.drawable.gold_coin);
                    name = "Coin";
                    break;
                }
                case 2: {
                    //钻石
                    helper.setText(R.id.attachment_content, String.valueOf(item.diamond));
                    helper.setImageResource(R.id.attachment_img, R.drawable.diamond_icon);
                    name = "Diamond";
                    break;
                }
                case 3: {
                    //蛇皮肤
                    if (TextUtils.isEmpty(item.imgurl)) {
                        ((ImageView) helper.getView(R.id.attachment_img)).setImageDrawable(createFailedDrawable());
                    } else {
                        // A new 70x70 dp loading placeholder is built every time a row is bound.
                        RequestCreator requestCreator = Picasso.with(MailDetailDialogView.this.getContext()).load(item.imgurl);
                        LabelDrawable.Builder loadingBuilder = LabelDrawable.builder();
                        loadingBuilder.width = NetUtils.dpToPx(MailDetailDialogView.this.getContext(), 70.0F);
                        loadingBuilder.height = NetUtils.dpToPx(MailDetailDialogView.this.getContext(), 70.0F);
                        loadingBuilder.textSizePx = NetUtils.dpToPx(MailDetailDialogView.this.getContext(), 10.0F);
                        loadingBuilder.strokeColor = MailDetailDialogView.this.getResources().getColor(R.color.default_text_color);
                        requestCreator.placeholder(loadingBuilder.buildRoundRect("Loading picture",
                                MailDetailDialogView.this.getContext().getResources().getColor(R.color.purple),
                                NetUtils.dpToPx(MailDetailDialogView.this.getContext(), 5.0F)));
                        requestCreator.error(createFailedDrawable());
                        final ImageView view = helper.getView(R.id.attachment_img);
                        requestCreator.into(view, null);
                    }
                    if (!TextUtils.isEmpty(item.name)) {
                        name = item.name;
                    } else {
                        name = "Skin";
                    }
                    // Skins have no amount. Setting an empty string clears any text left in a
                    // reused row.
                    helper.setText(R.id.attachment_content, "");
                    break;
                }
                default: {
                    // Clears both the image and the amount, so a reused row shows nothing from a
                    // previous attachment.
                    helper.setImageDrawable(R.id.attachment_img, createFailedDrawable());
                    helper.setText(R.id.attachment_content, "");
                    break;
                }
            }

            helper.setText(R.id.attachment_name, name);
        }

        /**
         * Returns a new drawable on each call, with the same size and colours as the skin
         * placeholder.
         */
        public final Drawable createFailedDrawable() {
            LabelDrawable.Builder failBuilder = LabelDrawable.builder();
            failBuilder.width = NetUtils.dpToPx(MailDetailDialogView.this.getContext(), 70.0F);
            failBuilder.height = NetUtils.dpToPx(MailDetailDialogView.this.getContext(), 70.0F);
            failBuilder.textSizePx = NetUtils.dpToPx(MailDetailDialogView.this.getContext(), 10.0F);
            failBuilder.strokeColor = MailDetailDialogView.this.getResources().getColor(R.color.default_text_color);
            return failBuilder.buildRoundRect("Failed to load image",
                    MailDetailDialogView.this.getContext().getResources().getColor(R.color.purple),
                    NetUtils.dpToPx(MailDetailDialogView.this.getContext(), 5.0F));
        }
    }

    /**
     * Only closes the dialog, the same as ReceivedCloseAction. owner is the dialog that subscribed
     * it.
     */
    public final class GotItAction implements Action1<Void> {

        public MailDetailDialogView owner;

        public GotItAction(MailDetailDialogView owner) {
            this.owner = owner;
        }

        @Override
        public void call(Void aVoid) {
            owner.dismissDialog();
        }
    }

    public final class ReceivedCloseAction implements Action1<Void> {
        public MailDetailDialogView owner;

        public ReceivedCloseAction(MailDetailDialogView owner) {
            this.owner = owner;
        }

        @Override
        public void call(Void aVoid) {
            owner.dismissDialog();
        }
    }

    public final class ReceiveAction implements Action1<Void> {
        public MailDetailDialogView owner;
        public MailInfo mailInfo;


        public ReceiveAction(MailDetailDialogView owner, MailInfo mailInfo) {
            this.owner = owner;
            this.mailInfo = mailInfo;
        }

        @Override
        public void call(Void aVoid) {
            // Passes null as the second argument and closes the dialog right away. Nothing here
            // waits for or shows the claim result.
            owner.mailView.claimAttachment(mailInfo, null);
            owner.dismissDialog();
        }
    }
}
