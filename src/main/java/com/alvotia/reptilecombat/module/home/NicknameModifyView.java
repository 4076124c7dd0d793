/*
 * Lets the user choose a nickname under their saved avatar. Any edit clears the message line, and
 * submitting trims the text and rejects it locally if it is empty or fails the sensitive word
 * filter. Otherwise it shows a loading dialog and sends the nickname to the server. On success it
 * stores the nickname in UserPrefs, dismisses the dialog and tells the HomeActivity host; on
 * failure it shows the server's message under the field.
 */
package com.alvotia.reptilecombat.module.home;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.adapter.listeners.NetUtils;
import app.dialog2.LoadingDialogHelper;
import app.game.core.data.util.filter.SensitiveWordFilter;
import app.login.store.UserPrefs;
import app.net.handler.UserInfoUpdateHandler;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.widget.HeadIconView;

import java.util.HashMap;

public class NicknameModifyView extends FrameLayout {
    public HeadIconView iconView;
    public EditText nickField;
    public View submitButton;
    public TextView notionText;

    public NicknameModifyView(Context context) {
        super(context);
        initView(context);
    }

    public NicknameModifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_nickname_modify_dialog, this);

        nickField = findViewById(R.id.tv_nick_name);
        iconView = findViewById(R.id.img_head_icon);
        notionText = findViewById(R.id.notion_tv);
        submitButton = findViewById(R.id.submit_btn);

        nickField.addTextChangedListener(new ErrorClearWatcher());
        submitButton.setOnClickListener(new SubmitClickListener());

        nickField.setHint("Give a name");

        // The avatar is read once when the view is built; later changes to the saved user info do
        // not update it.
        iconView.setAvatar(UserPrefs.loadUserInfo().avatar);
    }

    /**
     * Only afterTextChanged does anything, so an error message stays visible until the user edits
     * the field.
     */
    public class ErrorClearWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            notionText.setText("");
        }
    }

    public class SubmitClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Trimming means input made only of spaces counts as empty, and the trimmed value is
            // both sent and stored.
            final String nickString = nickField.getText().toString().trim();
            if (TextUtils.isEmpty(nickString)) {
                notionText.setText("Nickname should be filled");
                return;
            }

            // The filter runs before any request, so rejected names never reach the server.
            if (SensitiveWordFilter.getInstance().isAllowed(nickString)) {

                final LoadingDialogHelper dialogHelper = new LoadingDialogHelper();

                Context context = NicknameModifyView.this.getContext();
                dialogHelper.show(context, null, false);

                // 向服务器请求设置昵称
                UserInfoUpdateHandler.UserInfoUpdateCallback userInfoUpdateCallback = new UserInfoUpdateHandler.UserInfoUpdateCallback() {
                    @Override
                    public void onSuccess() {
                        // The nickname is saved locally only after the server accepts it, so a
                        // failed request leaves the stored name unchanged.
                        UserPrefs.setNickname(nickString);
                        // Dismissed before the host is notified. The cast that follows requires
                        // this view to live inside a HomeActivity.
                        dialogHelper.dismiss();

                        ((HomeActivity)NicknameModifyView.this.getContext()).onNicknameModified();
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // The typed text is kept, so the user can edit it. Editing then clears
                        // this message through ErrorClearWatcher.
                        notionText.setText(errMsg);
                        dialogHelper.dismiss();
                    }
                };

                // Only the nickname key is sent, so no other profile field is part of this update.
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("nickname", nickString);
                NetUtils.updateUserInfo(dataMap, userInfoUpdateCallback);
            } else {
                notionText.setText("There are sensitive words in the nickname, please reset");
            }
        }
    }

}
