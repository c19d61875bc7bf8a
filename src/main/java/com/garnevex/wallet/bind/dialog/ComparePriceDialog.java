/*
 * Shows a top-anchored, heavily dimmed dialog with a price-comparison image chosen by the user's
 * carrier, and reports back through a DialogResultCallback. onCreateView inflates the layout and
 * wires the close button. It then configures the dialog window and fills the image through
 * updatePriceImage before returning the view. Touching outside does not cancel it, so the close
 * button is the exit the layout offers. Tapping it logs statistics event 10 and passes ACTION_OPEN
 * to the listener.
 */
package com.garnevex.wallet.bind.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.UserUtils;

public class ComparePriceDialog extends BaseDialogFragment implements View.OnClickListener {

    private View closeButton;
    private ImageView priceImage;
    private int state = 0;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    /**
     * The listener goes into the inherited listener field and must be non-null, because onClick
     * calls it without a check.
     */
    public ComparePriceDialog(DialogResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_compare_price, container);
        closeButton = v.findViewById(R.id.btn_close);
        priceImage = (ImageView) v.findViewById(R.id.img_comp_price);

        closeButton.setOnClickListener(this);

        // The window features below are set inside onCreateView, before the fragment's view is
        // attached to the dialog; requestWindowFeature only takes effect before content is set.
        Window window = getDialog().getWindow();

        // Remove title bar
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        // A transparent window background lets the inflated layout define the dialog's visible
        // shape.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.AnimCompPrice);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // setDimAmount is guarded to API 14 and later; 0.8 darkens the activity behind the
            // dialog to 80 percent.
            window.setDimAmount(0.8f);
        }

        updatePriceImage();
        return v;
    }

    /**
     * Need to select Proper image for different carrier
     */
    private void updatePriceImage() {
        // Zero stands for "no matching carrier", and the image then keeps whatever the layout
        // declared.
        int imageRes = 0;
        String carrier = UserUtils.getInstance().getCarrier();
        // getCarrier must return non-null here, since a switch on a null String throws
        // NullPointerException; any name other than the three listed falls to default.
        switch (carrier) {
            case "移动":
                imageRes = R.drawable.exchange_compare_price_cmcc;
                break;
            case "电信":
                imageRes = R.drawable.exchange_compare_price_ctcc;
                break;
            case "联通":
                imageRes = R.drawable.exchange_compare_price_cucc;
                break;
            default:
                break;
        }
        if (imageRes != 0) {
            priceImage.setImageResource(imageRes);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is wired to this listener; the method reports ACTION_OPEN with
        // this dialog and null data and does not dismiss anything itself.
        if (v == closeButton) {
            new StatisticsPresenter().recordEvent(getActivity(), 10, "");
            listener.onDialogResult(ComparePriceDialog.this, DialogResultCallback.ACTION_OPEN, null);
        }
    }
}
