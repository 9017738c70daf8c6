/*
 * Looks up the main screen's views once, sends taps to the activity set later, and redraws from
 * the view model on each rebind. Three view-model fields are watched in slots 0 to 2, so a change
 * in any of them marks the binding dirty and reruns bind(). Taps before setActivity are dropped,
 * and nothing is drawn until setViewModel.
 */
package com.evlavia.fast.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import app.config.FlagBindings;
import app.model.ChoiceCityInfo;

import com.evlavia.fast.R;
import com.pages.main.PrivateActivity;
import com.pages.main.PrivateActivityViewModel;

/**
 * Binding of activity_main: the chosen server's name and flag, the connect button's text, and
 * taps on the server row (the server list) and on the connect circle and button, which wait while
 * the VPN is connecting or stopping.
 */
public class ActivityMainBinding extends BoundLayout {
    public final LinearLayout adLayout;
    public final ImageView homeAdPlaceHollder;
    public final ImageView serverArrow;
    private final ImageView flagImage;
    private final TextView serverName;
    private final Button connectButton;
    private final View connectLayout;
    private PrivateActivity activity;
    private PrivateActivityViewModel viewModel;

    public ActivityMainBinding(DataBindingComponent component, View root) {
        // 3 reserves one watch slot for each observable that bind() registers, slots 0 to 2.
        super(component, root, 3);
        adLayout = root.findViewById(R.id.adLayout);
        homeAdPlaceHollder = root.findViewById(R.id.homeAdPlaceHollder);
        serverArrow = root.findViewById(R.id.serverArrow);
        flagImage = root.findViewById(R.id.flagImage);
        serverName = root.findViewById(R.id.serverName);
        connectButton = root.findViewById(R.id.connectButton);
        root.findViewById(R.id.serverLayout).setOnClickListener(v -> {
            if (activity != null) activity.openServices();
        });
        connectLayout = root.findViewById(R.id.connectLayout);
        connectLayout.setOnClickListener(v -> {
            // The circle passes 1 and the button passes 2 to the same method.
            if (activity != null) activity.prepareVpn(1);
        });
        connectButton.setOnClickListener(v -> {
            if (activity != null) activity.prepareVpn(2);
        });
        // Marks the binding dirty so the first frame runs bind(), which does nothing until a view
        // model is set.
        invalidateAll();
    }

    public PrivateActivity getActivity() {
        return activity;
    }

    public void setActivity(PrivateActivity activity) {
        this.activity = activity;
        invalidateAll();
    }

    public PrivateActivityViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(PrivateActivityViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    void bind() {
        // With no view model, the views keep their layout defaults and nothing is watched.
        if (viewModel == null) return;
        ObservableField<ChoiceCityInfo> choice = viewModel.getChoiceInfo();
        // Registered on each bind, so a new view model's fields replace the old ones in the same
        // slots.
        updateRegistration(0, choice);
        updateRegistration(1, viewModel.getButtonText());
        updateRegistration(2, viewModel.getDisconnecting());
        ChoiceCityInfo service = choice.get();
        if (service != null) {
            serverName.setText(service.getCityName());
            FlagBindings.setCountryFlag(flagImage, service);
        }
        connectButton.setText(viewModel.getButtonText().get());
        // Null counts as not disconnecting, so both tap targets stay enabled until the field holds
        // true.
        boolean idle = !Boolean.TRUE.equals(viewModel.getDisconnecting().get());
        connectButton.setEnabled(idle);
        connectLayout.setEnabled(idle);
    }
}
