/*
 * Shows one server group's row: setService stores a ChoiceCityInfo and schedules a rebind, and
 * bind() writes its display name and flag. The other views are public and are not changed here.
 */
package com.evlavia.fast.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import app.config.FlagBindings;
import app.model.ChoiceCityInfo;

import com.evlavia.fast.R;

/** Binding of services_item: one server group's name and flag. */
public class ServicesItemBinding extends BoundLayout {
    public final LinearLayout itemLayout;
    public final FrameLayout groupOfWithChild;
    public final ImageView arrowImage;
    public final ImageView selectImage;
    private final ImageView flagImage;
    private final TextView nameText;
    private ChoiceCityInfo service;

    public ServicesItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        // The root is cast, not looked up, so services_item must have a LinearLayout at its root.
        itemLayout = (LinearLayout) root;
        groupOfWithChild = root.findViewById(R.id.groupOfWithChild);
        arrowImage = root.findViewById(R.id.arrowImage);
        selectImage = root.findViewById(R.id.selectImage);
        flagImage = root.findViewById(R.id.flagImage);
        nameText = root.findViewById(R.id.nameText);
        invalidateAll();
    }

    public ChoiceCityInfo getService() {
        return service;
    }

    public void setService(ChoiceCityInfo service) {
        this.service = service;
        invalidateAll();
    }

    @Override
    void bind() {
        // Until a service is set, the row keeps what the layout shows.
        if (service == null) return;
        // getCityName gives the bare name for default entries and 'nation - name' for the others.
        nameText.setText(service.getCityName());
        FlagBindings.setCountryFlag(flagImage, service);
    }
}
