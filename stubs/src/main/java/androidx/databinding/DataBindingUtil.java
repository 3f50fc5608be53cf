package androidx.databinding;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the data-binding runtime (not served here): sets a bound layout as an activity's
 * content and creates its binding through the app's mapper (the class DataBinderMapperImpl in the
 * app's package, which the data-binding build generates) and the mappers it depends on.
 */
public class DataBindingUtil {
    private DataBindingUtil() {
    }

    /** No default component is set in this app. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Only the last child is bound here; when the layout adds several roots, the library binds
        // them all together as a View array.
        return (T) bind(null, content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    static ViewDataBinding bind(Object component, View root, int layoutId) {
        Deque<DataBinderMapper> mappers = new ArrayDeque<>();
        mappers.add(appMapper(root.getContext()));
        while (!mappers.isEmpty()) {
            DataBinderMapper mapper = mappers.poll();
            ViewDataBinding binding = mapper.getDataBinder((DataBindingComponent) component, root, layoutId);
            if (binding != null) {
                return binding;
            }
            mappers.addAll(mapper.collectDependencies());
        }
        // This throws when no mapper binds the layout, where the library returns null.
        throw new IllegalArgumentException("no binding for layout " + layoutId);
    }

    private static DataBinderMapper appMapper(Context context) {
        try {
            return (DataBinderMapper) Class.forName(context.getPackageName() + ".DataBinderMapperImpl").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the app's data binder mapper is missing", e);
        }
    }
}
