/*
 * Shows one in-game activity as a dialog with a title, a cover image and an action button. The
 * constructor builds two rounded label drawables of the same 417x198 dp size, one for loading and
 * one for failure. bindData fills the views from an ActivityInfo and keeps its status and id.
 * Tapping the action button always closes the dialog. Only when the status is 2 does it also post
 * act_id to activityReceiveUrl, with a loading dialog shown and a CoinReceiveHandler wrapping an
 * ActivityPlanningCallback.
 */
package com.alvotia.reptilecombat.module.home.activityplanning;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.listeners.NetUtils;
import app.dialog2.LoadingDialogHelper;
import app.home.planning.ActivityPlanningCallback;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.ActivityHandler;
import app.net.handler.CoinReceiveHandler;
import app.drawable.text.LabelDrawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.DialogContainerView;

import java.util.HashMap;

public class ActivityPlanningView extends DialogContainerView implements View.OnClickListener {

    public TextView titleText;
    public ImageView coverImage;
    public TextView actionButton;
    public Drawable loadingDrawable;
    public Drawable failDrawable;

    /**
     * Copied from ActivityInfo.status. onClick sends a request only for 2, and bindData gives 1
     * and 2 the active background.
     */
    public int actionType;
    /**
     * Sent as the act_id parameter when the user claims.
     */
    public int actId;

    public ActivityPlanningView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.view_activity_planning, this);
        this.findViewById(R.id.close).setOnClickListener(this);
        this.findViewById(R.id.receive_btn).setOnClickListener(this);

        // Both drawables share width, height, text size and corner radius. Only their labels
        // differ.
        LabelDrawable.Builder loadingBuilder = LabelDrawable.builder();
        loadingBuilder.width = NetUtils.dpToPx(getContext(), 417.0F);
        loadingBuilder.height = NetUtils.dpToPx(getContext(), 198.0F);
        loadingBuilder.textSizePx = NetUtils.dpToPx(getContext(), 14.0F);
        loadingDrawable = loadingBuilder.buildRoundRect("Loading image",
                getContext().getResources().getColor(R.color.default_text_color),
                NetUtils.dpToPx(getContext(), 5.0F));

        LabelDrawable.Builder failBuilder = LabelDrawable.builder();
        failBuilder.width = NetUtils.dpToPx(getContext(), 417.0F);
        failBuilder.height = NetUtils.dpToPx(getContext(), 198.0F);
        failBuilder.textSizePx = NetUtils.dpToPx(getContext(), 14.0F);
        failDrawable = failBuilder.buildRoundRect("Failed to load image",
                getContext().getResources().getColor(R.color.default_text_color),
                NetUtils.dpToPx(getContext(), 5.0F));

        titleText = this.findViewById(R.id.title_text);
        coverImage = this.findViewById(R.id.cover_image);
        actionButton = this.findViewById(R.id.receive_btn);

        // The loading label shows until bindData replaces it.
        coverImage.setImageDrawable(loadingDrawable);
    }

    /**
     * For a null ActivityInfo, actionType and actId keep their earlier values (0 on a fresh view),
     * so a click then sends no request.
     */
    public void bindData(ActivityHandler.ActivityInfo activityInfo) {
        if (activityInfo == null) {
            setFail("");
            return;
        }

        actionType = activityInfo.status;
        actId = activityInfo.id;

        titleText.setText(activityInfo.title);
        // A null btnText keeps the label the layout provides.
        if (activityInfo.btnText != null) {
            actionButton.setText(activityInfo.btnText);
        }

        // A null URL shows the failure label at once. Otherwise Picasso shows the loading label
        // while it fetches and the failure label on error; the null callback means nothing is
        // notified.
        if (activityInfo.imageUrl == null) {
            coverImage.setImageDrawable(failDrawable);
        } else {
            RequestCreator requestCreator = Picasso.with(getContext()).load(activityInfo.imageUrl);
            requestCreator.placeholder(loadingDrawable);
            requestCreator.error(failDrawable);
            requestCreator.into(coverImage, null);
        }


        // Only the background changes. The button stays clickable for every status, and onClick
        // decides what happens.
        if (activityInfo.status == 1 || activityInfo.status == 2) {
            actionButton.setBackgroundResource(R.drawable.activity_planning_bottom_bar_lunch_bg);
        } else {
            actionButton.setBackgroundResource(R.drawable.activity_planning_bottom_bar_disable_bg);
        }

    }


    /**
     * The info argument is not used; only the failure image is shown.
     */
    public void setFail(String info) {
        coverImage.setImageDrawable(failDrawable);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: {
                dismissDialog();
                break;
            }
            case R.id.receive_btn: {
                // The dialog is closed before the claim request, so the loading dialog appears
                // after this view is gone.
                final int status = actionType;
                this.dismissDialog();

                if (status == 2) {//领取
                    //启动网络请求
                    final LoadingDialogHelper loadingDialog = new LoadingDialogHelper();

                    loadingDialog.show(getContext(), null, true);

                    final ActivityPlanningCallback callback = new ActivityPlanningCallback(this, loadingDialog);

                    HashMap<String, String> dataMap = new HashMap<>();
                    // The id is sent as decimal text; for example, actId 7 becomes "7".
                    dataMap.put("act_id", String.valueOf(actId));
                    NetworkClient.post(ApiConfig.activityReceiveUrl, dataMap, new CoinReceiveHandler(callback));
                }
                break;
            }
            default: {
            }
        }
    }
}
