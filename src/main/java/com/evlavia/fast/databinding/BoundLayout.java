package com.evlavia.fast.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What every binding of the data-binding plugin does, written once: a change of a variable or of
 * a watched field marks the binding dirty and asks for a rebind.
 */
abstract class BoundLayout extends ViewDataBinding {
    private boolean dirty;

    BoundLayout(DataBindingComponent component, View root, int fieldCount) {
        super(component, root, fieldCount);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        bind();
    }

    abstract void bind();
}
