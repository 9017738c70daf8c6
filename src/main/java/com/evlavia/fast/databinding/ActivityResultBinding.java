/*
 * Looks up the result screen's views once and sends back-button taps to the activity given by
 * setActivity, so a tap before that does nothing. No fields are watched and bind() draws nothing,
 * so invalidateAll only schedules an empty rebind.
 */
package com.evlavia.fast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import com.evlavia.fast.R;
import com.evlavia.fast.ui.result.ResultActivity;

/** Binding of activity_result: the state image, the ad's place and the way back. */
public class ActivityResultBinding extends BoundLayout {
    public final ImageView stateImage;
    public final LinearLayout adLayout;
    public final ImageView resultPlaceHolderImg;
    private ResultActivity activity;

    public ActivityResultBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        stateImage = root.findViewById(R.id.stateImage);
        adLayout = root.findViewById(R.id.adLayout);
        resultPlaceHolderImg = root.findViewById(R.id.resultPlaceHolderImg);
        root.findViewById(R.id.backButton).setOnClickListener(v -> {
            if (activity != null) activity.finish();
        });
        invalidateAll();
    }

    public ResultActivity getActivity() {
        return activity;
    }

    public void setActivity(ResultActivity activity) {
        this.activity = activity;
        invalidateAll();
    }

    @Override
    void bind() {
    }
}
