package epic.mychart.android.library.fragments;

import androidx.fragment.app.Fragment;

/**
 * The base of the SDK's fragments.
 */
public abstract class BaseFragment extends Fragment {
}
