/*
 * Wraps a promo prompt in one of two modes. SINGLE shows one campaign's offer with accept, decline
 * and later buttons; MULTI hides decline and relabels accept to point at the full list. The button
 * listeners call back into acceptPromo, declinePromo or markShownToday. In SINGLE mode the first
 * two start a PromoActivationTask, which reads this dialog's activity and event and drives its
 * loading screen.
 */
package enc.dallas.krypto.promo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.emoji.AppDialog;
import com.rensario.encchat.ui.screen.LoadingScreen;

import enc.dallas.krypto.activation.PaymentScreenFragment;

public class PromoDialog extends AppDialog {
    /**
     * Public so the click listeners can notify it; it may stay null.
     */
    public PromoListener listener;
    Activity activity;
    private LoadingScreen progressHelper;
    PromoCampaign event;
    private DialogMode mode;

    public PromoDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.mode = DialogMode.MULTI;
        // mode is set before setupViews because setupViews branches on it; the single constructor
        // likewise sets event first, because its offer is read there.
        setupViews();
    }

    public PromoDialog(Activity activity, PromoCampaign singleEvent) {
        super(activity);
        this.activity = activity;
        this.event = singleEvent;
        this.mode = DialogMode.SINGLE;
        setupViews();
    }

    private void setupViews() {
        this.dialog.setContentView(R.layout.dialog_promo_event);
        // Not cancelable, so back presses and outside touches do not close it.
        this.dialog.setCancelable(false);
        TextView cancelView = (TextView) this.dialog.findViewById(R.id.btn_cancel);
        TextView acceptView = (TextView) this.dialog.findViewById(R.id.btn_accept);
        View centerLine = this.dialog.findViewById(R.id.line_center);
        TextView contentView = (TextView) this.dialog.findViewById(R.id.tv_content);
        TextView laterBtn = (TextView) this.dialog.findViewById(R.id.tv_later);

        if (mode == DialogMode.MULTI) {
            centerLine.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            acceptView.setText(R.string.button_view);
        } else {
            String offer = this.event.getOfferMessage();
            // An empty offer leaves the layout's default text in place.
            if (!offer.isEmpty()) {
                contentView.setText(offer);
            }
        }

        laterBtn.setOnClickListener(new LaterClickListener(this));
        cancelView.setOnClickListener(new DeclineClickListener(this));
        acceptView.setOnClickListener(new AcceptClickListener(this));
    }

    final void markShownToday() {
        PromoEvents promoEvents = new PromoEvents();
        promoEvents.setLastShownMillis(activity, System.currentTimeMillis());
    }

    final void acceptPromo() {
        if (mode == DialogMode.SINGLE) {
            PromoActivationTask activationTask = new PromoActivationTask(this);
            activationTask.execute(PromoAction.ACCEPT);
        } else {
            // In MULTI mode, accept opens the campaign list on the main screen, or the trial
            // extension flow from the payment screen; other hosts get no action.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showNotificationFragment();
            }
            if (activity instanceof PaymentScreenFragment) {
                PromoEvents promoEvents = new PromoEvents();
                promoEvents.openTrialExtension(activity);
            }
        }
    }

    final void declinePromo() {
        // Decline reaches the server only for a single campaign; in MULTI mode the button is
        // hidden anyway.
        if (mode != DialogMode.MULTI) {
            PromoActivationTask activationTask = new PromoActivationTask(this);
            activationTask.execute(PromoAction.DECLINE);
        }
    }

    final void showProgress() {
        // The loading screen is created once and reused across calls; hideProgress does nothing if
        // it was never shown.
        if (progressHelper == null) {
            this.progressHelper = new LoadingScreen(activity);
            progressHelper.disableCancelOnTouchOutside();
        }
        progressHelper.showDialog();
    }

    final void hideProgress() {
        if (progressHelper != null)
            progressHelper.dismissDialog();
    }

    public void setListener(PromoListener listener) {
        this.listener = listener;
    }
}
