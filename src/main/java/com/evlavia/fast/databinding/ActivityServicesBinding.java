/*
 * Forwards taps on backButton to the screen's navigateBack once setActivity has run, and earlier
 * taps are ignored. No views are kept and no fields watched, so the rebind asked for by each set
 * call draws nothing.
 */
package com.evlavia.fast.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.evlavia.fast.R;
import com.evlavia.fast.ui.servers.ServicesActivity;

/** Binding of activity_services: the way back, through the screen's own back. */
public class ActivityServicesBinding extends BoundLayout {
    private ServicesActivity activity;

    public ActivityServicesBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        root.findViewById(R.id.backButton).setOnClickListener(v -> {
            if (activity != null) activity.navigateBack();
        });
        invalidateAll();
    }

    public ServicesActivity getActivity() {
        return activity;
    }

    public void setActivity(ServicesActivity activity) {
        this.activity = activity;
        invalidateAll();
    }

    @Override
    void bind() {
    }
}
