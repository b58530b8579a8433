/*
 * One listener class serves two buttons, chosen by kind: 0 starts HomeSetupActivity and any other
 * value starts PhoneSetupActivity, both from the SetupActivity given to the constructor.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import bzh.fluxtv.player.HomeSetupActivity;
import bzh.fluxtv.player.PhoneSetupActivity;
import bzh.fluxtv.player.SetupActivity;

/** Click handler of the setup screen: opens the home setup or the phone setup. */
public final class SetupClickListener implements View.OnClickListener {

    public final int kind;
    public final SetupActivity activity;

    public SetupClickListener(SetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity serves as the context, so the new screen opens from that activity.
        Context context = this.activity;
        switch (this.kind) {
            case 0: {
                context.startActivity(new Intent(context, HomeSetupActivity.class));
                break;
            }
            default: {
                context.startActivity(new Intent(context, PhoneSetupActivity.class));
                break;
            }
        }
    }
}
