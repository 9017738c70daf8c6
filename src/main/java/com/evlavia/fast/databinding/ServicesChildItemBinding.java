/*
 * Shows one child row's name: setChildName stores the text and schedules a rebind, and bind()
 * copies it into childText, where null shows as empty. selectImage is public and is never set
 * here, and no fields are watched.
 */
package com.evlavia.fast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.evlavia.fast.R;

/** Binding of services_child_item: one row of a server group. */
public class ServicesChildItemBinding extends BoundLayout {
    public final ImageView selectImage;
    private final TextView childText;
    private String childName;

    public ServicesChildItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        selectImage = root.findViewById(R.id.selectImage);
        childText = root.findViewById(R.id.childText);
        invalidateAll();
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
        invalidateAll();
    }

    @Override
    void bind() {
        childText.setText(childName);
    }
}
