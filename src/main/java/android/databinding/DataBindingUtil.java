/*
 * Only activity_manage_group maps to a binding. Any other layout id throws
 * IllegalArgumentException naming the resource, and it does so after the layout is already set on
 * the activity.
 */
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.databinding.ActivityManageGroupBinding;

/**
 * Sets an activity's content view and returns the binding class written for that layout.
 */
public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        // The layout's root is the first child of the android.R.id.content frame that
        // setContentView just filled.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (layoutId == R.layout.activity_manage_group) {
            return (T) ActivityManageGroupBinding.bind(root);
        }
        throw new IllegalArgumentException("no binding for layout " + activity.getResources().getResourceName(layoutId));
    }
}
