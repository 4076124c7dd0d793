/*
 * Receives the text result of a coin-receive request on the activity planning screen. showMessage
 * closes the loading dialog first, so the spinner is not left over the result, then shows the
 * message in a dialog with a single OK button.
 */
package app.home.planning;

import androidx.annotation.NonNull;

import app.dialog.DialogUtils;
import app.dialog2.LoadingDialogHelper;
import app.net.handler.CoinReceiveHandler.CoinReceiveListener;

import com.alvotia.reptilecombat.module.home.activityplanning.ActivityPlanningView;

public class ActivityPlanningCallback implements CoinReceiveListener {
    public final ActivityPlanningView planningView;
    public final LoadingDialogHelper presenter;

    public ActivityPlanningCallback(ActivityPlanningView view, LoadingDialogHelper presenter) {
        this.planningView = view;
        this.presenter = presenter;
    }

    @Override
    public void showMessage(@NonNull String message) {
        presenter.dismiss();
        DialogUtils.showMessageDialog(planningView.getContext(), null, message, "OK", null, null, null, null);
    }
}
