package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;

/**
 * Stand-in for the data-binding runtime's base of generated bindings (not served here): maps the
 * tagged views of a bound layout, runs the bindings again on the main thread after a change, and
 * watches the observable fields they read.
 */
public abstract class ViewDataBinding extends BaseObservable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View root;
    private final Observable[] observed;
    private final Observable.OnPropertyChangedCallback[] callbacks;
    private boolean rebindPosted;
    /**
     * This runs even while the root is detached, where the library's rebind waits until the root
     * is attached again.
     */
    private final Runnable rebind = () -> {
        rebindPosted = false;
        executePendingBindings();
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        observed = new Observable[localFieldCount];
        callbacks = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public void executePendingBindings() {
        if (hasPendingBindings()) {
            // A call made while bindings are running runs them again at once here, where the
            // library requests a rebind instead.
            executeBindings();
        }
    }

    protected void requestRebind() {
        if (!rebindPosted) {
            rebindPosted = true;
            // This posts to the main looper's handler, where the library posts a Choreographer
            // frame callback.
            MAIN.post(rebind);
        }
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /** Watches the observable read for a local field, dropping the one read before. */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (observed[localFieldId] == observable) {
            return false;
        }
        if (observed[localFieldId] != null) {
            observed[localFieldId].removeOnPropertyChangedCallback(callbacks[localFieldId]);
        }
        observed[localFieldId] = observable;
        if (observable != null) {
            // This callback holds the binding strongly, where the library's field listeners hold
            // it by weak reference.
            callbacks[localFieldId] = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (onFieldChange(localFieldId, sender, propertyId)) {
                        requestRebind();
                    }
                }
            };
            observable.addOnPropertyChangedCallback(callbacks[localFieldId]);
        }
        return true;
    }

    /**
     * LiveData is observed only for a binding given a lifecycle owner; no binding here is given
     * one, so, as in the library, its value is read at each run of the bindings.
     */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> observable) {
        return false;
    }

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(bindingComponent, view, layoutId);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        return (T) bind(bindingComponent, attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view, layoutId);
    }

    /**
     * The layout's views by binding index: the root (tag "layout/..."), the bound views (tag
     * "binding_N") and the views with ids listed in viewsWithIds.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        int index = -1;
        if (isRoot && tag instanceof String && ((String) tag).startsWith("layout/")) {
            // The root always takes index 0 here, where the library reads its index from the
            // number at the end of its tag.
            index = 0;
        } else if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            index = Integer.parseInt(((String) tag).substring("binding_".length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    /** Layouts included in a bound layout (none here). */
    protected static class IncludedLayouts {
    }
}
