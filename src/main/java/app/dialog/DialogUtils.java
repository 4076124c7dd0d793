/*
 * Shows popups in two forms. showView centres a caller's view inside a DialogMainView in a
 * full-width PopupDialog, optionally animates it, and reports cancel and dismiss to one
 * CancelCallback. showMessageDialog inflates a fixed layout with a title, a message and up to
 * three buttons, each wired through a 500 ms throttled click stream to an Action1 class that
 * dismisses the dialog and then calls back. Both return without building anything while the app is
 * not in the foreground. The static windowManager and currentView pair is separate from both
 * dialogs and is cleared through dismissView.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.listeners.NetUtils;
import app.display.ScreenMetrics;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.SkApplication;
import com.alvotia.reptilecombat.helper.dialog.DialogMainView;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DialogUtils {
    /**
     * Paired with currentView: dismissView removes the view only when both are set, and resets
     * both to null either way.
     */
    public static WindowManager windowManager;
    public static View currentView;

    /**
     * Shows the view centred in a full-width dialog, animated by animationType. The callback hears
     * both cancel and dismiss.
     */
    public static void showView(@NonNull Context context, @NonNull View view, int animationType, @Nullable DialogUtils.CancelCallback callback) {
        // In the background nothing is built and the callback is never called, so callers can't
        // count on hearing a cancel or dismiss.
        if (!SkApplication.instance.isAppInForeground()) {
            return;
        }

        PopupDialog dialog = new PopupDialog(context, R.style.popup_dialog);

        final DialogMainView dialogMainView = new DialogMainView(context);
        dialogMainView.setOnOutSideClickListener(null);

        // A view can have only one parent, so adding one that is still attached would throw;
        // removeAllViews also empties every sibling from that old parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        // Wrap content plus CENTER_IN_PARENT keeps the view at its own measured size, centred in
        // the content layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        dialogMainView.contentLayout.addView(view, layoutParams);

        // 2: slide in from the bottom, 1: fade and scale in
        if (animationType == 2) {
            // Starts one screen height below its place and slides to offset 0 over 200 ms; on a
            // 2000 px screen it moves up 2000 px.
            Animation animationTransform = new TranslateAnimation(0, 0, ScreenMetrics.getScreenHeight(), 0);
            animationTransform.setDuration(200);
            view.startAnimation(animationTransform);
        } else if (animationType == 1) {
            Animation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
            animationAlpha.setDuration(100);

            // Scales both axes from 0 to 1 about the view's own centre (pivot 0.5, 0.5) while
            // fading in over the same 100 ms; the set's true flag makes both share one
            // interpolator.
            Animation animationScale = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animationScale.setDuration(100);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(animationAlpha);
            animationSet.addAnimation(animationScale);

            view.startAnimation(animationSet);
        }

        // Any animationType other than 1 or 2 arrives here with no animation.
        dialog.setContentView(dialogMainView);
        // An outside touch cancels the dialog, which reaches the callback through CancelListener.
        dialog.setCanceledOnTouchOutside(true);

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A factor of 1.0 gives the full screen width; 0.8 on a 1080 px screen would give 864.
        lp.width = (int) (ScreenMetrics.getScreenWidth() * 1.0f);
        window.setAttributes(lp);
        dialog.show();

        // Runs after show, so the view receives a dialog that is already on screen and can dismiss
        // it itself.
        if (view instanceof DialogAware) {
            ((DialogAware) view).bindDialog(new DialogHolder(dialog));
        }

        //cancelled
        dialog.setOnCancelListener(new CancelListener(callback));
        //dismiss
        dialog.setOnDismissListener(new DismissListener(callback));
    }

    /**
     * Shared by CancelListener and DismissListener, so a single onCancel stands for both events.
     */
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Each text view is hidden when its string is null or empty. Its own button dismisses the
     * dialog before calling back. The first button calls clickCallback, the second
     * onCancelled, and the third onConfirm.
     */
    public static void showMessageDialog(@NonNull Context context, @Nullable String message, @Nullable String title,
                                         @Nullable String button1Text, @Nullable String button2Text, @Nullable String button3Text,
                                         @Nullable ClickCallback clickCallback, @Nullable DialogActions actions) {
        if (!SkApplication.instance.isAppInForeground()) {
            return;
        }

        View viewRoot = LayoutInflater.from(context).inflate(R.layout.view_message_dialog, null);
        TextView messageText = viewRoot.findViewById(R.id.dialog_message);
        TextView titleText = viewRoot.findViewById(R.id.dialog_title);
        TextView button1 = viewRoot.findViewById(R.id.dialog_button1);
        TextView button2 = viewRoot.findViewById(R.id.dialog_button2);
        TextView button3 = viewRoot.findViewById(R.id.dialog_button3);
        // Each view is hidden rather than removed, so a hidden button still gets its click
        // subscription below but cannot be tapped.
        messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        button1.setVisibility(TextUtils.isEmpty(button1Text) ? View.GONE : View.VISIBLE);
        button2.setVisibility(TextUtils.isEmpty(button2Text) ? View.GONE : View.VISIBLE);
        button3.setVisibility(!TextUtils.isEmpty(button3Text) ? View.VISIBLE : View.GONE);
        PopupDialog dialog = new PopupDialog(context, R.style.message_dialog);
        dialog.setContentView(viewRoot);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Shifts the window's y offset by 15 dp, converted to pixels, in the negative direction.
        windowParams.y = -ScreenMetrics.dpToPx(15.0f);
        window.setAttributes(windowParams);
        messageText.setText(message);
        titleText.setText(title);
        button1.setText(button1Text);
        button2.setText(button2Text);
        button3.setText(button3Text);
        // throttleFirst passes the first click and drops others within 500 ms, so taps at 0 and
        // 300 ms call back once; observeOn runs the dismiss and the callback on the main thread.
        NetUtils.clicks(button1).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new ButtonClickAction(dialog, clickCallback));
        NetUtils.clicks(button2).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new SecondaryClickAction(dialog, actions));
        NetUtils.clicks(button3).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new TertiaryClickAction(dialog, actions));
        dialog.show();
    }

    /**
     * Dismisses before calling back, so the callback runs with the dialog already closing; a null
     * callback just dismisses.
     */
    public static final class ButtonClickAction implements Action1<Void> {
        public PopupDialog dialog;
        public ClickCallback callback;

        public ButtonClickAction(PopupDialog dialog, ClickCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void call(Void aVoid) {
            dialog.dismiss();
            if (callback != null) {
                callback.onClick();
            }
        }
    }

    /**
     * Same order as ButtonClickAction, but reports onCancelled.
     */
    public static final class SecondaryClickAction implements Action1<Void> {
        public PopupDialog dialog;
        public DialogActions callback;

        public SecondaryClickAction(PopupDialog dialog, DialogActions callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void call(Void aVoid) {
            dialog.dismiss();
            if (callback != null) {
                callback.onCancelled();
            }
        }
    }

    /**
     * Same order again, reporting onConfirm.
     */
    public static final class TertiaryClickAction implements Action1<Void> {
        public PopupDialog dialog;
        public DialogActions callback;

        public TertiaryClickAction(PopupDialog dialog, DialogActions callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void call(Void aVoid) {
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    /**
     * With nothing set, this only resets both fields.
     */
    public static void dismissView() {
        if (currentView != null && windowManager != null) {
            windowManager.removeView(currentView);
        }
        currentView = null;
        windowManager = null;
    }
}
