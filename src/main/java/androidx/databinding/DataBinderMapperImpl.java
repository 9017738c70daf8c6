/*
 * Maps a layout's id or root tag to the binding class for the five bound layouts, and anything
 * else gets null or 0. getLayoutId turns a root tag into a layout id, and getDataBinder builds the
 * binding for that id from a single root view. The array form and convertBrIdToString always
 * return null.
 */
package androidx.databinding;

import android.view.View;

import com.evlavia.fast.R;
import com.evlavia.fast.databinding.ActivityMainBinding;
import com.evlavia.fast.databinding.ActivityResultBinding;
import com.evlavia.fast.databinding.ActivityServicesBinding;
import com.evlavia.fast.databinding.ServicesChildItemBinding;
import com.evlavia.fast.databinding.ServicesItemBinding;

/**
 * What the data-binding plugin would generate, which DataBindingUtil loads: the binding class of
 * each bound layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_main) return new ActivityMainBinding(component, view);
        if (layoutId == R.layout.activity_result) return new ActivityResultBinding(component, view);
        if (layoutId == R.layout.activity_services) return new ActivityServicesBinding(component, view);
        if (layoutId == R.layout.services_item) return new ServicesItemBinding(component, view);
        if (layoutId == R.layout.services_child_item) return new ServicesChildItemBinding(component, view);
        // An unknown layout id yields no binding.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Tags outside the form layout/<name>_0 give 0; e.g. 'layout/services_item_0' is cut from
        // index 7 to length minus 2, giving 'services_item'.
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) return 0;
        String name = tag.substring(7, tag.length() - 2);
        if (name.equals("activity_main")) return R.layout.activity_main;
        if (name.equals("activity_result")) return R.layout.activity_result;
        if (name.equals("activity_services")) return R.layout.activity_services;
        if (name.equals("services_item")) return R.layout.services_item;
        if (name.equals("services_child_item")) return R.layout.services_child_item;
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
